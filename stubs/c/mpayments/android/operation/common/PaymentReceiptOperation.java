// Stand-in for the mobile billing SDK (c.mpayments): asks the billing server to pay by receipt.
package c.mpayments.android.operation.common;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.session.SubscriptionSession;

/** The billing server's answer is the payment's status: not paid. */
public class PaymentReceiptOperation extends PurchaseOperation {
	public PaymentReceiptOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session, false, null);
	}
}
