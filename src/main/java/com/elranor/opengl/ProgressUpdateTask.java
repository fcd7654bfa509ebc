package com.elranor.opengl;

class ProgressUpdateTask implements Runnable
{
final VideoRenderer renderer2;
final long progress;

ProgressUpdateTask(VideoRenderer r, long p)
{
renderer2 = r;
progress = p;
}

public void run()
{
// Switches to a determinate bar. Progress runs from 0 to 25.
renderer2.progressDialog.setIndeterminate(false);
renderer2.progressDialog.setProgress((int) progress);
}
}
