/*
 * Shows a live camera preview over a drawing view, lets the user switch between front and back
 * cameras and toggle flash, and hands each shot to PictureSaver. The intent extras flash, front
 * and back decide which buttons are shown and whether flipping is possible. onCreate reads those
 * extras and sets the camera ids, onResume opens the camera and builds the preview, and onPause
 * releases it. Every handler shares the camera field, so each path that opens a camera releases
 * the previous one first.
 */
package com.elranor.app;

import static com.elranor.support.FaceLandmarks.appUtils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elranor.camera.CameraPreview;
import com.elranor.camera.CameraUtils;
import com.elranor.camera.DrawingView;
import com.elranor.support.ToolbarTooltips;

import java.util.List;

public class Cam extends Activity {

	/**
	 * Id of the camera currently opened; each flip swaps it with pendingCameraId.
	 */
	int cameraId;
	boolean hasBackCamera;
	boolean hasFrontCamera;
	private boolean hasFlash;
	private Camera camera;
	private boolean flashOn = false;
	private int pendingCameraId;
	String type;

	/**
	 * Built when the field is initialised, with this activity, so one callback instance serves
	 * every shot.
	 */
	private Camera.PictureCallback pictureCallback = new PictureSaver(this);

	/**
	 * The preview always starts on camera 0, and the other id is 1 only when both a front and a
	 * back camera exist. On a device with one camera both ids are 0.
	 */
	private void resetCameraIds() {
		cameraId = 0;
		pendingCameraId = (hasFrontCamera && hasBackCamera) ? 1 : 0;
	}

	/**
	 * Flip needs both cameras and the flash button needs flash support; hiding the buttons here
	 * keeps onFlip and onFlash from being reached on devices that lack them.
	 */
	private void hideUnavailableButtons() {
		if (!hasFrontCamera || !hasBackCamera) {
			((ImageView) findViewById(R.id.flip)).setVisibility(View.GONE);
		}

		if (!hasFlash) {
			((ImageView) findViewById(R.id.flash)).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens cameraId and removes any earlier preview from the frame, so repeated calls never stack
	 * two previews. Callers release the previous camera first.
	 */
	private void setupPreview() {
		camera = CameraUtils.openCamera(cameraId);
		CameraPreview mPreview = new CameraPreview(this, camera,
				appUtils.getScreenWidth(), appUtils.getScreenHeight());
		mPreview.setDrawingView((DrawingView) findViewById(R.id.drawingView));
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.removeAllViews();
		preview.addView(mPreview);
	}

	/**
	 * Turning flash on applies FLASH_MODE_ON only when the camera lists it among its supported
	 * modes; otherwise only the button image changes. Turning it off sets FLASH_MODE_OFF without
	 * that check.
	 */
	private void updateFlashMode() {
		View flash = findViewById(R.id.flash);

		if (flashOn) {
			flash.setBackgroundResource(R.drawable.flash);
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(parameters);
			}

		} else {
			flash.setBackgroundResource(R.drawable.flash_off);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}

	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release(); // release the camera for other applications
			// Nulling the field lets releaseCamera run repeatedly, as onResume and onFlip do
			// before they open a camera.
			camera = null;
		}
	}

	public void onBack(View view) {
		releaseCamera();
		finish();
		overridePendingTransition(R.anim.activity_slide_out_enter,
				R.anim.activity_slide_out_leave);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam);
		Intent intent = getIntent();
		this.hasFlash = intent.getBooleanExtra("flash", false);
		this.hasFrontCamera = intent.getBooleanExtra("front", false);
		this.hasBackCamera = intent.getBooleanExtra("back", false);
		this.type = intent.getStringExtra("type");

		ToolbarTooltips.attachTooltips(findViewById(R.id.facecamera), this);
		hideUnavailableButtons();
		resetCameraIds();
		appUtils.initDisplayMetrics(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onFlash(View view) {
		flashOn = !flashOn;
		updateFlashMode();
	}

	/**
	 * Swaps the two ids, so with both cameras present each tap alternates between 0 and 1. The
	 * flash button is invisible while camera 1 is active. The camera is then reopened and the
	 * current flashOn state is applied to it.
	 */
	public void onFlip(View view) {
		int temp = cameraId;
		cameraId = pendingCameraId;
		pendingCameraId = temp;

		if (hasBackCamera && hasFlash) {
			if (cameraId == 1) {
				findViewById(R.id.flash).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.flash).setVisibility(View.VISIBLE);
			}
		}

		releaseCamera();
		setupPreview();
		updateFlashMode();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_about:
			startActivity(new Intent(this, About.class));
			ret = true;
			break;
		case android.R.id.home:
			releaseCamera();
			finish();
			overridePendingTransition(R.anim.activity_slide_out_enter,
					R.anim.activity_slide_out_leave);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Releasing first covers a resume in which a camera is still held, since setupPreview
		// opens a fresh one.
		releaseCamera();
		setupPreview();
	}

	public void onShoot(View view) {
		// Uses the camera opened in onResume or onFlip, and delivers the JPEG to pictureCallback.
		camera.takePicture(null, null, pictureCallback);
	}
}
