// Stand-in for the mobile billing SDK (c.mpayments): waits for an SMS from a number.
package c.mpayments.android.operation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/**
 * Listens for incoming SMS until one comes from the number; its messages go to the session.
 */
public class SmsOperation extends Operation {
	private final String phoneNumber;
	private BroadcastReceiver receiver;

	public SmsOperation(OperationCallback callback, SubscriptionSession session, String phoneNumber) {
		super(callback, session);
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void run() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (messages.length > 0 && PhoneNumberUtils.compare(messages[0].getOriginatingAddress(), phoneNumber)) {
					session.setReceivedMessages(messages);
					finish(SUCCESS);
				}
			}
		};
		getContext().getApplicationContext().registerReceiver(receiver,
				new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
	}

	@Override
	public void stop() {
		super.stop();
		if (receiver != null)
			getContext().getApplicationContext().unregisterReceiver(receiver);
		receiver = null;
	}
}
