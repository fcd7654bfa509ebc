// Stand-in for the mobile billing SDK (c.mpayments): cancels the session's transaction.
package c.mpayments.android.operation.ui;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.TransactionHelper;

/** The transaction is dropped from the stored ones. */
public class CancelOperation extends Operation {
	public CancelOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	public void run() {
		TransactionHelper.removeTransaction(session.getTransactionId(), session);
		finish(SUCCESS);
	}
}
