/*
 * Settles a purchase from the attached step. Success removes the saved transaction unless the
 * config keeps it, then reports the purchase as succeeded. Failure marks the PurchaseOperation in
 * the additional slot completed. Cancel dismisses the dialog and shows a canceled message warning
 * that the bill may be charged, ending at finishCallback.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;
import c.mpayments.android.util.TransactionHelper;

class TransactionCancelCallback implements OperationCallback {
	final MobilePaymentService owner;
	TransactionCancelCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		// This follows the same rule as PaymentServiceCallback: the record is kept when
		// configured, otherwise it is deleted by the pending id, and a null id is only logged.
		if (owner.session.getConfig().keepsTransaction() == false) 
		{
			String transactionId = owner.session.getPendingTransaction().getTransactionId();
			if (transactionId != null) {
				TransactionHelper.removeTransaction(transactionId, owner.session);
			} else {
				Logger.debug("Transaction id is null and cannot be removed.");
			}
			
		}
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchaseSucceeded(pr);
		}
	}
	@Override
	public void onFailure() {
		// The cast needs the additional slot to hold a PurchaseOperation, as SmsWaitCallback2 sets
		// up next to the SMS watch.
		PurchaseOperation op = (PurchaseOperation)owner.getOperation(true);
		op.setCompleted(true);
	}
	@Override
	public void onCancel() {
		owner.session.getDialog().dismiss();
		MessageOperation mo = new MessageOperation(owner.finishCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "purchase_has_been_canceled") + "\n" + Resources.getString(owner.contextRef.get(), "phone_bill_maybe_charged"));
		owner.setCurrentOperation(mo);
		mo.run();
	}
}
