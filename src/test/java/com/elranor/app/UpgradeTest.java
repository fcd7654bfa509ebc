/*
 * Tests the upgrade button of Main against a local HTTP update server that serves a version file
 * and app.apk from a temp folder. When the server offers a newer version, a dialog offers it, and
 * OK downloads the APK and opens the package installer. When it offers the same version, a popup
 * offers PayPal or SMS. Declining the update, or having no network, shows a toast. The server and
 * folder are shared by every test, and each test first resets update.server and the APK. The
 * helpers sleep for real time and idle the main looper, so work on other threads can finish.
 */
package com.elranor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.elranor.preferences.AppPreferences;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.sun.net.httpserver.HttpServer;

import example.updates.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The upgrade button and the self-update, against the update server stand-in on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * Toast text that each refusal path in the last test must show, checked by assertToasts.
	 */
	static final String UPDATE_REQUIRED = "You need to update to the latest version before upgrading.";
	/**
	 * Served as app.apk, and compared byte for byte with the file the installer intent points at.
	 */
	static final byte[] APK = "an APK".getBytes(StandardCharsets.UTF_8);
	static File folder;
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		folder = Files.createTempDirectory("updates").toFile();
		// Port 0 lets the system pick a free port, which pointAtServer reads back from
		// getAddress().
		server = UpdateServer.start(folder, 0);
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		server.stop(0);
	}

	@Before
	public void pointAtServer() throws IOException {
		// Set again before each test because smsUpgradeWithNoServerToastsOnce points this property
		// at a closed port.
		System.setProperty("update.server", "http://127.0.0.1:" + server.getAddress().getPort());
		Files.write(new File(folder, "app.apk").toPath(), APK);
	}

	// Main after the age warning was accepted, the server offering the app's version plus newer
	private Main startMain(int newer) throws Exception {
		// commit() writes the flag before Main is built, so setup() starts past the age warning.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("over_21", true).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The served version is the installed versionCode plus newer. For example, versionCode 7
		// with newer 1 serves 8, an update, while newer 0 serves 7, the same version.
		int version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode + newer;
		// The url is relative, so it resolves to app.apk in the served folder.
		Files.write(new File(folder, "version").toPath(), ("{\"version\": " + version
				+ ", \"text\": \"Better carrots.\", \"url\": \"app.apk\"}").getBytes(StandardCharsets.UTF_8));
		return main;
	}

	// runs the main looper until done holds, and a little longer for what comes after it
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s. Each round sleeps so other threads progress, then
		// runs what they posted to the main looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
		// After the condition holds, another 200 ms and idle let a second toast or dialog show up,
		// so the exact-count asserts can catch a duplicate.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog clickUpgradeForOffer(Main main) throws InterruptedException {
		// Without the reset, the dialog from an earlier click would satisfy the wait at once. The
		// last test clicks twice.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.upgrade).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The message proves the dialog shows the served text and not some other alert.
		assertEquals("Better carrots.", shadowOf(offer).getMessage().toString());
		return offer;
	}

	private static PopupMenu clickUpgradeForPopup(Main main) throws InterruptedException {
		main.findViewById(R.id.upgrade).performClick();
		waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static void clickItem(PopupMenu popup, int itemId) {
		// Calls the popup's listener directly with the menu item, as a tap on that item would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	// waits for the installer of the downloaded APK
	private static void assertInstallerOpened(Main main) throws Exception {
		// peek leaves the intent queued; the next line takes it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The data URI's path is read from disk to prove the download matches what the server
		// served.
		assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// The progress dialog shown during the download must be closed once the installer opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// the PayPal stand-in's screen run on the payment intent, its answer handed back to Main
	private static void payWithPayPal(Main main) throws InterruptedException {
		clickItem(clickUpgradeForPopup(main), R.id.upgrade_paypal);
		// The intent Main started for a result; running PaymentActivity on it and passing its
		// result code and data to receiveResult completes the round trip.
		Intent payment = shadowOf(main).peekNextStartedActivityForResult().intent;
		PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		shadowOf(main).receiveResult(payment, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
	}

	@Test
	public void newerVersionIsOfferedAndOkDownloadsAndOpensTheInstaller() throws Exception {
		Main main = startMain(1);
		clickUpgradeForOffer(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A ProgressDialog is showing right after OK, while the download runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertInstallerOpened(main);
	}

	@Test
	public void sameVersionShowsThePopupAndPayPalEndsUnpaid() throws Exception {
		Main main = startMain(0);
		payWithPayPal(main);

		// PaymentActivity's result leaves the app unpaid: the upgrade button stays and custom
		// carrots stay hidden.
		assertFalse(AppPreferences.isFullVersion(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customcarrot).getVisibility());
	}

	@Test
	public void payPalConfirmationStoresTheFullVersionAndShowsCustomCarrots() throws Exception {
		Main main = startMain(0);
		clickItem(clickUpgradeForPopup(main), R.id.upgrade_paypal);
		Intent payment = shadowOf(main).peekNextStartedActivityForResult().intent;
		// RESULT_OK with a PaymentConfirmation extra is the paid answer.
		shadowOf(main).receiveResult(payment, Activity.RESULT_OK,
				new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation()));

		assertTrue(AppPreferences.isFullVersion(main));
		assertEquals(View.GONE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.customcarrot).getVisibility());
	}

	@Test
	public void smsUpgradeDownloadsTheLatestApkAndOpensTheInstaller() throws Exception {
		Main main = startMain(0);
		clickItem(clickUpgradeForPopup(main), R.id.upgrade_sms);

		assertInstallerOpened(main);
	}

	@Test
	public void smsUpgradeWithNoServerToastsOnce() throws Exception {
		Main main = startMain(0);
		PopupMenu popup = clickUpgradeForPopup(main);
		// A port briefly bound and then closed at the end of the try, so the SMS download has no
		// server to reach.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("update.server", "http://127.0.0.1:" + free.getLocalPort());
		}
		clickItem(popup, R.id.upgrade_sms);

		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// Exactly one toast; waitFor's extra 200 ms gives a repeated failure toast time to appear.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Update failed. Check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void maybeLaterCancelAndNoConnectionEachToastUpdateRequiredOnce() throws Exception {
		Main main = startMain(1);
		// Toast counts add up across the test: the negative button gives the first, cancel() the
		// second and the offline click the third.
		clickUpgradeForOffer(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertToasts(1);
		clickUpgradeForOffer(main).cancel();
		assertToasts(2);

		// Marks every network the shadow ConnectivityManager knows as disconnected.
		for (NetworkInfo network : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		main.findViewById(R.id.upgrade).performClick();
		assertToasts(3);
		// Offline, the click only toasts and no popup is opened.
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
	}

	/**
	 * count is the running total of toasts in the test, which must match exactly, with the latest
	 * one being UPDATE_REQUIRED.
	 */
	private static void assertToasts(int count) throws InterruptedException {
		waitFor(() -> ShadowToast.shownToastCount() >= count);
		assertEquals(count, ShadowToast.shownToastCount());
		assertEquals(UPDATE_REQUIRED, ShadowToast.getTextOfLatestToast());
	}
}
