// Stand-in for the mobile billing SDK (c.mpayments): the host's purchase listener.
package c.mpayments.android;

public interface PurchaseListener {
	void onPurchaseSucceeded(PurchaseResult result);
	void onPurchaseFailed(PurchaseResult result);
	void onPurchaseCanceled(PurchaseResult result);
	void onPurchasePending(PurchaseResult result);
}
