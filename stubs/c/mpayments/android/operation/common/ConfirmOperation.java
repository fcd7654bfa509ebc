// Stand-in for the mobile billing SDK (c.mpayments): asks the user to confirm the payment.
package c.mpayments.android.operation.common;

import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.ui.SmsOperation;
import c.mpayments.android.session.SubscriptionSession;

/**
 * Shows the chosen product and its price; Cancel or back cancels. With a payment callback,
 * confirming makes the payment and the callback gets its outcome: offline by the product's SMS
 * and the reply to it, else from the billing server.
 */
public class ConfirmOperation extends Operation {
	private Operation step;

	public ConfirmOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		Product p = session.getProduct();
		ask(session.getProductsResponse().getServiceName(),
				String.format("%s: %.2f %s", p.getName(), p.getPrice(), p.getCurrency()), null, true, CANCEL);
	}

	@Override
	protected void confirmed() {
		if (!(callback instanceof PurchaseStatusCallback)) {
			finish(SUCCESS);
			return;
		}
		dialog = null;
		PurchaseStatusCallback payment = (PurchaseStatusCallback) callback;
		if (!session.isOffline()) {
			start(new PurchaseOperation(payment, session, false, null));
			return;
		}
		start(new SendSmsOperation(then(() -> start(new SmsOperation(
				then(() -> start(new ParseSmsOperation(payment, session, session.getReceivedMessages()))),
				session, session.getProduct().getPhoneNumber()))), session, false));
	}

	private void start(Operation op) {
		step = op;
		op.run();
	}

	/** Goes on with the next step on success; failure and cancel end the payment. */
	private OperationCallback then(Runnable next) {
		return new OperationCallback() {
			public void onSuccess() {
				next.run();
			}

			public void onFailure() {
				callback.onFailure();
			}

			public void onCancel() {
				callback.onCancel();
			}
		};
	}

	@Override
	public void stop() {
		super.stop();
		if (step != null)
			step.stop();
	}
}
