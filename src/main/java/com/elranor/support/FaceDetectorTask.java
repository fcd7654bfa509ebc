/*
 * Finds a face, its eyes and its mouth in a bitmap with OpenCV Haar cascades on a background
 * thread, and writes the resulting points into the static fields of FaceLandmarks. onPreExecute
 * shows a progress dialog, and doInBackground runs detectLandmarks. That method converts the
 * bitmap to grayscale, takes the largest face or else the whole image, searches fixed sub-regions
 * of it for the mouth and each eye, and derives chin and cheek points. Any exception makes the
 * result false, and onPostExecute then fills default points before opening the Features screen.
 * The context is cast to Activity.
 */
package com.elranor.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elranor.app.Features;
import com.elranor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;

public class FaceDetectorTask extends AsyncTask<Bitmap, Integer, Boolean> {
	private CascadeClassifier classifier;
	private Context context;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private Mat grayMat;
	private int width, height;
	
	static {
		if(!OpenCVLoader.initDebug()) {
			Log.d("FaceDetectorTask", "OpenCV..not loaded.");
		}
	}
	
	public FaceDetectorTask(Context context) {
		super();
		this.context = context;
	}

	private void detectMouth(Rect face) {
		// The mouth is searched in the bottom third of the face, skipping a fifth of the width on
		// each side: a 100x150 face at (0,0) gives x=20, y=100, 60x50.
		Rect mouthRegion = new Rect(
				face.x + face.width / 5,
				face.y + 2*face.height / 3,
				3*face.width/5,
				face.height/3);
		
		// The submatrix shares pixels with grayMat, so detections are relative to the region's
		// corner.
		Mat mouthRoi = new Mat(grayMat, mouthRegion);

		String cascadeName = "haarcascade_mcs_mouth.xml";

		Rect detectedMouthRegion =
				detectLargestObject(mouthRoi, cascadeName, 6);
		
		// If no mouth is found, toAbsoluteCenter gets null and throws, which detectLandmarks turns
		// into a failed detection.
		FaceLandmarks.mouth = toAbsoluteCenter(detectedMouthRegion, mouthRegion);
	}
	
	private Rect detectFace() {
		String faceCascadeName = "haarcascade_frontalface_alt_tree.xml";
		Rect face = detectLargestObject(grayMat, faceCascadeName, 1);

		// With no face found, the whole bitmap stands in for the face so the sub-region searches
		// still run.
		if(face == null) {
			face = new Rect(0, 0, width, height);
		}

		// The four outline points are the midpoints of the face box's edges; left and right are
		// later pulled toward the eyes.
		FaceLandmarks.top = new Point(
				face.x + (face.width/2),
				face.y);

		FaceLandmarks.right = new Point(
				face.x + face.width,
				face.y + (face.height/2));

		FaceLandmarks.bottom = new Point(
				face.x + (face.width/2),
				face.y + face.height);

		FaceLandmarks.left = new Point(
				face.x,
				face.y + (face.height/2));
		return face;
	}
	
	private void detectLeftEye(Rect face) {
		// Eye bands start a sixth of the way down the face and are a third of its height; the left
		// band is the left half in image coordinates.
		Rect leftEyeRegion = new Rect(
				face.x,
				face.y + (face.height / 6),
				face.width / 2,
				face.height / 3);

		Mat leftEyeRoi = new Mat(grayMat, leftEyeRegion);

		String cascadeName = "haarcascade_mcs_lefteye.xml";
		Rect detectedEyeRegion =
				detectLargestObject(leftEyeRoi, cascadeName, 6);

		FaceLandmarks.leftEye = toAbsoluteCenter(detectedEyeRegion, leftEyeRegion);
	}
	
	private void detectRightEye(Rect face) {
		Rect rightEyeRegion = new Rect(
				face.x + (face.width / 2),
				face.y + (face.height / 6),
				face.width / 2,
				face.height / 3);

		Mat rightEyeRoi = new Mat(grayMat, rightEyeRegion);

		String rightEyeCascadeName = "haarcascade_mcs_righteye.xml";
		Rect detectedRightEyeRegion =
				detectLargestObject(rightEyeRoi, rightEyeCascadeName, 6);

		FaceLandmarks.rightEye = toAbsoluteCenter(detectedRightEyeRegion, rightEyeRegion);
	}
	
	/**
	 * Turns a hit inside a sub-region into its center in full-image coordinates: a 20x10 hit at
	 * (5,4) in a region at (20,100) gives (35,109).
	 */
	public Point toAbsoluteCenter(Rect detectedRegion, Rect relativeTo) {
		return new Point(
				relativeTo.x + detectedRegion.x + detectedRegion.width / 2,
				relativeTo.y + detectedRegion.y + detectedRegion.height / 2);
	}
	
