package com.elranor.opengl;

// Dismisses the current progress dialog.
class DismissProgressTask implements Runnable
{
final VideoRenderer renderer;

DismissProgressTask(VideoRenderer r)
{
renderer = r;
}

public void run()
{
// Queued behind ShowProgressTask on the UI thread, so the dialog already exists.
renderer.progressDialog.dismiss();
}
}
