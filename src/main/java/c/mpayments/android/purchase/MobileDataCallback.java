/*
 * Handles the outcome of switching to the mobile data network. Success saves the transaction and
 * starts two operations: a ContinueOperation reporting to processingCallback, and a
 * PurchaseOperation in the additional slot reporting to paymentServiceCallback. Failure reruns
 * MobileDataOperation with the owner's mobileDataCallback so the user can switch manually. Cancel
 * shows a nothing-charged message.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.ui.MobileDataOperation;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.web.ContinueOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;
import c.mpayments.android.util.TransactionHelper;

class MobileDataCallback implements OperationCallback {
	final MobilePaymentService owner;
	MobileDataCallback(MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		String transactionId = owner.session.getTransactionId();
		PurchaseResult pr = owner.getTransactionInfo();
		// The session's id is copied onto the result before saving, so the stored transaction
		// carries it.
		pr.setTransactionId(transactionId);
		TransactionHelper.saveTransaction(pr, owner.session);
		
		// Two operations run at once: the continue step sits in the current slot and the progress
		// view in the additional slot. ProcessingCallback later marks that view completed.
		Operation so = new ContinueOperation(owner.processingCallback, owner.session);
		owner.setCurrentOperation(so);
		so.run();	
		
		String message = Resources.getString(owner.contextRef.get(), "purchase_wait_url_redirect_with_additional_msg");
		PurchaseOperation po = new PurchaseOperation(owner.paymentServiceCallback, owner.session, false, message);				
		owner.setOperation(po, true);
		po.run();
	}

	@Override
	public void onFailure() {
		Logger.debug("Failed to set Mobile data network. Notifying user to do it manually.");
		MobileDataOperation mdo = new MobileDataOperation(owner.mobileDataCallback, owner.session);
		owner.setCurrentOperation(mdo);
		mdo.run();
	}

	@Override
	public void onCancel() {
		// Skipped if a message is already current, which avoids opening a second dialog.
		if (owner.getCurrentOperation() == null || !(owner.getCurrentOperation() instanceof MessageOperation)) {
			MessageOperation mo = new MessageOperation(owner.completionCallback, owner.session);
			mo.setTitle(Resources.getString(owner.contextRef.get(), "purchase_canceled"));
			mo.setMessage(Resources.getString(owner.contextRef.get(), "nothing_charged_note"));
			owner.setCurrentOperation(mo);
			mo.run();
		}
	}
}
