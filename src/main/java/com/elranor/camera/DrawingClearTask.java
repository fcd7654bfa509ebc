/*
 * CameraPreview posts this one second after a touch, and it hides the focus oval and redraws the
 * view.
 */
package com.elranor.camera;

import android.graphics.Rect;

class DrawingClearTask implements Runnable {
   final CameraPreview preview;

   DrawingClearTask(CameraPreview preview) {
      this.preview = preview;
   }

   public void run() {
      this.preview.drawingView.setOval(false, new Rect(0, 0, 0, 0));
      this.preview.drawingView.invalidate();
   }
}
