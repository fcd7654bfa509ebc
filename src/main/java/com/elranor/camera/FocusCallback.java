/*
 * Autofocus callback passed by CameraPreview.focusOnArea; it ignores the result, so focus outcomes
 * are never reported.
 */
package com.elranor.camera;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {
   final CameraPreview preview;

   FocusCallback(CameraPreview preview) {
      this.preview = preview;
   }

   public void onAutoFocus(boolean success, Camera camera) {
   }
}
