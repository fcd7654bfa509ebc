// Stand-in for the mobile billing SDK (c.mpayments): the device has a mobile network.
package c.mpayments.android.condition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCondition extends PaymentCondition {
	public NetworkCondition(Context context) {
		super(context, "No mobile network.");
	}

	@Override
	public boolean isMet() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isAvailable();
	}
}
