package com.elranor.opengl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.elranor.app.R;
import com.elranor.audio.SoundPlayer;
import com.elranor.preferences.AppPreferences;
import com.elranor.support.AppUtils;
import com.elranor.video.VideoCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * The context must be an Activity; progress and encoding tasks are posted through its UI thread.
 */
public class VideoRenderer extends BaseRenderer {
	private static int textSize;
	VideoCreator videoEncoder;
	ProgressDialog progressDialog;
	private long frameCounter = 0L;         // Number of the frame to be captured.
	private int speedIndex = 1;
	private float[] speedFactors = { 1.0f, 2.0f, 3.0f };
	private int frameWidth;
	private int frameHeight;
	private volatile boolean recording;     // Whether we are recording or not.
	private boolean capturing;              // If we are going to capture this frame.

	/**
	 * Creates a new video renderer from a context.
	 * @param context The context; must be an Activity.
	 */

	public VideoRenderer(Context context) {
		super(context);
	}

	/**
	 * Obtains the angle that should be used for a specified frame number.
	 * @param frame The number of the frame.
	 * @return The angle value, in radians.
	 */

	private float angleForFrame(long frame) {
		// The angle loops every 25 frames. For example, frame 5 at speed 2.0 gives 5/25 × 2π × 2 ≈
		// 2.51 rad. Whole-number speeds put frame 25 on the same angle as frame 0, so the loop is
		// seamless.
		return (float) ((frame % 25L) / 25f * 2f * Math.PI * speedFactors[speedIndex]);
	}

