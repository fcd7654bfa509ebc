/*
 * Drives MobilePaymentService through its dialogs and checks which listener callback ends each
 * run. Every test stores the offer, and all but the first also set up a ready SIM. The runs cover
 * an unmet SIM condition, the full choice, confirmation, SMS and status path, a failed country
 * lookup without network, a stored earlier transaction, back on the choice, and the lifecycle
 * hooks with cancel.
 */
package c.mpayments.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import c.mpayments.android.BillingHost;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.util.TransactionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobilePaymentServiceTest extends BillingHost {

	private MobilePaymentService start() {
		MobilePaymentService service = new MobilePaymentService(activity);
		service.setCallback(listener);
		service.startPurchase(new PurchaseRequest("faces"));
		return service;
	}

	@Test
	public void unmetConditionEndsInPurchaseFailed() {
		offer(OFFER); // the SIM names no country

		MobilePaymentService service = new MobilePaymentService(activity);
		service.setCallback(listener);
		// startPurchase returns 1 when a payment condition is not met; the offline test gets 0
		// when its purchase starts.
		assertEquals(1, service.startPurchase(new PurchaseRequest("faces")));
		assertTrue(shown().getMessage().toString().contains("The country of the SIM card is unknown."));
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed"), heard);
	}

	@Test
	public void purchaseRunsProductsChoiceConfirmationSmsAndStatusToUnpaid() {
		simReady();
		offer(OFFER);

		start();
		// Item 1 is the offer's second product, shown as name, then price and currency.
		assertEquals("Month: 2.99 EUR", shown().getItems()[1].toString());
		choose(1);
		assertEquals("Month: 2.99 EUR", shown().getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("1234", lastSms().getDestinationAddress());
		assertEquals("FACE M", lastSms().getText());
		// The status step ends in a failed callback, and no transaction is left pending
		// afterwards.
		assertEquals(Arrays.asList("failed"), heard);
		assertFalse(TransactionHelper.hasPending(activity));
	}

	@Test
	public void withoutDataConnectionTheFailedCountryLookupEndsInPurchaseFailed() {
		simReady();
		offer(OFFER);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		start();
		assertEquals("The payment could not be started.\nNothing has been charged.", shown().getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed"), heard);
	}

	@Test
	public void aSecondPurchaseWithoutAnyNetworkChecksOnlyItsOwnConditions() {
		simReady();
		offer(OFFER);
		MobilePaymentService service = start();
		// back cancels the first purchase's product choice, so the second start runs with no step
		// open.
		back();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Removes mobile data as well as the active network, so the second start finds no network
		// of any kind.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

		service.startPurchase(new PurchaseRequest("faces"));
		assertEquals("The payment could not be started.\nNothing has been charged.", shown().getMessage().toString());
	}

	@Test
	public void storedTransactionIsCheckedBeforeANewPurchase() {
		simReady();
		offer(OFFER);
		// With a transaction id already stored, the first dialog concerns that earlier purchase,
		// and one positive press is the whole run.
		prefs().edit().putString("centili.transaction.ids", "t-1").commit();

		start();
		press(DialogInterface.BUTTON_POSITIVE); // check the earlier purchase

		assertEquals(Arrays.asList("failed"), heard);
		assertFalse(TransactionHelper.hasPending(activity));
	}

	@Test
	public void backOnTheProductChoiceCancelsThePurchase() {
		simReady();
		offer(OFFER);

		start();
		back();

		assertEquals(Arrays.asList("canceled"), heard);
	}

	@Test
	public void lifecycleCallsHideShowAndRebuildTheStepAndCancelStopsIt() {
		simReady();
		offer(OFFER);
		// A new service gets onCreate before any purchase; this line only has to run without
		// throwing.
		new MobilePaymentService(activity).onCreate(activity); // a configuration change before any purchase
		MobilePaymentService service = start();
		AlertDialog choice = dialog();

		service.onPause(activity);
		assertFalse(choice.isShowing());
		service.onResume(activity);
		assertTrue(choice.isShowing());
		service.onCreate(activity);
		assertFalse(choice.isShowing());
		// onCreate replaces the shown dialog with a new one for the same step instead of showing
		// the old one again.
		assertNotSame(choice, dialog());
		assertTrue(dialog().isShowing());

		service.cancel();
		assertFalse(dialog().isShowing());
		service.onResume(activity);
		assertFalse(dialog().isShowing());
		// After cancel, a later onResume does not bring the step back, and the listener hears
		// nothing, not even canceled.
		assertTrue(heard.isEmpty());
	}
}
