/*
 * Home screen that shows a grid of thumbnails, starts a new face from the camera or the image
 * picker, and manages the paid upgrade and an adult-content warning. Picked images and payment
 * results both return through onActivityResult, which dispatches on the request code to
 * handleImageResult or handlePaymentResult. Purchase state lives in AppPreferences and decides
 * which views are visible. It is reread on every resume, as is the gallery. The PayPal service is
 * started in onCreate with the shared configuration and stopped in onDestroy.
 */
package com.elranor.app;

import static com.elranor.support.FaceLandmarks.paypalConfig;
import static com.elranor.support.FaceLandmarks.appUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.elranor.preferences.AppPreferences;
import com.elranor.support.AppUtils;
import com.elranor.support.ImageGridAdapter;
import com.elranor.support.ToolbarTooltips;
import com.elranor.support.UpdateChecker;

import java.math.BigDecimal;

/**
 * main application activity class
 * 
 */
public class Main extends Activity {

	private final String tag = "Main";
	/**
	 * Both request codes are constant variables, which is what lets them serve as case labels in
	 * onActivityResult.
	 */
	private final int galleryRequestCode = 1;
	private final int paymentRequestCode = 2;
	ImageGridAdapter adapter;
	/**
	 * Set before the dialog is shown, so the warning appears at most once per activity instance
	 * even though onResume runs again later. The flag is not persisted.
	 */
	private boolean warningShown = false;
	/**
	 * Stays 0 if the package lookup in onCreate fails, and is passed as-is to UpdateChecker.
	 */
	private int versionCode = 0; // app version code

