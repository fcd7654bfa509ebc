/*
 * Receives the final status of a purchase and reports it to the app's registered callback. Success
 * removes the saved transaction unless the config keeps transactions, stops the current operation
 * and reports success. Failure resets the session, stops both tracked operations, removes the
 * saved transaction and reports failure. Cancel shows a message warning that the bill may be
 * charged. Pending passes the transaction info to onPurchasePending.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.web.ContinueOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;
import c.mpayments.android.util.TransactionHelper;

class PaymentServiceCallback implements PurchaseStatusCallback {
	final MobilePaymentService owner;
	PaymentServiceCallback (MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		Logger.debug("1", "CentiliPaymentService");
		// When the config keeps transactions the saved record stays. Otherwise it is deleted using
		// the pending transaction's id, and a null id is only logged.
		if (owner.session.getConfig().keepsTransaction() == false) {
			Logger.debug("2", "CentiliPaymentService");
			String transactionId = owner.session.getPendingTransaction().getTransactionId();
			Logger.debug("3", "CentiliPaymentService");
			if (transactionId != null) {
				Logger.debug("4", "CentiliPaymentService");
				TransactionHelper.removeTransaction(transactionId, owner.session);
				Logger.debug("5", "CentiliPaymentService");
			} else {
				Logger.debug("Transaction id is null and cannot be removed.");
			}
			
		}
		Logger.debug("6", "CentiliPaymentService");
		// Only the current slot is stopped and cleared here; the additional operation is left as
		// it is.
		if (owner.getCurrentOperation() != null) {
			Logger.debug("7", "CentiliPaymentService");
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
			Logger.debug("8", "CentiliPaymentService");
		}
		Logger.debug("9", "CentiliPaymentService");
		PurchaseResult pr = owner.getTransactionInfo();
		Logger.debug("10", "CentiliPaymentService");
		Logger.debug("11", "CentiliPaymentService");
		if (owner.callbackRef.get() != null) {
			Logger.debug("12", "CentiliPaymentService");
			owner.callbackRef.get().onPurchaseSucceeded(pr);
			Logger.debug("13", "CentiliPaymentService");
		}
	}
	@Override
	public void onFailure() {
		// The session state is reset only when at least one operation was still tracked.
		if (owner.getCurrentOperation() != null || owner.getOperation(true) != null) {
			owner.session.resetState();
			if (owner.getCurrentOperation() != null) {
				Logger.debug("Destroying current operation...");
				owner.getCurrentOperation().stop();
				owner.setCurrentOperation(null);
			}
			if (owner.getOperation(true) != null) {
				Logger.debug("Destroying additional operation...");
				owner.getOperation(true).stop();
				owner.setOperation(null, true);
			}
		}
		PurchaseResult pr = owner.getTransactionInfo();
		// Removal happens only when a callback is registered and a current transaction exists. The
		// id is read from the pending transaction.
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
	public void onCancel() {
		owner.session.getDialog().dismiss();

		// A running ContinueOperation is stopped but stays in the current slot. The check below
		// therefore still replaces it with the message.
		if (owner.getCurrentOperation() != null && owner.getCurrentOperation() instanceof ContinueOperation) {
			owner.getCurrentOperation().stop();
		}
		
		if (owner.getCurrentOperation() == null || !(owner.getCurrentOperation() instanceof MessageOperation)) {
			MessageOperation mo = new MessageOperation(owner.finishCallback, owner.session);
			mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
			mo.setMessage(Resources.getString(owner.contextRef.get(), "purchase_has_been_canceled") + "\n" + Resources.getString(owner.contextRef.get(), "phone_bill_maybe_charged"));
			owner.setCurrentOperation(mo);
			mo.run();
		}
	}
	@Override
	public void onPending() {
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchasePending(pr);
		}
	}
}
