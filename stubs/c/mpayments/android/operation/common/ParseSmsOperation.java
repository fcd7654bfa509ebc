// Stand-in for the mobile billing SDK (c.mpayments): reads the reply SMS of an offline purchase.
package c.mpayments.android.operation.common;

import android.telephony.SmsMessage;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Constants;

/**
 * The stand-in cannot tell a charge from a reply, so it never takes one for a payment: the
 * status is that the transaction is not paid, with the reply's text, and the step fails.
 */
public class ParseSmsOperation extends Operation {
	private final SmsMessage[] messages;

	public ParseSmsOperation(OperationCallback callback, SubscriptionSession session, SmsMessage[] messages) {
		super(callback, session);
		this.messages = messages;
	}

	@Override
	public void run() {
		StringBuilder text = new StringBuilder();
		for (SmsMessage m : messages)
			text.append(m.getMessageBody());
		session.setPurchaseStatus(new SubscriptionSession.PurchaseStatus(Constants.STATUS_ERROR, text.toString(), session.getTransactionId()));
		finish(FAILURE);
	}
}
