// Stand-in for the mobile billing SDK (c.mpayments): the host's unsubscribe listener.
package c.mpayments.android;

public interface SubscriptionListener {
	void onUnsubscribed();
	void onUnsubscribeFailed(int errorCode);
	void onUnsubscribeCanceled();
}
