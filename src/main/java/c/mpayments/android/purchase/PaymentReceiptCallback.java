/*
 * Follows the step it is attached to. Success starts a ReceiptOperation, built with true, whose
 * result goes to paymentServiceCallback. Cancel reports the transaction to onPurchaseCanceled of
 * the registered callback, if any. Failure does nothing.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.ReceiptOperation;

class PaymentReceiptCallback implements OperationCallback {
	final MobilePaymentService owner;
	PaymentReceiptCallback (MobilePaymentService owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess() {
		Operation op = new ReceiptOperation(owner.paymentServiceCallback, owner.session, true);
		owner.setCurrentOperation(op);
		op.run();
	}
	@Override
	public void onFailure() {
	}
	@Override
	public void onCancel() {
		PurchaseResult pr = owner.getTransactionInfo();
		if (owner.callbackRef.get() != null) {
			owner.callbackRef.get().onPurchaseCanceled(pr);
		}
	}
}
