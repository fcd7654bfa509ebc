// Stand-in for the mobile billing SDK (c.mpayments): the transactions sent but not yet settled.
package c.mpayments.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import c.mpayments.android.PurchaseResult;
import c.mpayments.android.session.SubscriptionSession;

/**
 * Kept as a ';'-separated list of transaction ids in the SDK's preferences, the list
 * OfflinePaymentService keeps too.
 */
public class TransactionHelper {
	static final String KEY = "centili.transaction.ids";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
	}

	/** The stored ids, oldest first. */
	public static List<String> pending(Context context) {
		String ids = prefs(context).getString(KEY, null);
		return new ArrayList<String>(TextUtils.isEmpty(ids) ? Arrays.<String>asList() : Arrays.asList(ids.split(";")));
	}

	/** Stores the session's transaction, which the result carries too. */
	public static void saveTransaction(PurchaseResult result, SubscriptionSession session) {
		List<String> ids = pending(session.getContext());
		ids.add(session.getTransactionId());
		prefs(session.getContext()).edit().putString(KEY, TextUtils.join(";", ids)).commit();
	}

	public static void removeTransaction(String id, SubscriptionSession session) {
		List<String> ids = pending(session.getContext());
		ids.removeAll(Arrays.asList(id));
		prefs(session.getContext()).edit().putString(KEY, TextUtils.join(";", ids)).commit();
	}

	public static boolean hasPending(Context context) {
		return !pending(context).isEmpty();
	}
}
