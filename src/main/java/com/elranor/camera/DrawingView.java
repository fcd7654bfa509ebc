/*
 * Draws the tap-to-focus oval over the camera preview: setOval stores whether to show it and its
 * bounds, and onDraw strokes it only while it is shown. Callers must invalidate after setOval, as
 * CameraPreview and DrawingClearTask do.
 */
package com.elranor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {
	
	private boolean showOval;
	private Paint paint;
	private RectF ovalBounds;
	
	public DrawingView(Context context, AttributeSet attrs){ 
		super(context, attrs);
		paint = new Paint();
		paint.setColor(0xEE00D700);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		showOval = false;
	}
	
	public void setOval(boolean show, Rect bounds) {
		showOval = show;
		ovalBounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}


	@Override
	public void onDraw(Canvas canvas) {
		if(showOval) {
			canvas.drawOval(ovalBounds, paint);
		}
	}
}
