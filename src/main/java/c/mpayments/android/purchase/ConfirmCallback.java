/*
 * Acts on the outcome of the step it is attached to. Success stops the current operation and hands
 * control to a FinishOperation whose result goes to paymentServiceCallback. Failure and cancel
 * each show a message ending at completionCallback, noting that nothing was charged.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.ui.FinishOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Resources;

class ConfirmCallback implements OperationCallback {
	final MobilePaymentService owner;
	ConfirmCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		// There is no null check here, so an operation must be current when success arrives. It is
		// stopped before it is replaced.
		owner.getCurrentOperation().stop();
		FinishOperation op = new FinishOperation(owner.paymentServiceCallback, owner.session);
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
		// Skipped when a message is already showing, so repeated cancels do not stack dialogs.
		if (owner.getCurrentOperation() == null || !(owner.getCurrentOperation() instanceof MessageOperation)) {
			MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
			mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
			mo.setMessage(Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
			owner.setCurrentOperation(mo);
			mo.run();
		}
	}
}
