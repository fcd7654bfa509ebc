/*
 * Sets up one video export: a progress dialog, and a ShareEncodeTask whose work directory is
 * filled with frames and sound by addImage and the sound setters before start runs it. start
 * pauses the GL view and executes the task, and Cancel or a failed encode resumes the view. The
 * dialog and task are package-visible fields shared with CancelClickListener and ShareEncodeTask.
 */
package com.elranor.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elranor.app.R;
import com.elranor.audio.SoundPlayer;
import com.elranor.support.AppUtils;
import com.elranor.opengl.SMBGLSurfaceView;

import java.io.File;
import java.io.IOException;

public class VideoCreator {
   final ProgressDialog progressDialog;
   final Context context;
   EncodeTask encodeTask;

   public VideoCreator(Context context) throws IOException {
      this.context = context;
      progressDialog = new ProgressDialog(context);
      encodeTask = new ShareEncodeTask(this, context, context);
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelClickListener(this, context));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setIndeterminate(true);
      progressDialog.setTitle("Creating video");
      progressDialog.setMessage("Initializing...");
      // Back and outside touches can't close the dialog, so only the Cancel button or the task's
      // end dismisses it.
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
   }

   static File copyToOutputDir(Context context, File src) {
      // The copied content comes from the picture file named "1"; src supplies only the name of
      // the copy in the thumbs directory. A failed copy is logged and the path is still returned.
      File f = AppUtils.getInstance().getPictureFile(context, "1");
      String fname = src.getName();
      File multishotCopy = new File(AppUtils.getInstance().getThumbsDir(context), fname);
      try {
         AppUtils.getInstance().copyFile(f, multishotCopy);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return multishotCopy;
   }

   public void start() {
      progressDialog.show();
      final SMBGLSurfaceView mGLView = (SMBGLSurfaceView) ((Activity) context).findViewById(R.id.glView);
      mGLView.onPause();
      // An AsyncTask can be executed only once, so each VideoCreator makes one video.
      encodeTask.execute(new Context[]{context});
   }

   public void setSoundResource(int id) {
      try {
         encodeTask.setSoundStream(context.getResources().openRawResource(id));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void setSoundFile(File path) throws IOException {
      encodeTask.setSoundFile(path);
   }

   public void selectSoundTrack() {
      int track = SoundPlayer.getInstance(context).getResourceId();
      try {
         int trackResource = R.raw.slow;
         // Any resource id other than fast or fastest falls back to slow.
         switch (track) {
            case R.raw.fast:
               trackResource = R.raw.fast;
               break;
            case R.raw.fastest:
               trackResource = R.raw.fastest;
               break;
         }
         // When the player reports -1, its file is copied as the sound instead of a raw resource.
         if(SoundPlayer.getInstance(context).getResourceId() == -1) {
            setSoundFile(SoundPlayer.getInstance(context).getFile());
         } else {
            setSoundResource(trackResource);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void addImage(File src) throws IOException {
      encodeTask.addFrame(src);
   }
}
