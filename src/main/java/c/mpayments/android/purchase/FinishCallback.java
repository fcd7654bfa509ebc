/*
 * Closes a purchase as canceled. On success it stops and clears the current and additional
 * operations, then reports the transaction info to onPurchaseCanceled of the registered callback,
 * if any. Failure and cancel only log, since the attached step is not expected to produce them.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;

class FinishCallback implements OperationCallback {
	final MobilePaymentService owner;
	FinishCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		if (owner.getCurrentOperation() != null) {
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}
		if (owner.getOperation(true) != null) {
			owner.getOperation(true).stop();
			owner.setOperation(null, true);
		}
		
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchaseCanceled(pr);
		}
	}
	@Override
	public void onFailure() {
		Logger.debug("Reached impossible state.");
	}
	@Override
	public void onCancel() {
		Logger.debug("Reached impossible state.");
	}
}
