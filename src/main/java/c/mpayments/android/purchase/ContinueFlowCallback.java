/*
 * Decides how a purchase proceeds after the attached step. Success asks the owner to check for a
 * pending purchase. Cancel resumes the normal flow through continuePurchase. Failure shows a
 * canceled, nothing-charged message that ends at completionCallback.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class ContinueFlowCallback implements OperationCallback {
	final MobilePaymentService owner;
	ContinueFlowCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		owner.checkPendingPurchase();
	}
	@Override
	public void onFailure() {
		MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
		mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
		mo.setMessage(Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
		owner.setCurrentOperation(mo);
		mo.run();
	}
	@Override
	public void onCancel() {
		Logger.debug("Continuing with normal purchase flow.");
		owner.continuePurchase();
	}
}
