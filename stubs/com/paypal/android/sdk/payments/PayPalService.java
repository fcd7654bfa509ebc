/*
 * Stand-in for the PayPal SDK's background service (billing service, not rebuilt): it starts and
 * stops and does nothing else.
 */

package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	public static final String EXTRA_PAYPAL_CONFIGURATION = PaymentActivity.EXTRA_PAYPAL_CONFIGURATION;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
