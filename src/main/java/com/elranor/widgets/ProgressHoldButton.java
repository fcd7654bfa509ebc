/*
 * A round press-and-hold button whose outer pie slice fills as the press lasts, reporting the
 * reached percentage on release. Pressing schedules a HoldTask every 200 ms; each tick posts an
 * AnimationStarter that raises percentage on the UI thread, and at 100 a StopRunnable calls stop
 * as if released. stop cancels the timer and animation, reports to the OnStopListener and zeroes
 * percentage; reset builds a fresh Timer and task for the next press.
 */
package com.elranor.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranor.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressHoldButton extends View implements View.OnTouchListener {


	private Paint arcPaint;
	private Paint circlePaint;
	private int size;
	private int progressSize;

	/**
	 * AnimationStarter sets this field each tick, so stop can cancel the step in flight.
	 */
	ObjectAnimator animator;
	private Timer timer;
	private TimerTask timerTask;


	private RectF arcBounds;
	private RectF circleBounds;
	private RectF imageDst;
	private int color;
	private int backgroundColor;
	/**
	 * loopTime is the hold length in ms for a full fill: each 200 ms tick adds 20000 / loopTime,
	 * so 10000 gives 2 per tick and 100 after 10 s.
	 */
	int loopTime;
	float percentage;
	private boolean running;
	private OnStopListener onStopListener;
	private OnStartListener onStartListener;
	private Bitmap image;
	private Rect imageSrc;
	private Drawable drawable;


	public ProgressHoldButton(Context context, AttributeSet attrs) {

		super(context,attrs);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressHoldButton, 0, 0);
		try {
			drawable=ta.getDrawable(R.styleable.ProgressHoldButton_drawable);
			color = ta.getColor(R.styleable.ProgressHoldButton_color, Color.parseColor("#FFFFFFFF"));
			backgroundColor = ta.getColor(R.styleable.ProgressHoldButton_backgroundColor, Color.parseColor("#FF111111"));
			size = ta.getDimensionPixelSize(R.styleable.ProgressHoldButton_size, 128);
			progressSize = ta.getDimensionPixelSize(R.styleable.ProgressHoldButton_progressSize, 12);
			loopTime = ta.getInt(R.styleable.ProgressHoldButton_loopTime, 10000);
			percentage = ta.getInt(R.styleable.ProgressHoldButton_percentage, 0);

		} finally {
			ta.recycle();
		}
		init();
	}

	private void init(){
		initPaints();
		initImage();
		this.setOnTouchListener(this);
		reset();
	}

	private void initPaints(){
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStrokeWidth(1.0f);
		arcPaint.setColor(color);
		// The pie covers the whole size + 4*progressSize square, the circle is inset by
		// progressSize and the image by 2*progressSize, leaving a ring of arc visible.
		arcBounds = new RectF(0.0f, 0.0f, progressSize*4+size, progressSize*4+size);


		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStrokeWidth(1.0f);
		circlePaint.setColor(backgroundColor);
		circleBounds = new RectF(progressSize, progressSize, progressSize*3+size, progressSize*3+size);


	}

	private void initImage(){

		// Requires the drawable attribute to be a BitmapDrawable.
		image=((BitmapDrawable)drawable).getBitmap();
		Bitmap mCircleBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(mCircleBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawCircle(image.getWidth() / 2,	image.getHeight() / 2, image.getWidth() / 2, paint);
		// SRC_IN keeps the image only where the opaque circle was drawn, cutting it to a disc of
		// radius width/2 centred in the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(image, rect, rect, paint);
		image=mCircleBitmap;

		imageSrc = new Rect(0, 0, image.getWidth(), image.getHeight());
		imageDst = new RectF(progressSize*2,progressSize*2,progressSize*2+size,progressSize*2+size);

	}

	final void postAnimationStart() {
		this.post(new AnimationStarter(this));
	}

	private void start() {
		if (!running) {
			reset();
			percentage = 0.0f;
			// The first tick comes 200 ms after the press and then every 200 ms, matching each
			// step's animation duration.
			timer.scheduleAtFixedRate(timerTask, 200L, 200L);
			if (onStartListener != null) {
				onStartListener.onStart();
			}
			running = true;
		}
	}

	final synchronized void stop() {
		if (running) {
			// A cancelled Timer cannot schedule again, which is why start calls reset to build a
			// new one.
			timer.cancel();
			if (animator != null) {
				animator.cancel();
			}
			if (onStopListener != null) {
				// The listener receives the value reached before it is zeroed.
				onStopListener.onStop(percentage);
			}
			percentage = 0.0f;
			running = false;
		}
	}

	private void reset() {
		running = false;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new HoldTask(this);
	}

	public int getColor() {
		return color;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getLoopTime() {
		return loopTime;
	}

	public OnStartListener getOnStartListener() {
		return onStartListener;
	}

	public OnStopListener getOnStopListener() {
		return onStopListener;
	}

	public float getPercentage() {
		return percentage;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public int getSize() {
		return size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sweeps from 12 o'clock at 3.6 degrees per percent, so 50 gives a half pie and 100 a full
		// circle.
		canvas.drawArc(arcBounds, -90.0f, getPercentage() * 3.6f, true,
				arcPaint);

		canvas.drawOval(circleBounds, circlePaint);

		canvas.drawBitmap(image, imageSrc, imageDst, null);


		// Schedules another frame after each draw so the animated percentage shows.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's constraints; the defaults of 128 and 12 px give a 176 px square.
		setMeasuredDimension(
				size + progressSize * 4,
				size + progressSize * 4);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// A second finger also calls start, which does nothing while already running.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			start();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the hold.
			stop();
			break;
		
		case MotionEvent.ACTION_MOVE:
			

			break;
		}
		return true;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setLoopTime(int loopTime) {
		this.loopTime = loopTime;
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public void setOnStopListener(OnStopListener onStopListener) {
		this.onStopListener = onStopListener;
	}

	/**
	 * ObjectAnimator calls this setter for the Percentage property on each frame.
	 */
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public void setProgressSize(int progressSize) {
		this.progressSize = progressSize;
	}

	public void setSize(int size) {
		this.size = size;
	}


}