	protected Boolean detectLandmarks(Bitmap... bitmap) {
		try {

			this.bitmap = bitmap[0];
			width = this.bitmap.getWidth();
			height = this.bitmap.getHeight();

			// Convert bitmap to Mat
			Mat mat = new Mat();
			grayMat = new Mat();
			Utils.bitmapToMat(bitmap[0], mat);

			// Convert to gray
			Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_RGBA2GRAY);
			mat.release();

			// Detect face
			publishProgress(1);
			Rect face = detectFace();

			publishProgress(2);
			detectMouth(face);

			publishProgress(3);
			detectLeftEye(face);

			publishProgress(4);
			detectRightEye(face);

			publishProgress(5);
			// Moves each side point a third of the way toward its eye: left.x 0 and leftEye.x 30
			// give 10; Point fields are ints, so the division truncates.
			FaceLandmarks.left.x = FaceLandmarks.left.x + (FaceLandmarks.leftEye.x - FaceLandmarks.left.x) / 3;
			FaceLandmarks.right.x = FaceLandmarks.right.x - (FaceLandmarks.right.x - FaceLandmarks.rightEye.x) / 3;
			// The chin sits below the mouth by half the vertical eye-to-mouth distance: mouth.y
			// 120 and leftEye.y 60 give 150.
			FaceLandmarks.chin = new Point(
					FaceLandmarks.mouth.x,
					FaceLandmarks.mouth.y + (FaceLandmarks.mouth.y - FaceLandmarks.leftEye.y) / 2);
			FaceLandmarks.leftCheek = new Point(FaceLandmarks.left.x, FaceLandmarks.leftEye.y);
			FaceLandmarks.rightCheek = new Point(FaceLandmarks.right.x, FaceLandmarks.rightEye.y);
			grayMat.release();


		} catch(Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Reloads the cascade, searches with scale step 1.05 between 30x30 and the bitmap size, and
	 * returns the largest-area hit; ties keep the earlier one, and no hit returns null.
	 */
	public Rect detectLargestObject(Mat mat, String cascadeName, int minNeighbors) {
		loadCascade(cascadeName);
		Log.d("FaceDetectorTask", "width:" + width + "height: " + height);

		MatOfRect faces = new MatOfRect();
		classifier.detectMultiScale(mat, faces, 1.05, minNeighbors, Objdetect.CASCADE_SCALE_IMAGE,
				new Size(30, 30), new Size(width, height));
		Rect[] facesArray = faces.toArray();

		int largestDetection = 0;
		int largestIndex = 0;
		for (int i = 0; i < facesArray.length; i++) {
			int size = facesArray[i].width*facesArray[i].height;
			if(size > largestDetection) {
				largestIndex = i;
				largestDetection = size;
			}
		}

		return facesArray.length != 0 ? facesArray[largestIndex] : null;
	}

	protected void useDefaultLandmarks() {
		// Uses fixed fractions of the bitmap: 300x400 puts the chin at (150,320) and the mouth at
		// (150,266). The outline points top, right, bottom and left keep their values.
		FaceLandmarks.chin = new Point(bitmap.getWidth()/2, bitmap.getHeight()*4/5);
		FaceLandmarks.leftCheek = new Point(bitmap.getWidth()/5, bitmap.getHeight()/4);
		FaceLandmarks.rightCheek = new Point(bitmap.getWidth()*4/5, bitmap.getHeight()/4);
		FaceLandmarks.leftEye = new Point(bitmap.getWidth()/3, bitmap.getHeight()/3);
		FaceLandmarks.rightEye = new Point(bitmap.getWidth()*2/3, bitmap.getHeight()/3);
		FaceLandmarks.mouth = new Point(bitmap.getWidth()/2, bitmap.getHeight()*2/3);
	}
	
	protected void finishDetection(Boolean success) {
		progressDialog.dismiss();
		if(success) {
			Intent i = new Intent(context, Features.class);
			// Only the success path adds CLEAR_TOP, which removes activities above an existing
			// Features instance.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			((Activity)context).overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_leave);
		} else {
			useDefaultLandmarks();
			Intent i = new Intent(context, Features.class);
			context.startActivity(i);
			((Activity)context).overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_leave);
			Toast.makeText(context, "Could not find the face. Frontal shots with good lighting work the best.", Toast.LENGTH_LONG).show();
		}
	}

	public void loadCascade(String cascadeName) {
		// load cascade file from application resources
		InputStream is = FaceLandmarks.appUtils.openAsset(this.context, cascadeName);
		File cascadeDir = this.context.getDir("cascade", Context.MODE_PRIVATE);
		File mCascadeFile = new File(cascadeDir, cascadeName);
		FileOutputStream os;
		try {
			os = new FileOutputStream(mCascadeFile);

			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.classifier = new CascadeClassifier(mCascadeFile.getAbsolutePath());
		if (this.classifier.empty()) {
			Log.e("FaceDetectorTask", "Failed to load cascade classifier");
			this.classifier = null;
		} else
			Log.i("FaceDetectorTask", "Loaded cascade classifier from " + mCascadeFile.getAbsolutePath());

		cascadeDir.delete();
	}

	@Override
	protected Boolean doInBackground(Bitmap... bitmaps) {
		return detectLandmarks(bitmaps);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Step n of 5 becomes a percentage: step 3 gives 60.
		progressDialog.setProgress((int) (100f * progress[0] / 5f));
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Face detection");
		progressDialog.setMessage("Please wait...");
		progressDialog.setProgressNumberFormat("");
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finishDetection(result);
	}
}