	private Bitmap addWatermark(Bitmap bitmap) {
		final Bitmap.Config configBmp = bitmap.getConfig();
		Bitmap bitmapResult;
		if(configBmp == null) {
			// getConfig() can return null. Canvas needs a mutable copy to draw on.
			bitmapResult = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} else
		{
			bitmapResult = bitmap.copy(configBmp, true);
		}
		Canvas canvas = new Canvas(bitmapResult);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(255, 255, 255));
		// The text is half the strip height. With a 1000 px frame, textSize is 100, so the text is
		// 50 px, drawn at x 12 with its baseline at 1075 in the 1100-row bitmap.
		paint.setTextSize(textSize / 2);
		paint.setShadowLayer(1f, 0f, 1f, 0xffffffff);
		// The text goes into the blank strip below the captured frame.
		canvas.drawText("www.watermark.example", textSize / 8, bitmapResult.getHeight() - textSize + (textSize * 3 / 4), paint);
		return bitmapResult;
	}

	/**
	 * Changes the progress dialog on the UI thread.
	 * @param frame The position in the current render stage.
	 */

	private void reportProgress(long frame) {
		((Activity) getContext()).runOnUiThread(new ProgressUpdateTask(this, frame));
	}

	/**
	 * Reads the current frame back from OpenGL and saves it as a JPEG file.
	 */

	private void saveFrame() {
		final int[] m, t;

		if(!AppPreferences.isFullVersion((Activity) getContext())) {
			// Without the full version, the buffer gets textSize extra rows, left at zero, as the
			// strip below the frame.
			m = new int[frameWidth * (frameHeight + textSize)];
			t = new int[frameWidth * (frameHeight + textSize)];
		} else
		{
			m = new int[frameWidth * frameHeight];
			t = new int[frameWidth * frameHeight];
		}

		final IntBuffer b = IntBuffer.wrap(m);
		b.position(0);
		GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
		int offset1, offset2;

		// Flip the rows and swap the red and blue channels.
		for(int i = 0, k = 0; i < frameHeight; ++i, ++k)
		{
			for(int j = 0; j < frameWidth; ++j)
			{
				offset1 = i * frameWidth + j;
				// GL rows start at the bottom and bitmap rows at the top, so row i goes to row
				// frameHeight - 1 - i.
				offset2 = (frameHeight - k - 1) * frameWidth + j;
				int pixel = m[offset1];
				// Swaps bytes 0 and 2 of each pixel, keeping alpha and green, to turn GL's RGBA
				// byte order into Bitmap's ARGB ints.
				t[offset2] = ((pixel >> 16) & 0xFF) | (pixel & 0xFF00FF00) | ((pixel << 16) & 0xFF0000);
			}
		}

		// Write the bitmap to the needed output file.
		Bitmap bitmap;
		if(AppPreferences.isFullVersion((Activity) getContext())) {
			bitmap = Bitmap.createBitmap(t, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		} else
		{
			bitmap = addWatermark(Bitmap.createBitmap(t, frameWidth, frameHeight + textSize, Bitmap.Config.ARGB_8888));
		}
		// Files are named by frame number, 1 to 25, which encodeVideo reads back.
		File file = AppUtils.getInstance().getPictureFile(getContext(), Long.toString(frameCounter));

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Merges all frame files into a video.
	 * This method runs in blocking mode, so proceed with care.
	 */

	private void encodeVideo() {
		// Reads frames 1 to 25, the same ones saveFrame wrote. This runs on the GL thread, so
		// rendering stalls until it finishes.
		for(long i = 1; i < 26; ++i)
		{
			File file = AppUtils.getInstance().getPictureFile(getContext(), Long.toString(i));
			try {
				videoEncoder.addImage(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		videoEncoder.selectSoundTrack();
		((Activity) getContext()).runOnUiThread(new FinishEncodingTask(this));
	}

	/**
	 * Runs on the UI thread. Shows a progress dialog so that the user knows what's going on.
	 */

	private void showProgress() {
		((Activity) getContext()).runOnUiThread(new ShowProgressTask(this));
	}

	/**
	 * Runs on the UI thread. Dismisses the current progress dialog.
	 */

	private void dismissProgress() {
		((Activity) getContext()).runOnUiThread(new DismissProgressTask(this));
	}

	/**
	 * Starts recording one video after the button is pressed.
	 * @param context The context in which the renderer lives.
	 * @param width Width in pixels.
	 * @param height Height in pixels.
	 */

	public void startRecording(Context context, int width, int height) {
		// Ignored while a recording is in progress.
		if(!recording) {
			frameCounter = 0L;
			frameWidth = width;
			frameHeight = height;
			// 10% of the frame height; for example, 1000 px gives 100.
			textSize = (int) (0.1f * frameHeight);

			recording = true;
			showProgress();
		}
	}

	@Override
	protected void updateAnimation() {
		if(recording) {
			// Render the frame that is going to be captured.
			capturing = true;
			setTime(angleForFrame(frameCounter));
		} else {
			capturing = false;
			// 40 ms per frame gives 25 frames per second, which is one animation loop per second
			// at speed 1.0.
			setTime(angleForFrame(Math.round((System.currentTimeMillis() - getStartTime()) / 40.0f)));
		}
	}

	@Override
	protected void onFrameDrawn() {
		if(capturing) {
			// Frame 0 is drawn but not saved. Frames 1 to 25 are saved, and encoding begins at 26.
			if(frameCounter != 0L) {
				saveFrame();
			}
			reportProgress(frameCounter);
			frameCounter++;

			if(frameCounter == 26) {
				dismissProgress();
				encodeVideo();
				recording = false;
			}
		}
	}

	public void nextSpeed() {
		// Starts at 2.0. Each call moves to the next speed and plays its matching track.
		speedIndex = (speedIndex + 1) % speedFactors.length;
		switch(speedIndex) {
			case 0:
				SoundPlayer.getInstance(getContext()).play(getContext(), R.raw.slow, true);
				break;
			case 1:
				SoundPlayer.getInstance(getContext()).play(getContext(), R.raw.fast, true);
				break;
			default:
				SoundPlayer.getInstance(getContext()).play(getContext(), R.raw.fastest, true);
		}
	}
}
