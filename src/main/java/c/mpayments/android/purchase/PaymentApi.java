package c.mpayments.android.purchase;

import android.app.Activity;

import c.mpayments.android.PurchaseRequest;

public interface PaymentApi {

	public void onCreate(Activity ctx);					
	/**
	 * OfflinePaymentService returns 1 for an unmet condition, else 0.
	 */
	public long startPurchase(PurchaseRequest p);		
	public void cancel();	
	public void onResume(Activity groot);
	public void onDestroy(Activity groot);
	public void onPause(Activity groot);
}
