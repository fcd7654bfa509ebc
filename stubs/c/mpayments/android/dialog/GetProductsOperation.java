// Stand-in for the mobile billing SDK (c.mpayments): gets the service's offer.
package c.mpayments.android.dialog;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.session.SubscriptionSession.ProductsResponse;
import c.mpayments.android.util.Constants;

/** Puts the offer in the session; fails without one, with no product or with a status other than success. */
public class GetProductsOperation extends Operation {
	public GetProductsOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	public void run() {
		ProductsResponse offer = ProductsResponse.load(getContext());
		session.setProductsResponse(offer);
		finish(offer != null && offer.getStatus().equals(Constants.STATUS_SUCCESS) && !offer.getProducts().isEmpty() ? SUCCESS : FAILURE);
	}
}
