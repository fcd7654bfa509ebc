// Stand-in for the mobile billing SDK (c.mpayments): switches of the SDK.
package c.mpayments.android;

public class SubscriptionUtils {
	/** Stored transactions are always checked before a new purchase. */
	public static boolean isPendingCheckEnabled() {
		return true;
	}
}
