// Stand-in for the mobile billing SDK (c.mpayments): asks the user for the PIN sent by SMS.
package c.mpayments.android.operation.common;

import android.text.InputType;
import android.widget.EditText;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

public class PinOperation extends Operation {
	public PinOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		EditText pin = new EditText(getContext());
		pin.setInputType(InputType.TYPE_CLASS_NUMBER);
		ask("PIN", "Enter the PIN you got by SMS.", pin, true, CANCEL);
	}
}
