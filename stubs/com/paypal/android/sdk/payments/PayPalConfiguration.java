/*
 * Stand-in for the PayPal SDK's configuration (billing service, not rebuilt): it only holds the
 * values the app sets, under the names the app calls.
 */

package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {
	String environment;
	String clientId;
	boolean acceptCreditCards = true;

	public PayPalConfiguration a(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration b(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public PayPalConfiguration a(boolean acceptCreditCards) {
		this.acceptCreditCards = acceptCreditCards;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeString(clientId);
		out.writeInt(acceptCreditCards ? 1 : 0);
	}
}
