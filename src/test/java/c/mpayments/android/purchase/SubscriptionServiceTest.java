/*
 * Drives SubscriptionService: a product choice leads straight to the SMS with no confirmation
 * press, and the status ends in Subscription failed. Other tests check the message for a service
 * that does not exist, and that onDestroy dismisses the current step.
 */
package c.mpayments.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import c.mpayments.android.BillingHost;
import c.mpayments.android.PurchaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceTest extends BillingHost {

	private SubscriptionService start() {
		SubscriptionService service = new SubscriptionService(activity);
		service.setCallback(listener);
		service.startPurchase(new PurchaseRequest("faces"));
		return service;
	}

	@Test
	public void subscriptionRunsProductsChoiceInstructionsSmsAndStatusToUnpaid() {
		simReady();
		offer(OFFER);
		SubscriptionService service = start();

		choose(1);
		// choose alone sends the SMS, whereas the mobile purchase needs a positive press after the
		// choice.
		assertEquals("1234", lastSms().getDestinationAddress());
		assertEquals("FACE M", lastSms().getText());
		assertEquals("Subscription failed", shown().getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed"), heard);
		// the unconfirmed transaction stays stored, for the next purchase to ask about
		assertTrue(service.hasPendingTransactions(activity));
	}

	@Test
	public void unexistingServiceNamesTheSubscribeAction() {
		simReady();
		// A catalog with only an error status and no products.
		offer("{'status': 'UNEXISTING_SERVICE'}");
		start();

		assertEquals("You cannot subscribe: this service does not exist.", shown().getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed"), heard);
	}

	@Test
	public void pauseAndResumeKeepTheStepAndDestroyEndsIt() {
		simReady();
		offer(OFFER);
		// A new service gets onCreate before any purchase; this line only has to run without
		// throwing.
		new SubscriptionService(activity).onCreate(activity); // a configuration change before any purchase
		SubscriptionService service = start();
		AlertDialog choice = dialog();

		service.onPause(activity);
		assertFalse(choice.isShowing());
		service.onResume(activity);
		assertTrue(choice.isShowing());
		// onDestroy dismisses the choice that pause and resume kept.
		service.onDestroy(activity);
		assertFalse(choice.isShowing());
	}
}
