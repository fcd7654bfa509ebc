/*
 * Runs a bundled ffmpeg binary on a background thread to turn numbered JPEG frames and an optional
 * MP3 into an MP4 in the app's private bin directory. The constructor resets that directory;
 * callers then set the sound, copy frames in with addFrame and execute the task once. Each ffmpeg
 * output line is published to the UI thread and parsed into a percentage for onProgress, and the
 * result file, or null on failure, reaches onDone.
 */
package com.elranor.video;

import android.content.Context;
import android.os.AsyncTask;

import com.elranor.support.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class EncodeTask extends AsyncTask {
   /**
    * This constant is null, so comparing against it is a plain null check.
    */
   public static final Object NONE = null;
   private boolean hasSound;
   private int frameCount;
   private File workDir;
   private int lastProgress;

   /**
    * The video is cut at 10 seconds (-t 10) at 25 frames per second, looping the last image; the
    * audio input is sound.mp3 joined fifteen times by the concat protocol.
    */
   private static String ffmpegArgsWithSound[] = new String[] {
      "./ffmpeg",
      "-y",
      "-r",
      "25",
      "-loop",
      "1",
      "-i",
      "%d.jpg",
      "-i",
      "concat:sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3|" +
         "sound.mp3",
      "-strict",
      "experimental",
      "-vcodec",
      "libx264",
      "-preset",
      "ultrafast",
      "-pix_fmt",
      "yuv420p",
      "-t",
      "10",
      "out.mp4"
   };
   private static String ffmpegArgsNoSound[] = new String[] {
      "./ffmpeg",
      "-y",
      "-r",
      "25",
      "-loop",
      "1",
      "-i",
      "%d.jpg",
      "-strict",
      "experimental",
      "-vcodec",
      "libx264",
      "-pix_fmt",
      "yuv420p",
      "-t",
      "10",
      "out.mp4"
   };

   protected abstract void onDone(File outVideo);

   protected abstract void onProgress(int progress);

   public EncodeTask(Context context) {
      workDir = null;
      frameCount = 0;
      lastProgress = 0;
      workDir = context.getDir("bin", Context.MODE_PRIVATE);
      lastProgress = 0;
      reset();
   }

   public void setSoundFile(File file) throws IOException {
      if(file == NONE) {
         hasSound = false;
      } else {
         FileUtils.copyFile(file, new File(workDir, "sound.mp3"));
         hasSound = true;
      }
   }

   public void setSoundStream(InputStream stream) throws IOException {
      if(stream == NONE) {
         hasSound = false;
      } else {
         FileUtils.copyStream(stream, new File(workDir, "sound.mp3"));
         hasSound = true;
      }
   }

   public boolean hasSound() {
      return hasSound;
   }

   /**
    * Clears the frames, sound and video of an earlier run; the installed ffmpeg stays.
    */
   public void reset() {
      for (File file : workDir.listFiles()) {
         // runFfmpeg starts ./ffmpeg from this directory, so that file must survive the clear.
         if(!file.getName().equals("ffmpeg")) {
            FileUtils.deleteRecursively(file);
         }
      }
      frameCount = 0;
      hasSound = false;
   }

   public void addFrame(File file) throws IOException {
      // Frames are named 0.jpg, 1.jpg and so on in call order to match the %d.jpg input pattern,
      // so video order is addFrame order; reset restarts the count at 0.
      FileUtils.copyFile(file, new File(workDir, Integer.toString(frameCount++) + ".jpg"));
   }

   protected File runFfmpeg(Context... params) {
      String[] args = hasSound()? ffmpegArgsWithSound: ffmpegArgsNoSound;
      ProcessBuilder pb = new ProcessBuilder(args);
      pb.directory(workDir);
      // ffmpeg writes its status lines to stderr; merging stderr into stdout lets the single
      // reader below see them.
      pb.redirectErrorStream(true);

      try {
         Process process = pb.start();
         InputStream is = process.getInputStream();
         BufferedReader reader = new BufferedReader(new InputStreamReader(is));

         String line;
         do {
            line = reader.readLine();
            // End of output means ffmpeg is exiting; the output path is returned when it exits
            // with success.
            if(line == null) {
               reader.close();
               is.close();
               File outVideo = new File(workDir, "out.mp4");
               return process.waitFor() == 0? outVideo: null;
            }

            // Cancellation is checked only between output lines; the process is then killed and
            // null returned.
            if(this.isCancelled()) {
               process.destroy();
               return null;
            }

            this.publishProgress(new String[]{line});
         } while(true);
      } catch (IOException | InterruptedException e) {
         e.printStackTrace();
         return null;
      }
   }

   protected void notifyDone(File outVideo) {
      this.onDone(outVideo);
   }

   protected void parseProgress(String... values) {
      for (String value : values) {
         try {
            // For a status line such as "frame=  125 fps=...", the text before "fps" is split at
            // "=", giving 125, and 125 * 100 / 250 = 50; 250 is the frame count of 10 seconds at
            // 25 fps.
            int frameNumber = Integer.parseInt(value.split("fps")[0].split("=")[1].trim());
            int progress = frameNumber * 100 / 250;
            this.onProgress(progress);
            this.lastProgress = progress;
         } catch (Exception e) {
            // Lines without a frame count throw above and repeat the last percentage.
            this.onProgress(this.lastProgress);
         }
      }

   }

   @Override
   protected Object doInBackground(Object[] params) {
      return this.runFfmpeg((Context[]) params);
   }

   @Override
   protected void onPostExecute(Object result) {
      // AsyncTask does not call onPostExecute for a cancelled task, so onDone is not reached after
      // Cancel.
      this.notifyDone((File)result);
   }

   @Override
   protected void onProgressUpdate(Object[] values) {
      parseProgress((String[])values);
   }
}
