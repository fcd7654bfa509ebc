/*
 * Runs an offline purchase through the product choice, confirmation and SMS. It then delivers a
 * reply from the offer's number, which ends in a Purchase failed dialog and one failed callback.
 */
package c.mpayments.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import c.mpayments.android.BillingHost;
import c.mpayments.android.PurchaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OfflinePaymentServiceTest extends BillingHost {

	@Test
	public void purchaseRunsConfigChoiceConfirmationSmsAndReplyToUnpaid() throws Exception {
		simReady();
		offer(OFFER);
		OfflinePaymentService service = new OfflinePaymentService(activity);
		service.setListener(listener);

		assertEquals(0, service.startPurchase(new PurchaseRequest("faces")));
		choose(0);
		assertEquals("Week: 0.99 EUR", shown().getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("FACE W", lastSms().getText());
		// Sending the SMS alone reaches no listener; the outcome waits for the reply.
		assertTrue(heard.isEmpty());

		// Delivered as a received-SMS broadcast from the offer's number, the same number the
		// purchase SMS went to.
		receiveSms("1234", "Thank you for your purchase");
		assertEquals("Purchase failed", shown().getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(Arrays.asList("failed"), heard);
	}
}
