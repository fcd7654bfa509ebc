/*
 * Reports a failed purchase once the attached step succeeds, first removing the saved transaction
 * when the session has a current one. Failure and cancel only log, since the step is not expected
 * to produce them.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.TransactionHelper;

class TransactionRemovalCallback implements OperationCallback {
	final MobilePaymentService owner;
	TransactionRemovalCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSuccess() {
		PurchaseResult pr = owner.getTransactionInfo();
		// Nothing is removed when no callback is registered, so the saved record survives in that
		// case.
		if (owner.callbackRef.get() != null) {
			if (owner.session.getCurrentTransaction() != null) {
				String txId = owner.session.getPendingTransaction().getTransactionId();
				if (txId != null) {
					TransactionHelper.removeTransaction(txId, owner.session);
				} else {
					Logger.debug("Transaction id is null and cannot be removed.");
				}
			}
			owner.callbackRef.get().onPurchaseFailed(pr);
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
