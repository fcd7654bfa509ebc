/*
 * Reacts to the outcome of an earlier purchase step run by MobilePaymentService. On success it
 * sends the SMS for the session's purchase request. On failure or cancel it passes the owner's
 * transaction info to the registered purchase callback, if one is still held.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.common.SendSmsOperation;

class AdditionalOperationCallback implements OperationCallback {
	final MobilePaymentService owner;
	AdditionalOperationCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		Operation op = new SendSmsOperation(owner.smsWaitCallback, owner.session, owner.session.getPurchaseRequest());
		// Registering the operation as current before running it lets the owner's other callbacks
		// find and stop it.
		owner.setCurrentOperation(op);
		op.run();	
	}
	@Override
	public void onFailure() {
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchaseFailed(pr);
		}
	}
	@Override
	public void onCancel() {
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchaseCanceled(pr);
		}
	}
}
