/*
 * Handles the result of a processing step. Success updates the progress text and marks the
 * additional PurchaseOperation completed. Failure shows an unsuccessful, nothing-charged message.
 * Cancel reports the purchase as canceled to the registered callback.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.web.ContinueOperation;
import c.mpayments.android.util.Resources;

class ProcessingCallback implements OperationCallback {
	final MobilePaymentService owner;
	ProcessingCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		
		String s1 = Resources.getString(owner.contextRef.get(), "processing_please_wait");
		String s2 = Resources.getString(owner.contextRef.get(), "processing3");
		// The two strings are joined with a newline, so "A" and "B" become "A\nB" and show as two
		// lines.
		String message = s1 + "\n" + s2;
		owner.session.setProgressMessage(message);

		// instanceof is false for null, so an empty additional slot is skipped as well.
		if (owner.getOperation(true) instanceof PurchaseOperation) {
			PurchaseOperation po = (PurchaseOperation)owner.additionalOperation;
			po.setCompleted(true);
		}
		
		// The finished ContinueOperation is cleared by writing the field directly, without calling
		// stop.
		if (owner.getCurrentOperation() instanceof ContinueOperation) owner.currentOperation = null;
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
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) owner.callbackRef.get().onPurchaseCanceled(pr);
	}
}
