/*
 * Handles the result of a cancel step. Success interrupts any running operation and starts a
 * CancelOperation that reports to finishCallback. Cancel dismisses the session dialog and shows a
 * canceled message that also ends at finishCallback. Failure does nothing.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.CancelOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Resources;

class CancelledCallback implements OperationCallback {
	final MobilePaymentService owner;
	CancelledCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		// The null check is needed because no operation may be running yet.
		if (owner.currentOperation != null) {
			owner.currentOperation.interrupt();
		}
		CancelOperation co = new CancelOperation(owner.finishCallback, owner.session);
		owner.setCurrentOperation(co);
		co.run();
	}
	@Override
	public void onFailure() {
	}
	@Override
	public void onCancel() {
		owner.session.getDialog().dismiss();

		// Skipped when a message is already the current operation, so a repeated cancel does not
		// open a second message dialog.
		if (owner.getCurrentOperation() == null || !(owner.getCurrentOperation() instanceof MessageOperation)) {
			MessageOperation mo = new MessageOperation(owner.finishCallback, owner.session);
			mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
			mo.setMessage(Resources.getString(owner.contextRef.get(), "purchase_has_been_canceled") + "\n" + Resources.getString(owner.contextRef.get(), "phone_bill_maybe_charged"));
			owner.setCurrentOperation(mo);
			mo.run();
		}
	}
}
