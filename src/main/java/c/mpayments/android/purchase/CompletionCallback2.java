/*
 * Reports the owner's transaction info as a failed purchase to the registered callback, if any,
 * once the attached step succeeds. Failure and cancel do nothing.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;

class CompletionCallback2 implements OperationCallback {
	final MobilePaymentService owner;
	CompletionCallback2 (MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) owner.callbackRef.get().onPurchaseFailed(pr);
	}

	@Override
	public void onFailure() {}

	@Override
	public void onCancel() {}
}
