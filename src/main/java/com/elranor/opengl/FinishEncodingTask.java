/*
 * Runnable that starts the renderer's videoEncoder. VideoRenderer posts it to the UI thread after
 * adding the frame files.
 */
package com.elranor.opengl;

// Starts the video encoder.
class FinishEncodingTask implements Runnable
{
	final VideoRenderer renderer;

	FinishEncodingTask(VideoRenderer r)
	{
		renderer = r;
	}

	public void run()
	{
		renderer.videoEncoder.start();
	}
}
