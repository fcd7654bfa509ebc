// Stand-in for the mobile billing SDK (c.mpayments): asks whether a transaction is paid.
package c.mpayments.android.operation.ui;

import java.util.List;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.TransactionHelper;

/**
 * Checks the status of the session's transaction, or of the oldest stored one when the session
 * has none. The stand-in has no billing server and nothing is ever charged through it, so the
 * answer is always that the transaction is not paid: the status is an error and the step fails.
 */
public class PurchaseOperation extends Operation {
	private final String note;

	public PurchaseOperation(OperationCallback callback, SubscriptionSession session, boolean showNote, String note) {
		super(callback, session);
		this.note = note;
	}

	@Override
	public void run() {
		String id = session.getTransactionId();
		List<String> stored = TransactionHelper.pending(getContext());
		if (id == null && !stored.isEmpty())
			id = stored.get(0);
		session.setPurchaseStatus(new SubscriptionSession.PurchaseStatus(Constants.STATUS_ERROR, note, id));
		finish(FAILURE);
	}

	/** The answer comes at once, so there is no wait left to complete. */
	public void setCompleted(boolean completed) {
	}
}
