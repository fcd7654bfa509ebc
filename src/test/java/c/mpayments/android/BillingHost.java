/*
 * Gives each billing test a new Activity and a listener that writes one word per callback into
 * heard. It adds helpers that set up the SIM and the stored offer and then act on the latest alert
 * dialog. Helpers that click or cancel then idle the main looper, so the work the click posted has
 * run before the next assertion.
 */
package c.mpayments.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The caller of the billing SDK: an Activity with a listener that writes down what it hears, the
 * device's SIM, the service's offer, and the user's hand on the dialogs.
 */
public abstract class BillingHost {
	/**
	 * Uses single-quoted JSON, stored by offer(). The SMS assertions check its number and product
	 * texts; for example, the Month product sends "FACE M" to "1234".
	 */
	protected static final String OFFER = "{'service': 'Faces', 'currency': 'EUR', 'number': '1234', 'stop': 'STOP FACE',"
			+ " 'products': [{'name': 'Week', 'price': 0.99, 'period': 'WEEKLY', 'text': 'FACE W'},"
			+ " {'name': 'Month', 'price': 2.99, 'period': 'MONTHLY', 'text': 'FACE M'}]}";

	protected Activity activity;
	/**
	 * Keeps callbacks in arrival order, so a test can assert both which ones came and that nothing
	 * else came.
	 */
	protected final List<String> heard = new ArrayList<String>();

	protected final PurchaseListener listener = new PurchaseListener() {
		public void onPurchaseSucceeded(PurchaseResult r) { heard.add("succeeded"); }
		public void onPurchaseFailed(PurchaseResult r) { heard.add("failed"); }
		public void onPurchaseCanceled(PurchaseResult r) { heard.add("canceled"); }
		public void onPurchasePending(PurchaseResult r) { heard.add("pending"); }
	};

	@Before
	public void startActivity() {
		// Runs before each test, so every test gets an Activity built and taken through setup,
		// with nothing left from an earlier run.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A SIM of a known country and operator, so that every payment condition is met. */
	protected void simReady() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("si");
		shadowOf(tm).setSimOperator("29340");
	}

	protected void offer(String json) {
		// Uses commit, which writes synchronously, so the catalog is stored before the code under
		// test starts reading it.
		prefs().edit().putString("catalog", json).commit();
	}

	protected android.content.SharedPreferences prefs() {
		return activity.getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected ShadowAlertDialog shown() {
		return shadowOf(dialog());
	}

	protected void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
	}

	protected void press(int button) {
		dialog().getButton(button).performClick();
		// Runs the messages the click posted to the main thread, so the resulting callbacks and
		// follow-up dialogs exist when the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void back() {
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Delivers an SMS from the number as the phone would: a GSM deliver PDU in SMS_RECEIVED. */
	protected void receiveSms(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		pdu.write(from.length());
		pdu.write(0x81);
		// Packs the digits two to a byte, with the second digit in the high nibble and an odd last
		// digit padded with 15; "1234" gives 0x21 and then 0x43.
		for (int i = 0; i < from.length(); i += 2)
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4 | from.charAt(i) - '0');
		pdu.write(0);
		pdu.write(0);
		pdu.write(new byte[7], 0, 7);
		byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
		pdu.write(body, 0, body.length);
		activity.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
