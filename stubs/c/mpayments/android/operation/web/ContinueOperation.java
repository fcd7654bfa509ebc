// Stand-in for the mobile billing SDK (c.mpayments): goes on with a payment over the mobile network.
package c.mpayments.android.operation.web;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.session.SubscriptionSession;

/** Going on with the payment asks the billing server for its status: not paid. */
public class ContinueOperation extends PurchaseOperation {
	public ContinueOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session, false, null);
	}
}
