// Stand-in for the mobile billing SDK (c.mpayments): asks the user for the phone number.
package c.mpayments.android.operation.dialog;

import android.text.InputType;
import android.widget.EditText;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

public class PhoneNumberOperation extends Operation {
	public PhoneNumberOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		EditText number = new EditText(getContext());
		number.setInputType(InputType.TYPE_CLASS_PHONE);
		ask("Phone number", "Enter the number of this phone.", number, true, CANCEL);
	}
}
