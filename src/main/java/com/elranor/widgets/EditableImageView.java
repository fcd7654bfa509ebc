/*
 * Lets the user drag, pinch-zoom and twist-rotate an image through one Matrix driven by touch
 * events, and bakes flips and quarter turns into new bitmaps. Each gesture snapshots the matrix
 * into savedMatrix, and moves restore that snapshot and reapply the total offset, scale or angle
 * measured since the gesture began. The mode field picks which transform a move applies, and the
 * result is pushed with setImageMatrix after each handled event.
 */
package com.elranor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elranor.app.R;

@SuppressLint("FloatMath")
public class EditableImageView extends ImageView implements  View.OnTouchListener {

	
	/**
	 * matrix is the live transform shown on screen; savedMatrix is its copy taken at the start of
	 * the current gesture.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;// 初始状态
	private static final int DRAG = 1;// 拖动
	private static final int ZOOM = 2;// 缩放
	private int mode = NONE;// 默认模式

	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();// 中心点

	private float oldDist = 1f;// 两点之间的长度
	private float oldDegree = 0f;
	private float degree = 0f;

	/**
	 * Pointer positions captured when a second finger lands; a non-null value lets a two-finger
	 * rotation run.
	 */
	private float coords[] = null;	
	
	private boolean touchable = true;



	public EditableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		// The MATRIX scale type is what makes setImageMatrix take effect.
		this.setScaleType(ScaleType.MATRIX);
		this.setBackgroundResource(R.drawable.transpattern);
	}
	
	private float spacing(MotionEvent event) {//两点之间的距离		
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	private void midPoint(PointF point, MotionEvent event) {//中心点		
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float rotation(MotionEvent event) {//旋转角度		
		double delta_x = event.getX(0) - event.getX(1);
		double delta_y = event.getY(0) - event.getY(1);
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	
	/**
	 * Requires the drawable to be a BitmapDrawable; the mirrored copy replaces the image while the
	 * touch matrix stays as it was.
	 */
	public void flipHorizontal(){
		Matrix m =new Matrix();
		m.preScale(-1, 1);
		Bitmap bm=((BitmapDrawable)this.getDrawable()).getBitmap();
		this.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true));
	}
	
	public void rotate90(){
		Bitmap bm=((BitmapDrawable)this.getDrawable()).getBitmap();
		Matrix m=new Matrix();
		// createBitmap sizes the output to the rotated bounds, so a 200 by 100 image comes back
		// 100 by 200.
		m.preRotate(90,bm.getWidth()/2,bm.getHeight()/2);
		this.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true));
		
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!touchable) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());

			
			// 设置模式为拖动
			mode = DRAG;
			coords=null;

			break;
		
		case MotionEvent.ACTION_POINTER_DOWN:
			
			oldDist = spacing(event);

			// Zoom starts only when the fingers are more than 10 px apart; otherwise the mode
			// stays DRAG from the first finger.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(midPoint, event);
				mode = ZOOM;
			}
			coords=new float[4];
			coords[0] = event.getX(0);
			coords[1] = event.getX(1);
			coords[2] = event.getY(0);
			coords[3] = event.getY(1);
			oldDegree=rotation(event);
			break;
			
		// Lifting any finger ends the gesture, so a finger left down does nothing until all
		// fingers lift and a new ACTION_DOWN arrives.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		
			// 模式重置为默认模式
			mode = NONE;
			coords=null;
		
			break;
		
		case MotionEvent.ACTION_MOVE:
			
			if (mode == DRAG) {// 处于拖动状态				
				// Starting from the snapshot makes the offset total travel since touch-down: a
				// start at 100,100 and a finger now at 130,90 translate by 30,-10.
				matrix.set(savedMatrix);
				float deltaX = event.getX() - startPoint.x;// 移动x距离
				float deltaY = event.getY() - startPoint.y;// 移动y距离
				// 移动突破图片坐标
				matrix.postTranslate(deltaX, deltaY);

			} else if (mode == ZOOM) {// 处于缩放状态
				float newDist1 = spacing(event);				

				if (newDist1 > 10f) {
					matrix.set(savedMatrix);
					// This is the ratio of current to initial finger spacing: 100 px growing to
					// 150 px scales by 1.5 about the initial midpoint.
					float scale = newDist1 / oldDist;					
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					
				}
				
				if(coords!=null&&event.getPointerCount()==2){
					
					degree = rotation(event);
					float diff=degree-oldDegree;
							
					float[] m = new float[9];
					matrix.getValues(m);
					float x = m[2];
					float y = m[5];
					float scale = m[0];

					// The pivot is the matrix translation plus half the view size times the x
					// scale entry, read back from the matrix just built.
					float ptTXx = scale * (this.getWidth() / 2);
					float ptTXy = scale * (this.getHeight() / 2);
					matrix.postRotate(diff, x + ptTXx, y + ptTXy);	
					
					
				}
			}

			break;
		}

		this.setImageMatrix(matrix);
		return true;
	}
	
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	

}
