// Stand-in for the mobile billing SDK (c.mpayments): checks the data connection.
package c.mpayments.android.operation.common;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.NetworkUtils;

/** Succeeds when the device has a data connection now, else fails. */
public class ConnectionCheckOperation extends Operation {
	public ConnectionCheckOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	public void run() {
		finish(NetworkUtils.isConnected(getContext()) ? SUCCESS : FAILURE);
	}
}
