// Stand-in for the mobile billing SDK (c.mpayments): a message to the user.
package c.mpayments.android.operation.ui;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/**
 * Closes the progress and shows a title and a message; OK, or back, reports success.
 */
public class MessageOperation extends Operation {
	private String title, message;

	public MessageOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		session.release();
		show();
	}

	@Override
	protected void show() {
		ask(title, message, null, false, SUCCESS);
	}
}
