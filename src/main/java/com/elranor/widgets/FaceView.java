/*
 * Shows a face photo stretched to the view and lets the user drag six feature markers onto it,
 * then reports their positions in normalized coordinates. setBitmap and setFeaturePoints must run
 * before layout and drawing, because onSizeChanged scales the source bitmap and onDraw and onTouch
 * dereference every feature slot. While a marker is held, onDraw paints a magnified inset of the
 * area under the finger above it.
 */
package com.elranor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.elranor.face.DetectedRegion;
import com.elranor.face.SceneDrawer;
import com.elranor.support.AppUtils;

public class FaceView extends View implements View.OnTouchListener {

	/**
	 * Base size in pixels of the feature markers and the magnifier crosshair.
	 */
	int unit = 8;

	/**
	 * sourceBitmap is the copy made by setBitmap; canvasBitmap is that copy stretched to the view
	 * size, and it is what gets drawn.
	 */
	private Bitmap sourceBitmap = null;
	private Bitmap canvasBitmap = null;

	Paint paint = null;

	private int width = 0;
	private int height = 0;

	private int touchX = 0;
	private int touchY = 0;

	private int selectRadius = 0;
	private int selectRange  = 0;

	/**
	 * Slots by index: 0 left ear, 1 right ear, 2 chin, 3 left eye, 4 right eye, 5 mouth;
	 * getFeatures and the hit test follow this order.
	 */
	private Feature[] features = new Feature[6];
	private Feature selectedFeature = null;

	private boolean drawFeatures = true;

	private SceneDrawer candide = null;

	public FaceView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Resize bitmap to the specified size.
	 * 
	 * @param src
	 *            Source bitmap.
	 * @param width
	 *            Target width.
	 * @param height
	 *            Target height.
	 * @return Resized bitmap.
	 */
	private static Bitmap scaleBitmap(Bitmap src, int width, int height) {
		int src_width = src.getWidth();
		int src_height = src.getHeight();

		float scalex = (float) width / src_width;
		float scaley = (float) height / src_height;

		Matrix matrix = new Matrix();

		// A zero target dimension falls back to uniform scaling by the other axis' factor instead
		// of collapsing the bitmap.
		if (scaley == 0) {
			matrix.postScale(scalex, scalex);
		} else if (scalex == 0) {
			matrix.postScale(scaley, scaley);
		} else {
			matrix.postScale(scalex, scaley);
		}

		return Bitmap.createBitmap(src, 0, 0, src_width, src_height, matrix,
				true);
	}

	private void init(Context context) {

		this.setOnTouchListener(this);
		initPaint();
		unit = AppUtils.getInstance().dpToPx(context, 4);

	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setFeaturePoints(Point l_eye, Point r_eye, Point mouth,
			Point chin, Point l_ear, Point r_ear) {
		// Each point is copied, so dragging markers never changes the caller's Point objects.
		features[3] = new EyeFeature(this, "LEFT EYE", new Point(l_eye));
		features[4] = new EyeFeature(this, "RIGHT EYE", new Point(r_eye));
		features[5] = new MouthFeature(this, "MOUTH", new Point(mouth));
		features[2] = new ChinFeature(this, "CHIN", new Point(chin));
		features[0] = new EarFeature(this, "LEFT EAR", new Point(l_ear));
		features[1] = new EarFeature(this, "RIGHT EAR", new Point(r_ear));

		((MouthFeature) features[5]).setEars(features[0], features[1]);
		((EarFeature) features[0]).setMouth(features[5]);
		((EarFeature) features[1]).setMouth(features[5]);

	}

	public boolean getDrawFeatures() {
		return drawFeatures;
	}

	public Bitmap getBitmap() {
		return sourceBitmap;
	}

	public DetectedRegion[] getFeatures() {
		
		// Snaps each ear's y to its eye's y before exporting; this rewrites the stored marker
		// positions, not only the result.
		features[0].point.y=features[3].point.y;
		features[1].point.y=features[4].point.y;
		
		DetectedRegion[] result = new DetectedRegion[features.length];

		for (int i = 0; i < features.length; i++) {
			// Maps pixels to -1..1 across the view: with width 400, x 300 gives 2*300/400 - 1 =
			// 0.5; the float divisor keeps the division fractional.
			result[i] = new DetectedRegion(features[i].name, 2
					* features[i].point.x / (float) width - 1, 2
					* features[i].point.y / (float) height - 1);
		}
		return result;
	}

	@Override
	@SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas) {

		if (canvasBitmap != null) {
			canvas.drawBitmap(canvasBitmap, 0, 0, null);

			if (getDrawFeatures()) {

				if (candide != null) {
					candide.draw(canvas);
				}
				
				for (Feature feature : features) {
					feature.draw(canvas);
				}

			}

			if (selectedFeature != null) {
			
				// The inset is a 2*selectRange square ending selectRange above the finger, filled
				// from a source square half that size around the touch, so the area shows at 2x.
				Rect selection = new Rect(touchX - selectRange, touchY - selectRange * 3, touchX
						+ selectRange, touchY - selectRange);
				Rect src = new Rect(touchX - selectRadius, touchY - selectRadius, touchX
						+ selectRadius, touchY + selectRadius);

				canvas.drawBitmap(canvasBitmap, src, selection, null);
				canvas.drawRect(selection, paint);

				canvas.drawLine(touchX, touchY - selectRange * 2 - unit, touchX,
						touchY - selectRange * 2 + unit, paint);
				canvas.drawLine(touchX - unit, touchY - selectRange * 2, touchX + unit,
						touchY - selectRange * 2, paint);

				canvas.drawText(selectedFeature.getName(), touchX, touchY - selectRange * 3 - unit,
						paint);

			}

			// Requests another frame after each draw, so the view keeps redrawing while a bitmap
			// is set.
			invalidate();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		this.width = w;
		this.height = h;

		// Magnifier geometry follows the width: w 600 gives selectRadius 40, selectRange 80 and 20
		// px label text.
		this.selectRadius = w / 15;
		this.selectRange = selectRadius * 2;

		this.paint.setTextSize(selectRadius / 2);

		this.canvasBitmap = scaleBitmap(sourceBitmap, width, height);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			touchX = Math.round(event.getX());
			touchY = Math.round(event.getY());

			selectedFeature = null;

			// The first marker in slot order within 64 px wins, so the ears take precedence over
			// the chin, eyes and mouth where they overlap.
			for (Feature feature : features) {
				if (feature.isNear(event.getX(), event.getY())) {
					selectedFeature = feature;
					break;
				}
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:

			selectedFeature = null;

			break;

		case MotionEvent.ACTION_MOVE:

			touchX = Math.round(event.getX());
			touchY = Math.round(event.getY());

			if (selectedFeature != null) {
				// The marker is set to the finger position; MouthFeature keeps only the y, and
				// EarFeature also recentres the mouth.
				selectedFeature.move(event.getX(), event.getY());
			}

			break;
		}

		return true;
	}

	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = Bitmap.createBitmap(bitmap);
	}

	public void setCandide(SceneDrawer candide) {
		this.candide = candide;
		// Sends the positions from getFeatures at this moment, which also snaps the ear heights to
		// the eyes.
		this.candide.setRegions(getFeatures());
		
	}

	public void setDrawFeatures(boolean draw) {
		drawFeatures = draw;
	}

}
