// Stand-in for the mobile billing SDK (c.mpayments): reads the offer without asking a server.
package c.mpayments.android.operation.offline;

import c.mpayments.android.dialog.GetProductsOperation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/** Offline, the offer is the same stored configuration the products are read from. */
public class ParseOfflineConfigOperation extends GetProductsOperation {
	public ParseOfflineConfigOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}
}
