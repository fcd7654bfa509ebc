// Stand-in for the mobile billing SDK (c.mpayments): completes a payment confirmed by PIN.
package c.mpayments.android.operation.ui;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** Completing the payment asks the billing server for its status: not paid. */
public class FinishOperation extends PurchaseOperation {
	public FinishOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session, false, null);
	}
}
