/*
 * Runnable for the UI thread that builds and shows a non-cancelable horizontal progress dialog for
 * video creation. It then creates the renderer's VideoCreator.
 */
package com.elranor.opengl;

import android.app.Activity;
import android.app.ProgressDialog;

import com.elranor.preferences.AppPreferences;
import com.elranor.video.VideoCreator;

import java.io.IOException;

class ShowProgressTask implements Runnable
{
final VideoRenderer renderer;

ShowProgressTask(VideoRenderer r)
{
renderer = r;
}

public void run()
{
try
{
        renderer.progressDialog = new ProgressDialog(renderer.getContext());

   renderer. progressDialog.setIndeterminate(true);
   renderer. progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   renderer. progressDialog.setTitle("Creating video");
    // The cast requires the renderer's context to be an Activity. Non-full versions get the longer
    // message.
    if(AppPreferences.isFullVersion((Activity) renderer.getContext())) {
    renderer.progressDialog.setMessage("Grabbing frames");
    }else
    {
    renderer.progressDialog.setMessage("Grabbing frames; This video will contain a watermark. To remove it, please support the developers and buy the app.");
    }
   renderer. progressDialog.setCancelable(false);
   // A maximum of 25 matches the 25 frames that are saved, counters 1 through 25.
   renderer. progressDialog.setMax(25);
   renderer. progressDialog.setProgressNumberFormat("%1d/%2d");
   renderer. progressDialog.setProgressPercentFormat(null);
   renderer. progressDialog.show();
   // Created after the dialog is shown. If this throws IOException, only the stack trace is
   // printed and videoEncoder keeps its previous value.
   renderer. videoEncoder = new VideoCreator(renderer.getContext());
}
catch(IOException e)
{
e.printStackTrace();
}
}
}
