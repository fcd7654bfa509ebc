// Stand-in for the mobile billing SDK (c.mpayments): the outcome of a payment, which may be pending.
package c.mpayments.android.operation;

public interface PurchaseStatusCallback extends OperationCallback {
	void onPending();
}
