/*
 * Runs when the progress dialog is canceled with the back key. It stops and clears both the
 * current and the additional operation held by the owner. It then shows a canceled message,
 * warning that the phone bill may still be charged, which ends at finishCallback.
 */
package c.mpayments.android.purchase;

import android.content.DialogInterface;

import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final MobilePaymentService owner;
	DialogCancelListener2(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
		// Clearing both slots first leaves the new message as the only operation the owner tracks.
		if (owner.getCurrentOperation() != null) {
			owner.getCurrentOperation().stop();
			owner.setCurrentOperation(null);
		}
		if (owner.getOperation(true) != null) {
			owner.getOperation(true).stop();
			owner.setOperation(null, true);
		}
		MessageOperation mo = new MessageOperation(owner.finishCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "purchase_has_been_canceled") + "\n" + Resources.getString(owner.contextRef.get(), "phone_bill_maybe_charged"));
		owner.setCurrentOperation(mo);
		mo.run();
	}
}
