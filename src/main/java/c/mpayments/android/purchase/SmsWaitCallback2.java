/*
 * Starts the wait for a payment confirmation SMS once sending succeeds. Success saves the
 * transaction and makes the dialog cancelable. It then starts an SmsOperation for the expected
 * sender, reporting to transactionCancelCallback. It also starts a PurchaseOperation in the
 * additional slot that shows the wait message and reports to paymentServiceCallback. Failure and
 * cancel detach and stop the current operation, then show an unable-to-send message or report
 * cancellation.
 */
package c.mpayments.android.purchase;

import android.text.TextUtils;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.ui.SmsOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;
import c.mpayments.android.util.TransactionHelper;

class SmsWaitCallback2 implements OperationCallback {
	final MobilePaymentService owner;
	SmsWaitCallback2 (MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		// The transaction is saved before the wait starts, so the record exists while the reply is
		// pending.
		TransactionHelper.saveTransaction(owner.getTransactionInfo(), owner.session);
		owner.session.getDialog().setCancelable(true);
		String phoneNumber = null;
		// The reply number wins when set, and an empty or null reply number falls back to the
		// number the SMS went to. For example, reply "" and number "1234" expect a message from
		// "1234".
		if (!TextUtils.isEmpty(owner.session.getSmsData().getReplyNumber())) {
			phoneNumber = owner.session.getSmsData().getReplyNumber();
		} else {
			phoneNumber = owner.session.getSmsData().getNumber();
		}
		Logger.debug("Expecting SMS message from phone number: " + phoneNumber);
		// The SMS watch reports to transactionCancelCallback, whose failure handler casts the
		// additional slot to PurchaseOperation. It therefore relies on the PurchaseOperation set
		// below.
		SmsOperation so = new SmsOperation(owner.transactionCancelCallback, owner.session, phoneNumber);
		owner.setCurrentOperation(so);
		so.run();
		
		String message = Resources.getString(owner.contextRef.get(), "purchase_wait");
		PurchaseOperation po = new PurchaseOperation(owner.paymentServiceCallback, owner.session, false, message);				
		owner.setOperation(po, true);
		po.run();
	}

	@Override
	public void onFailure() {
		Logger.debug("SMS sending failed.");
		
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			// The callback is cleared before stopping so the old operation is detached from this
			// flow.
			owner.getCurrentOperation().setCallback(null);
			owner.getCurrentOperation().stop();
		}							
		
		MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_unsuccessfull"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "unable_to_send_sms") + "\n" + Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
		owner.setCurrentOperation(mo);
		mo.run();
	}

	@Override
	public void onCancel() {
		Logger.debug("SMS sending canceled.");
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			owner.getCurrentOperation().setCallback(null);
			owner.getCurrentOperation().stop();
		}
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) owner.callbackRef.get().onPurchaseCanceled(pr);
	}
}
