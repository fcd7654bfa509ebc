/*
 * Handles the outcome of sending the payment SMS. Success makes the dialog cancelable and starts
 * an SmsOperation watching the reply number, whose result goes to paymentReceiptCallback. Failure
 * and cancel first detach and stop the current operation. Failure then shows an unable-to-send
 * message; cancel reports the purchase as canceled.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.ui.SmsOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class SmsSentCallback implements OperationCallback {
	final MobilePaymentService owner;
	SmsSentCallback (MobilePaymentService service) {
		owner = service;
	}
	@Override
	public void onSuccess() {
		// From here on the user can cancel the dialog while the reply is awaited.
		owner.session.getDialog().setCancelable(true);
		SmsOperation op = new SmsOperation(owner.paymentReceiptCallback, owner.session, owner.session.getSmsData().getReplyNumber());
		owner.setCurrentOperation(op);
		op.run();
		// Logged after the reply watch starts, using the number and text from the session's SMS
		// data.
		Logger.debug("Message sent to the number '" + owner.session.getSmsData().getNumber() + "' with following contents: '" + owner.session.getSmsData().getText() + "'.");
	}

	@Override
	public void onFailure() {
		Logger.debug("SMS sending failed.");
		if (owner.getCurrentOperation() != null) {
			Logger.debug("Stopping current operation...");
			// Clearing the callback first detaches the old operation from this flow before it is
			// stopped.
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
			// The stopped operation stays in the current slot; only its callback was removed.
			owner.getCurrentOperation().stop();
		}
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) owner.callbackRef.get().onPurchaseCanceled(pr);
	}
}
