// Stand-in for the mobile billing SDK (c.mpayments): gets the SMS instructions of a subscription or an unsubscribe.
package c.mpayments.android.dialog;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.flow.PaymentInitOperation;
import c.mpayments.android.session.SubscriptionSession;

public class GetInstructionsOperation extends PaymentInitOperation {
	public GetInstructionsOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}
}
