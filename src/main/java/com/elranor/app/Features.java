/*
 * Shows FaceLandmarks.bitmap in a FaceView with feature points seeded from the shared eye, mouth,
 * chin and cheek fields, then starts Render in day or night mode. Confirming copies the view's
 * regions into the shared faceRegions field and clears the shared vertex and texture-coordinate
 * arrays before Render starts.
 */
package com.elranor.app;

import static com.elranor.support.FaceLandmarks.bitmap;
import static com.elranor.support.FaceLandmarks.chin;
import static com.elranor.support.FaceLandmarks.faceRegions;
import static com.elranor.support.FaceLandmarks.candideVertices;
import static com.elranor.support.FaceLandmarks.candideTexCoords;
import static com.elranor.support.FaceLandmarks.carrotVertices;
import static com.elranor.support.FaceLandmarks.carrotTexCoords;
import static com.elranor.support.FaceLandmarks.leftCheek;
import static com.elranor.support.FaceLandmarks.leftEye;
import static com.elranor.support.FaceLandmarks.mouth;
import static com.elranor.support.FaceLandmarks.rightCheek;
import static com.elranor.support.FaceLandmarks.rightEye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elranor.support.ToolbarTooltips;
import com.elranor.widgets.FaceView;

public class Features extends Activity {

	private FaceView featureView = null;

	public void onBack(View view) {
		finish();
		overridePendingTransition(R.anim.activity_slide_out_enter,
				R.anim.activity_slide_out_leave);
	}

	/**
	 * The day and night buttons both end here, and isDay travels to Render as the day extra.
	 * Feature drawing is switched off here and back on in onResume, so returning from Render shows
	 * the points again.
	 */
	public void onConfirm(View view, boolean isDay) {
		Intent intent = new Intent(Features.this, Render.class);
		faceRegions = featureView.getFeatures();

		featureView.setDrawFeatures(false);

		// All four shared arrays are reset to null together each time a render is started.
		carrotTexCoords = null;
		candideTexCoords = null;
		carrotVertices = null;
		candideVertices = null;

		intent.putExtra("day", isDay);
		startActivity(intent);
	}

	public void onConfirmDay(View view) {
		onConfirm(view, true);
	}

	public void onConfirmNight(View view) {
		onConfirm(view, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		featureView = new FaceView(this);
		featureView.setDrawFeatures(true);
		// Precondition: FaceLandmarks.bitmap must be set before this activity starts, since its
		// width is read here and used for both sides, making the view square.
		featureView.setLayoutParams(new RelativeLayout.LayoutParams(bitmap
				.getWidth(), bitmap.getWidth()));
		featureView.setBitmap(bitmap);
		// Seeds the view with the six landmark points currently held in the shared FaceLandmarks
		// fields.
		featureView.setFeaturePoints(leftEye, rightEye, mouth, chin, leftCheek,
				rightCheek);
		container.addView(featureView);
		ToolbarTooltips.attachTooltips(findViewById(R.id.features), this);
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
	 * Handle ActionBar item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.action_about:
			startActivity(new Intent(this, About.class));
			ret = true;
			break;
		case android.R.id.home:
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
	protected void onResume() {
		super.onResume();
		if (featureView != null) {			
			featureView.setDrawFeatures(true);
		}
	}
}
