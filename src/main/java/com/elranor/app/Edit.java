/*
 * Loads a picked or captured image into a square preview that the user can rotate and flip. It
 * then turns what the preview shows into either a face for detection or a saved carrot image, and
 * the type extra fixes the mode in onCreate. onResume decodes a downsampled bitmap from the path
 * extra, and onPause clears the view and recycles it, so the image is reloaded on each return. On
 * confirm, the rendered preview is captured through the view's drawing cache over a black
 * background, not taken from the decoded bitmap, so rotations and flips are included.
 */
package com.elranor.app;

import static com.elranor.support.FaceLandmarks.bitmap;
import static com.elranor.support.FaceLandmarks.appUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elranor.support.AppUtils;
import com.elranor.support.FaceDetectorTask;
import com.elranor.support.ToolbarTooltips;
import com.elranor.widgets.EditableImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Edit extends Activity {

	private Bitmap previewBitmap = null;
	/**
	 * 0 for face mode and 1 for carrot mode, set once in onCreate.
	 */
	private int markerType;
	/**
	 * Returns 1 when the image is no wider than reqWidth. Otherwise it returns the largest power
	 * of two that keeps both half-dimensions, divided by it, above the request. Example: for
	 * 4000x3000 with 1080x810 requested, the halves are 2000 and 1500; 2 passes both tests, then
	 * 1500/2=750 is not above 810, so 2 is returned.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private void loadPreview(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, options);

		ImageView facePreview = (ImageView) findViewById(R.id.facePreview);

		// Calculate inSampleSize
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		appUtils.initDisplayMetrics(this);
		int screenWidth = appUtils.getScreenWidth();
		// height of the image when scaled to the screen width
		int imageScreenHeight = (int) (((float) screenWidth / imageWidth) * imageHeight);

		// The preview is always square at the screen width, whatever the image's aspect ratio.
		facePreview.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth, screenWidth));

		float ratio = (float) screenWidth / (float) screenWidth;

		// For a 1080 px screen and a 4000x3000 image, previewHeight comes to 810, the image's
		// height when scaled to the screen width.
		int previewHeight = (int) (ratio * imageScreenHeight);

		int previewWidth = screenWidth;

		options.inSampleSize = calculateInSampleSize(options, previewWidth,
				previewHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at the chosen sample size; the result is kept so
		// onPause can recycle it.
		previewBitmap = BitmapFactory.decodeFile(path, options);
		facePreview.setImageBitmap(previewBitmap);

	}

	/**
	 * Compresses at JPEG quality 100 into memory, then writes the bytes to a file in the carrots
	 * directory named by the current time in milliseconds. Write failures are printed and not
	 * reported to the caller, and the stream is closed in finally whether or not the write
	 * succeeded.
	 */
	public void saveJpeg(Bitmap croppedBitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		File folder = AppUtils.getInstance().getCarrotsDir(this);		
		OutputStream outStream = null;

		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(folder, filename);
		try {
			outStream = new FileOutputStream(file);
			outStream.write(byteArray);
			// Gives owner and group read, write and execute permission on the new file through a
			// shell chmod.
			Runtime.getRuntime().exec("chmod 770 "+file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onBack(View view) {
		finish();
		overridePendingTransition(R.anim.activity_slide_out_enter,
				R.anim.activity_slide_out_leave);
	}

	/**
	 * proceeds edit if user confirmed selected image
	 */
	public void onConfirm(View view) {

		// Face mode stores the capture in the shared FaceLandmarks bitmap and hands it to
		// FaceDetectorTask.
		if (markerType == 0) {
			ImageView result = (ImageView) findViewById(R.id.facePreview);
			// The pattern background is replaced with black before capture so it stays out of the
			// image, and it is restored afterwards.
			result.setBackgroundResource(0);
			result.setBackgroundColor(Color.parseColor("#000000"));
			result.setDrawingCacheEnabled(true);
			bitmap = result.getDrawingCache();
			bitmap = Bitmap.createBitmap(bitmap);
			result.destroyDrawingCache();
			result.setBackgroundResource(R.drawable.transpattern);
			new FaceDetectorTask(this)
					.execute(new Bitmap[] { bitmap });
		} else {
			ImageView result = (ImageView) findViewById(R.id.facePreview);
			result.setBackgroundResource(0);
			result.setBackgroundColor(Color.parseColor("#000000"));
			result.setDrawingCacheEnabled(true);
			Bitmap bmap = result.getDrawingCache();

		
			// Carrot mode keeps the middle half of the capture at full height. For a 1080x1080
			// view that is x from 270, 540 px wide, which is then stretched to 400x1800 and saved.
			Bitmap cropped = Bitmap.createBitmap(bmap,
					(int) (bmap.getWidth() / 4), (int) (0),
					(int) (bmap.getWidth() / 2), (int) (bmap.getHeight()));
			// scale the cropped middle strip to 400x1800
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(cropped, 400, 1800,
					true);
			saveJpeg(scaledBitmap);
			result.destroyDrawingCache();
			result.setBackgroundResource(R.drawable.transpattern);
			
			// get back to custom carrot activity
			Intent intent = new Intent(this, CustomCarrot.class);
			// CLEAR_TOP returns to the existing CustomCarrot, whose onResume reloads its grid with
			// the new image.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		ImageView faceMarker = (ImageView) findViewById(R.id.faceMarker);
		// The intent must carry a type extra, and any value other than face selects carrot mode.
		if (getIntent().getStringExtra("type").equals("face")) {
			faceMarker.setImageResource(R.drawable.face3);
			markerType = 0;
		} else {
			faceMarker.setImageResource(R.drawable.carrotmarker);
			markerType = 1;
		}

		ToolbarTooltips.attachTooltips(findViewById(R.id.edit), this);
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
	 * flip horizontally image onClick
	 * 
	 * @param view
	 */
	public void onFlip(View view) {
		// Rotate and flip act on the EditableImageView only once a preview bitmap has been loaded.
		if (previewBitmap != null) {
			((EditableImageView) findViewById(R.id.facePreview)).flipHorizontal();
		}
	}

	/**
	 * Handle ActionBar item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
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
	public void onPause() {
		super.onPause();
		((ImageView) findViewById(R.id.facePreview)).setImageBitmap(null);
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
	}

	/**
	 * handles resume of Edit making sure image is properly loaded in preview
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The path extra is parsed as a URI and only its path part is used, so a plain file path
		// and a file URI both yield the same file path.
		String path = Uri.parse(getIntent().getStringExtra("path")).getPath();
		loadPreview(path);
	}

	/**
	 * rotate image 90 deg onClick
	 * 
	 * @param view
	 */
	public void onRotate(View view) {
		if (previewBitmap != null) {
			((EditableImageView) findViewById(R.id.facePreview)).rotate90();
		}
	}
}
