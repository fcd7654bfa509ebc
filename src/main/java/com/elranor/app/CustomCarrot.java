/*
 * Lists saved carrot images in a grid and offers two sources for a new one: the camera screen or
 * the system image picker. A picked image goes straight to Edit with type carrot from
 * onActivityResult. A photo goes through Cam, which receives type carrot. The grid is rebuilt on
 * every resume, so images saved by Edit appear on return. Back and Up both return to Main and
 * clear the activities above it.
 */
package com.elranor.app;

import static com.elranor.support.FaceLandmarks.appUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.elranor.support.AppUtils;
import com.elranor.support.ImageGridAdapter;
import com.elranor.support.ToolbarTooltips;

public class CustomCarrot extends Activity {

	ImageGridAdapter adapter;
	private boolean hasFrontCamera() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/**
	 * FEATURE_CAMERA reports a back-facing camera, so this is the value Cam receives as back.
	 */
	private boolean hasRearCamera() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Decides whether the camera screen may open at all; a device with only a front camera still
	 * qualifies.
	 */
	private boolean hasAnyCamera() {
		return hasFrontCamera() || hasRearCamera();
	}

	private boolean hasFlashFeature() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * Builds a new adapter over the carrots directory on each call and keeps it in adapter; item
	 * taps go to PictureItemClickListener.
	 */
	final void loadGallery() {
		final GridView gridView = (GridView) findViewById(R.id.mainGallery);
		gridView.setAdapter(new ImageGridAdapter(this, AppUtils.getInstance()
				.getCarrotsDir(this)));
		adapter = (ImageGridAdapter) gridView.getAdapter();
		gridView.setOnItemClickListener(new PictureItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted, because the picker is the only request started here. A
		// cancelled pick does nothing, and the picked content URI is turned into a file path
		// before Edit receives it.
		if (Activity.RESULT_OK == resultCode) {
			Intent intent = new Intent(getBaseContext(), Edit.class);
			intent.putExtra("path",		appUtils.getRealPath(this, data.getData()));
			intent.putExtra("type", "carrot");
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// get back to main activity		
		Intent intent = new Intent(this, Main.class);
		// CLEAR_TOP brings the existing Main to the front and removes this activity and any above
		// it, instead of stacking a new Main.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);				
		overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_leave);
		finish();
	}
	
	/**
	 * handles creation of custom carrot activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_carrot);
		ToolbarTooltips.attachTooltips(findViewById(R.id.customcarrot), this);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Set menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * handles camera onClick
	 * 
	 * @param view
	 */
	public void onMenuCamera(View view) {
		// The intent carries the capabilities Cam uses to hide buttons and choose camera ids.
		if (hasAnyCamera()) {
			Intent intent = new Intent(CustomCarrot.this, Cam.class);
			intent.putExtra("flash", hasFlashFeature());
			intent.putExtra("back", hasRearCamera());
			intent.putExtra("front", hasFrontCamera());
			intent.putExtra("type", "carrot");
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
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Asks the picker to offer only images stored on the device.
		photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		startActivityForResult(photoPickerIntent, 0);
	}

	/**
	 * Handle ActionBar item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		Intent intent = null;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up mirrors onBackPressed, so both routes leave the back stack in the same state.
			intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);				
			overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_leave);
			finish();						
			ret = true;
			break;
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
	 * reloads the gallery on resume
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up carrots saved by Edit, which returns to this activity with
		// CLEAR_TOP.
		loadGallery();
	}	
}
