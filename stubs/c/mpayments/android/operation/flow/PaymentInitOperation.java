// Stand-in for the mobile billing SDK (c.mpayments): starts a payment: gets its SMS instructions.
package c.mpayments.android.operation.flow;

import java.util.UUID;

import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.session.SubscriptionSession.Instructions;
import c.mpayments.android.session.SubscriptionSession.ProductsResponse;

/**
 * The instructions send the chosen product's SMS under a new transaction id. Without a product
 * they end a subscription: the offer's stop SMS to the service's number; an offer without one
 * fails.
 */
public class PaymentInitOperation extends Operation {
	public PaymentInitOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	public void run() {
		Product p = session.getProduct();
		ProductsResponse offer = p != null ? null : ProductsResponse.load(getContext());
		if (p == null && (offer == null || offer.getStopText() == null)) {
			finish(FAILURE);
			return;
		}
		String id = UUID.randomUUID().toString();
		session.setTransactionId(id);
		session.setInstructions(p != null ? new Instructions(p.getPhoneNumber(), p.getMessageText(), id)
				: new Instructions(offer.getNumber(), offer.getStopText(), id));
		finish(SUCCESS);
	}
}
