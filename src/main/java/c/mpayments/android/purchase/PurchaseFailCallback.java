/*
 * Handles the outcome of the step it is attached to. Success retries from the start by running a
 * PaymentInitOperation that reports to flowDispatchCallback. Failure shows an unsuccessful message
 * and cancel shows a canceled one; both note that nothing was charged and end at
 * completionCallback.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.flow.PaymentInitOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Resources;

class PurchaseFailCallback implements OperationCallback {
	final MobilePaymentService owner;
	PurchaseFailCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		PaymentInitOperation op = new PaymentInitOperation(owner.flowDispatchCallback, owner.session);
		owner.setCurrentOperation(op);
		op.run();
	}
	@Override
	public void onFailure() {
		MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_unsuccessfull"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "please_try_again") + "\n" + Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
		owner.setCurrentOperation(mo);
		mo.run();
	}
	@Override
	public void onCancel() {
		// Unlike several other cancel handlers here, this one does not check whether a message is
		// already showing.
		MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
		owner.setCurrentOperation(mo);
		mo.run();
	}
}
