// Stand-in for the mobile billing SDK (c.mpayments): tells the user what the device lacks for a purchase.
package c.mpayments.android.operation.common;

import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Resources;

public class ConditionNotMetOperation extends MessageOperation {
	public ConditionNotMetOperation(PaymentCondition condition, OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
		setTitle(Resources.getString(session.getContext(), "purchase_unsuccessfull"));
		setMessage(condition.getDescription() + "\n" + Resources.getString(session.getContext(), "nothing_charged_note"));
	}
}
