/*
 * Handles Cancel on the video progress dialog and ShareEncodeTask's failure path: it cancels the
 * encode task with interruption, releases the sound player, resumes the GL view that
 * VideoCreator.start paused, and closes the dialog.
 */
package com.elranor.video;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.elranor.app.R;
import com.elranor.audio.SoundPlayer;
import com.elranor.opengl.SMBGLSurfaceView;

class CancelClickListener implements DialogInterface.OnClickListener {
   final VideoCreator owner;
   final Context context;

   CancelClickListener(VideoCreator owner, Context context) {
      this.owner = owner;
      this.context = context;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      owner.encodeTask.cancel(true);
      SoundPlayer.getInstance(context).release(context);
      final SMBGLSurfaceView mGLView = (SMBGLSurfaceView) ((Activity) context).findViewById(R.id.glView);
      mGLView.onResume();
      dialog.dismiss();
   }
}
