package com.elranor.opengl;

// Dismisses the current progress dialog.
class DismissProgressTask implements Runnable
{
final VideoRenderer renderer3;

DismissProgressTask(VideoRenderer r)
{
renderer3 = r;
}

public void run()
{
// Queued behind ShowProgressTask on the UI thread, so the dialog already exists.
renderer3.progressDialog.dismiss();
}
}
