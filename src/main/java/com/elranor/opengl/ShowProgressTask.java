package com.elranor.opengl;

import android.app.Activity;
import android.app.ProgressDialog;

import com.elranor.preferences.AppPreferences;
import com.elranor.video.VideoCreator;

import java.io.IOException;

/**
 * Builds the capture dialog on the UI thread and creates videoEncoder, which encodeVideo needs by
 * frame 26.
 */
class ShowProgressTask implements Runnable
{
final VideoRenderer renderer2;

ShowProgressTask(VideoRenderer r)
{
renderer2 = r;
}

public void run()
{
try
{
        renderer2.progressDialog = new ProgressDialog(renderer2.getContext());

   renderer2. progressDialog.setIndeterminate(true);
   renderer2. progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   renderer2. progressDialog.setTitle("Creating video");
    if(AppPreferences.isFullVersion((Activity) renderer2.getContext())) {
    renderer2.progressDialog.setMessage("Grabbing frames");
    }else
    {
    renderer2.progressDialog.setMessage("Grabbing frames; This video will contain a watermark. To remove it, please support the developers and buy the app.");
    }
   renderer2. progressDialog.setCancelable(false);
   // The maximum of 25 matches saved frames 1 to 25. The bar stays indeterminate until the first
   // ProgressUpdateTask.
   renderer2. progressDialog.setMax(25);
   renderer2. progressDialog.setProgressNumberFormat("%1d/%2d");
   renderer2. progressDialog.setProgressPercentFormat(null);
   renderer2. progressDialog.show();
   // If the constructor throws, videoEncoder keeps its previous value.
   renderer2. videoEncoder = new VideoCreator(renderer2.getContext());
}
catch(IOException e)
{
e.printStackTrace();
}
}
}
