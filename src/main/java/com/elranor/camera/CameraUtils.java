/*
 * Static helpers for the camera screen: picking a preview size close to a wanted aspect ratio,
 * opening a camera by id, choosing a focus mode the camera supports, and naming a new timestamped
 * image or video file under the public Pictures directory. CameraPreview uses the size and
 * focus-mode helpers, and ShareEncodeTask asks for a video file path.
 */
package com.elranor.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CameraUtils {

   /**
    * Keeps the widest size whose width/height ratio is within 0.1 of w/h and whose width is at
    * most w; on equal widths the earlier size stays. For w=1280, h=720 (1.78), 1920x1080 is too
    * wide, 1280x720 matches and 640x480 (1.33) is off ratio, so 1280x720 wins. With no match the
    * first listed size is returned, and an empty list makes get(0) throw.
    */
   public static Camera.Size getOptimalPreviewSize(List sizes, int w, int h) {
      double targetRatio = (double) w / h;
      Camera.Size optimalSize = null;
      Iterator iterator = sizes.iterator();
      while(iterator.hasNext()) {
         Camera.Size size = (Camera.Size) iterator.next();
         double ratio = (double) size.width / size.height;
         if((optimalSize == null || size.width > optimalSize.width) && Math.abs(ratio - targetRatio) <= 0.1 && size.width <= w) {
            optimalSize = size;
         }
      }

      return optimalSize != null ? optimalSize : (Camera.Size) sizes.get(0);
   }

   /**
    * Returns null when Camera.open throws, so callers must check the result.
    */
   public static Camera openCamera(int id) {
      Camera camera = null;
      try {
         camera = Camera.open(id);
      } catch (Exception e) {
         Log.d("CAMERA", "No camera?");
      }
      return camera;
   }

   public static String getFocusMode(Camera camera) {
      Camera.Parameters parameters = camera.getParameters();
      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      // Array order is the preference order; the method returns null when the camera supports none
      // of these modes.
      String[] desiredFocusModes = {
         Camera.Parameters.FOCUS_MODE_AUTO,
         Camera.Parameters.FOCUS_MODE_INFINITY,
         Camera.Parameters.FOCUS_MODE_FIXED,
         Camera.Parameters.FOCUS_MODE_MACRO
      };
      String selectedFocusMode = null;
      for (String focusMode : desiredFocusModes) {
         if(supportedFocusModes.contains(focusMode)) {
            selectedFocusMode = focusMode;
            break;
         }
      }
      return selectedFocusMode;
   }

   @SuppressLint("SimpleDateFormat")
   public static File getOutputMediaFile(int type) {
       File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ElraNor");

       // Create the storage directory if it does not exist
       if(!mediaStorageDir.exists()) {
          if(!mediaStorageDir.mkdirs()) {
             Log.d("CameraUtils", "failed to create directory");
             return null;
          }
       }

       // Create a media file name
       String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
       File mediaFile = null;
       // Type 1 gives an IMG_ .jpg and type 2 a VID_ .mp4; any other type, or a failed mkdirs
       // above, gives null.
       if(type == 1) {
          mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
       } else if(type == 2) {
          mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
       }
       return mediaFile;
   }
}
