// Stand-in for the mobile billing SDK (c.mpayments): asks for the receipt of a payment.
package c.mpayments.android.operation.ui;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** A receipt is the billing server's status of the payment: not paid. */
public class ReceiptOperation extends PurchaseOperation {
	public ReceiptOperation(OperationCallback callback, SubscriptionSession session, boolean showNote) {
		super(callback, session, showNote, null);
	}
}
