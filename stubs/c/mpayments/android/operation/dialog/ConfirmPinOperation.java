// Stand-in for the mobile billing SDK (c.mpayments): has the billing server check the PIN.
package c.mpayments.android.operation.dialog;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.session.SubscriptionSession;

/** The billing server's answer is the payment's status: not paid. */
public class ConfirmPinOperation extends PurchaseOperation {
	public ConfirmPinOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session, false, null);
	}
}
