// Stand-in for the mobile billing SDK (c.mpayments): sends the purchase SMS through Android's SmsManager.
package c.mpayments.android.operation.common;

import android.telephony.SmsManager;

import java.util.UUID;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.session.SubscriptionSession.Instructions;
import c.mpayments.android.util.Logger;

/**
 * Sends the SMS of the session's instructions or, offline where there are none, of the chosen
 * product; an offline purchase gets its transaction id here. Succeeds once the SMS is handed to
 * SmsManager, fails when it refuses it.
 */
public class SendSmsOperation extends Operation {
	public SendSmsOperation(OperationCallback callback, SubscriptionSession session, boolean silent) {
		super(callback, session);
	}

	public SendSmsOperation(OperationCallback callback, SubscriptionSession session, PurchaseRequest request) {
		this(callback, session, false);
	}

	public SendSmsOperation(OperationCallback callback, SubscriptionSession session, Instructions settings) {
		this(callback, session, false);
	}

	@Override
	public void run() {
		Instructions instructions = session.getInstructions();
		Product product = session.getProduct();
		if (instructions == null && session.getTransactionId() == null)
			session.setTransactionId(UUID.randomUUID().toString());
		try {
			SmsManager.getDefault().sendTextMessage(instructions != null ? instructions.getNumber() : product.getPhoneNumber(), null,
					instructions != null ? instructions.getMessageText() : product.getMessageText(), null, null);
		} catch (RuntimeException e) {
			Logger.debug("SMS not sent: " + e);
			finish(FAILURE);
			return;
		}
		finish(SUCCESS);
	}
}
