/*
 * GLSurfaceView that sets up an OpenGL ES 2.0 context and renders continuously with one
 * VideoRenderer. It forwards recording, texture source, light level, speed, tap and day-mode
 * actions to that renderer.
 */
package com.elranor.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class SMBGLSurfaceView extends GLSurfaceView {

	private final VideoRenderer renderer;
	private Context context;

	public SMBGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be called before setRenderer for the 2.0 context to be used.
		setEGLContextClientVersion(2);
		renderer = new VideoRenderer(context);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		this.context = context;
	}

	public void startRecording() {
		// Recording uses the view's current size, which is the size the renderer's viewport was
		// given.
		renderer.startRecording(context, getWidth(), getHeight());
	}

	public void setUseFiles(boolean useFiles) {
		renderer.setUseFiles(useFiles);
	}

	public void nextLightLevel() {
		renderer.nextLightLevel();
	}

	public void nextMusicTrack() {
		// Advances the animation speed, and the sound track that goes with it.
		renderer.nextSpeed();
	}

	public void onTap() {
		renderer.onTap();
	}

	public void setDay(boolean dayMode) {
		renderer.setDayMode(dayMode);
	}

}
