// Stand-in for the mobile billing SDK (c.mpayments): asks the user to switch the mobile data on.
package c.mpayments.android.operation.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** OK succeeds when the device's data connection is the mobile network, else fails. */
public class MobileDataOperation extends Operation {
	public MobileDataOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		ask("Mobile data", "Switch the mobile data on to go on with the payment.", null, true, CANCEL);
	}

	@Override
	protected void confirmed() {
		NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		finish(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE ? SUCCESS : FAILURE);
	}
}
