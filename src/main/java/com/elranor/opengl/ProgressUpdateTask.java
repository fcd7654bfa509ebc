/*
 * Runnable for the UI thread that switches the renderer's progress dialog to determinate mode and
 * shows the given count.
 */
package com.elranor.opengl;

class ProgressUpdateTask implements Runnable
{
final VideoRenderer renderer;
final long progress;

ProgressUpdateTask(VideoRenderer r, long p)
{
renderer = r;
progress = p;
}

public void run()
{
renderer.progressDialog.setIndeterminate(false);
renderer.progressDialog.setProgress((int) progress);
}
}
