/*
 * Unsubscribes through SubscriptionFlow against the stored offer. It expects the offer's stop text
 * to be sent to its number, then a not-subscribed message, and after the press the listener hears
 * failure code 1000.
 */
package c.mpayments.android.purchase;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import c.mpayments.android.BillingHost;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.SubscriptionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFlowTest extends BillingHost {

	// Held here: the flow holds its listener weakly, as the host's Activity would be holding it.
	private final SubscriptionListener subscriber = new SubscriptionListener() {
		public void onUnsubscribed() { heard.add("unsubscribed"); }
		public void onUnsubscribeFailed(int errorCode) { heard.add("failed " + errorCode); }
		public void onUnsubscribeCanceled() { heard.add("canceled"); }
	};

	@Test
	public void unsubscribeRunsInstructionsSmsAndStatusToTheListener() {
		// Unlike the purchase tests, no SIM is set up for this run.
		offer(OFFER);
		SubscriptionFlow flow = new SubscriptionFlow(activity);
		flow.setListener(subscriber);

		flow.unsubscribe(new PurchaseRequest("faces"));
		// The instructions and the SMS have both run by the time unsubscribe returns, before any
		// dialog is pressed.
		assertEquals("1234", lastSms().getDestinationAddress());
		assertEquals("STOP FACE", lastSms().getText());
		assertEquals("You are not subscribed to this service.", shown().getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed 1000"), heard);
	}
}
