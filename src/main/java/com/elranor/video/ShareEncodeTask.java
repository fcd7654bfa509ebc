/*
 * Drives the VideoCreator's progress dialog while encoding and, on success, saves the video into
 * the public Pictures folder, has the media scanner index it, and opens the Share activity with
 * the path of a copy in the thumbs directory before finishing the current activity. A null result
 * runs the same steps as the Cancel button and shows a toast.
 */
package com.elranor.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.elranor.app.R;
import com.elranor.app.Share;
import com.elranor.camera.CameraUtils;
import com.elranor.support.FileUtils;

import java.io.File;
import java.io.IOException;

class ShareEncodeTask extends EncodeTask {
   final VideoCreator owner;
   final Context context;

   /**
    * context sets up the work directory in EncodeTask; activityContext is used for the media scan
    * and the activity. VideoCreator passes the same object for both.
    */
   ShareEncodeTask(VideoCreator owner, Context context, Context activityContext) {
      super(context);
      this.owner = owner;
      this.context = activityContext;
   }

   @SuppressWarnings("deprecation")
   protected void onProgress(int progress) {
      // Below 100 the bar shows the percentage; at 100, reached at frame 250, the bar turns
      // indeterminate with a finalizing message.
      if(progress != 100) {
         owner.progressDialog.setIndeterminate(false);
         owner.progressDialog.setMax(100);
         owner.progressDialog.setProgress(progress);
         owner.progressDialog.setProgressNumberFormat("%1d%%");
         owner.progressDialog.setProgressPercentFormat(null);
         owner.progressDialog.setMessage("Rendering. This may take a couple of minutes. Please wait.");
      } else {
         owner.progressDialog.setIndeterminate(true);
         owner.progressDialog.setMessage("Finalizing...");
      }

   }

   protected void onDone(File videoFile) {
      owner.progressDialog.dismiss();
      // No video: back to the scene, as Cancel does, and the failure is told.
      if(videoFile == null) {
         // The listener cancels the already finished task, releases the sound player, resumes the
         // GL view and dismisses the dialog again.
         new CancelClickListener(owner, context).onClick(owner.progressDialog, DialogInterface.BUTTON_NEGATIVE);
         Toast.makeText(context, "The video could not be created.", Toast.LENGTH_LONG).show();
         return;
      }
      // Type 2 gives Pictures/ElraNor/VID_<timestamp>.mp4; scanning the copy makes it visible to
      // media apps.
      File outFile = CameraUtils.getOutputMediaFile(2);
      try {
         FileUtils.copyFile(videoFile, outFile);
         MediaScannerConnection.scanFile(context, new String[]{outFile.getCanonicalPath()}, null, null);
      } catch (IOException e) {
         e.printStackTrace();
      }
      // The Share activity receives the thumbs-directory copy, not outFile.
      File videoPreview = VideoCreator.copyToOutputDir(context, outFile);
      final Activity activity = (Activity) context;
      final Intent shareIntent = new Intent(activity, Share.class);
      shareIntent.putExtra("path", videoPreview.getAbsolutePath());
      activity.startActivity(shareIntent);
      activity.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_leave);
      activity.finish();
   }
}
