/*
 * Stand-in for the PayPal SDK's payment confirmation (billing service, not rebuilt). The stand-in
 * PaymentActivity never returns one.
 */

package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentConfirmation implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
