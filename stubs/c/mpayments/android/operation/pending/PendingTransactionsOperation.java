// Stand-in for the mobile billing SDK (c.mpayments): asks about an earlier purchase that is not settled.
package c.mpayments.android.operation.pending;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** OK checks the earlier purchase (success), Cancel goes on with a new one, back fails. */
public class PendingTransactionsOperation extends Operation {
	public PendingTransactionsOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		ask("Earlier purchase", "An earlier purchase is not settled yet. Check it now?", null, true, FAILURE);
	}
}
