// Stand-in for the mobile billing SDK (c.mpayments): confirms the chosen product with the service.
package c.mpayments.android.operation.flow;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** Succeeds when a product of the offer is chosen, else fails. */
public class ProductConfirmOperation extends Operation {
	public ProductConfirmOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	public void run() {
		finish(session.getProduct() != null ? SUCCESS : FAILURE);
	}
}
