/*
 * Contract for a payment service: a purchase start that returns a long code, plus cancel and
 * activity lifecycle hooks.
 */
package c.mpayments.android.purchase;

import android.app.Activity;

import c.mpayments.android.PurchaseRequest;

public interface PaymentApi {

	public void onCreate(Activity activity);					
	public long startPurchase(PurchaseRequest request);		
	public void cancel();	
	public void onResume(Activity activity);
	public void onDestroy(Activity activity);
	public void onPause(Activity activity);
}
