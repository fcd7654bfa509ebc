package com.elranor.app;

import static com.elranor.util.Globals.bitmap;
import static com.elranor.util.Globals.chin;
import static com.elranor.util.Globals.faceRegions;
import static com.elranor.util.Globals.floatsA;
import static com.elranor.util.Globals.floatsB;
import static com.elranor.util.Globals.floatsC;
import static com.elranor.util.Globals.floatsD;
import static com.elranor.util.Globals.leftCheek;
import static com.elranor.util.Globals.leftEye;
import static com.elranor.util.Globals.mouth;
import static com.elranor.util.Globals.rightCheek;
import static com.elranor.util.Globals.rightEye;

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

	public void onConfirm(View view, boolean isDay) {
		Intent intent = new Intent(Features.this, Render.class);
		faceRegions = featureView.getFeatures();

		featureView.setDrawFeatures(false);

		floatsD = null;
		floatsB = null;
		floatsC = null;
		floatsA = null;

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
		featureView.setLayoutParams(new RelativeLayout.LayoutParams(bitmap
				.getWidth(), bitmap.getWidth()));
		featureView.setBitmap(bitmap);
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
