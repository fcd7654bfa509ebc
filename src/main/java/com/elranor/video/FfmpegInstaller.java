/*
 * Copies the ffmpeg build matching the device from raw resources into the private bin directory,
 * marks it executable, and records in preferences that it is installed and which build was used.
 * Later calls do nothing unless nothing is recorded yet or the recorded build no longer matches
 * the device.
 */
package com.elranor.video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.elranor.app.R;
import com.elranor.preferences.AppPreferences;
import com.elranor.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FfmpegInstaller {

   public static void install(Activity activity) {
      File installBinDir = activity.getDir("bin", Context.MODE_PRIVATE);
      try {
         if(needsInstall(activity)) {
            extractFfmpeg(activity, installBinDir);
            // Preferences are written only after extraction returns; an IOException leaves them
            // unchanged, so the next call tries again.
            AppPreferences.setPie(activity, isPieSupported());
            AppPreferences.setFfmpegInstalled(activity, true);
         }
      } catch (IOException e1) {
         e1.printStackTrace();
      }
   }

   private static void extractFfmpeg(Context context, File binDir) throws IOException {
      int resId;
      if(isPieSupported()) {
         resId = R.raw.ffmpegpie;
      } else {
         resId = R.raw.ffmpegnopie;
      }
      InputStream inputStream = context.getResources().openRawResource(resId);
      File path = new File(binDir, "ffmpeg");
      FileUtils.copyStream(inputStream, path);
      final String chmodCommand = "chmod 700 " + path.getAbsolutePath();
      Runtime.getRuntime().exec(chmodCommand);
   }

   private static boolean isPieSupported() {
      // API level KITKAT_WATCH (20) and above selects R.raw.ffmpegpie, lower levels
      // R.raw.ffmpegnopie.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
   }

   private static boolean needsInstall(Activity activity) {
      return !AppPreferences.isFfmpegInstalled(activity) || isPieSupported() != AppPreferences.isPie(activity);
   }
}