	// update views after a purchase
	private void handlePaymentResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries a confirmation marks the app as full.
		// Cancellations and results without a confirmation leave the purchase state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = data
					.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);

			if (confirm != null) {
				// PAYMENT OK, unhide purchases
				AppPreferences.setFullVersion(this, true);
				updatePurchaseViews();
			}
		}
	}

	private void showAdultWarning() {
		// The dialog cannot be cancelled, so the user must choose one of the two buttons to leave
		// it.
		new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage(
						"This application includes content of adult nature.\n\nIf you are under 21 years of age or if such content offends you, please EXIT now.")
				.setPositiveButton("I'm over 21, let me in!",
						new MainUpgradeListener(this))
				.setNegativeButton("EXIT", new MainFinishListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.show();
	}

	private void handleImageResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			String path = appUtils.getRealPath(this, data.getData());
			// When getRealPath yields null, the user gets a toast and Edit is not started.
			if (path == null) {
				Toast.makeText(this, "An error occured while loading the image.", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getBaseContext(), Edit.class);
				intent.putExtra("path", path);
				intent.putExtra("type", "face");
				startActivity(intent);
			}
		}
	}

	// update views depending on purchase status
	private void updatePurchaseViews() {
		// upgradetopaid is hidden in both states; the other three views switch between the full
		// and free layouts.
		findViewById(R.id.upgradetopaid).setVisibility(View.GONE);
		if (AppPreferences.isFullVersion(this)) {
			findViewById(R.id.upgrade).setVisibility(View.GONE);
			findViewById(R.id.needsUpgrade).setVisibility(View.GONE);
			findViewById(R.id.customcarrot).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.upgrade).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.needsUpgrade))
					.setText("CLICK TO UPGRADE");
			findViewById(R.id.needsUpgrade).setVisibility(View.VISIBLE);
			findViewById(R.id.customcarrot).setVisibility(View.GONE);
		}

	}

	/**
	 * load thumbnailed gallery images as ImageGridAdapter grid items
	 */
	private void loadGallery() {
		final GridView gridView = (GridView) findViewById(R.id.mainGallery);
		// Builds a fresh adapter over the thumbnails directory on each call, so images added since
		// the last resume appear.
		gridView.setAdapter(new ImageGridAdapter(this, AppUtils.getInstance()
				.getThumbsDir(this)));
		adapter = (ImageGridAdapter) gridView.getAdapter();
		gridView.setOnItemClickListener(new MainItemClickListener(this));
	}

	private boolean hasFrontCamera() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	private boolean hasRearCamera() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private boolean hasAnyCamera() {
		return hasFrontCamera() || hasRearCamera();
	}

	private boolean hasFlashFeature() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public void startPayment() {
		// Building the BigDecimal from a string keeps the amount exact at 1.99.
		PayPalPayment payment = new PayPalPayment(new BigDecimal("1.99"), "USD",
				"ElraNor FULL Version", PayPalPayment.PAYMENT_INTENT_SALE);

		Intent intent = new Intent(this, PaymentActivity.class);

		intent.putExtra(
				com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYPAL_CONFIGURATION,
				paypalConfig);

		intent.putExtra(
				com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT,
				payment);

		// The result comes back through onActivityResult with paymentRequestCode.
		startActivityForResult(intent, paymentRequestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case galleryRequestCode:
			handleImageResult(requestCode, resultCode, data);
			break;
		case paymentRequestCode:
			handlePaymentResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setTitle(R.string.title_activity);
		ToolbarTooltips.attachTooltips(findViewById(R.id.main), this);
		// MainInitRunnable runs on its own thread, so onCreate does not wait for it.
		new Thread(new MainInitRunnable(this)).start();
		// initiate paypal service
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(
				com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION,
				paypalConfig);
		startService(intent);

		// get app version code
		PackageInfo pInfo;
		try {
			// Flag 0 requests only the basic package info, which includes versionCode.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * handles custom carrot onClick, only available in the full version
	 * 
	 * @param view
	 */
	public void onCustomCarrot(View view) {
		// Does nothing in the free version, where updatePurchaseViews also hides the button.
		if (AppPreferences.isFullVersion(this)) {
			startActivity(new Intent(this, CustomCarrot.class));
		}
	}

	@Override
	public void onDestroy() {
		// stop the PayPal service
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	/**
	 * handles camera onClick
	 * 
	 * @param view
	 */
	public void onMenuCamera(View view) {
		if (hasAnyCamera()) {
			// Sends the same capability extras as CustomCarrot, but with type face.
			Intent intent = new Intent(Main.this, Cam.class);
			intent.putExtra("flash", hasFlashFeature());
			intent.putExtra("back", hasRearCamera());
			intent.putExtra("front", hasFrontCamera());
			intent.putExtra("type", "face");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_enter,
					R.anim.activity_slide_in_leave);
		} else {
			Toast.makeText(this, "No camera detected on device",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * handles gallery onClick
	 * 
	 * @param view
	 */
	public void onMenuGallery(View view) {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened as a
		// stream; the result returns with galleryRequestCode.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, galleryRequestCode);

	}

	/**
	 * handles upgrade onClick
	 * 
	 * @param view
	 */
	public void onMenuUpgrade(View view) {
		// Hands UpdateChecker three runnables and the installed versionCode; UpgradePopupRunnable
		// also receives the tapped view.
		UpdateChecker.checkForUpdate(this, new MainSetupRunnable(this),  new UpgradePopupRunnable(this, view), new UpdateRequiredRunnable(this),  versionCode);
	}

	/**
	 * Handle ActionBar item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret;
		// There is no Up case here, so About is the only item consumed.
		switch (item.getItemId()) {
		case R.id.action_about:
			startActivity(new Intent(this, About.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * reloads gallery and purchase state on resume, shows the adult warning once
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadGallery();
		updatePurchaseViews();

		// The warning is skipped once AppPreferences records the user as over 21.
		if (!AppPreferences.isOver21(this) && !warningShown) {
			warningShown = true;
			showAdultWarning();
		}

	}

	// update app to paid version
	
	public void onUpdateToPaid() {
		// Uses the two-argument checkForUpdate with only a failure runnable, unlike onMenuUpgrade.
		UpdateChecker.checkForUpdate(this, new UpdateFailedRunnable(this));
	}

}
