package com.elranor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elranor.support.AppUtils;
import com.elranor.support.FaceLandmarks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
   private final String tag = "CameraPreview";
   private SurfaceHolder holder;
   private Camera camera;
   private int viewWidth;
   private Camera.Size previewSize;
   private boolean surfaceReady;
   private int focusRadius;
   DrawingView drawingView;

   public CameraPreview(Context context, Camera camera, int viewWidth, int statusBar) {
      super(context);
      this.camera = camera;
      // Rotates the preview for portrait; onMeasure relies on this by swapping the preview's width
      // and height.
      this.camera.setDisplayOrientation(90);
      focusRadius = AppUtils.getInstance().dpToPx(context, 40);

      Camera.Parameters params = this.camera.getParameters();
      List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
      this.viewWidth = viewWidth;
      // The target height is the action bar height from AppUtils plus the status bar height.
      previewSize = CameraUtils.getOptimalPreviewSize(supportedPreviewSizes, this.viewWidth, FaceLandmarks
         .appUtils.getActionBarHeight() + statusBar);
      holder = getHolder();
      holder.addCallback(this);
      surfaceReady = false;
   }

    /*
    Function to focus on a specified region of the camera view
    */
   public void focusOnArea(Rect target) {
      try {
         List<Camera.Area> areas = new ArrayList<>();
         // Camera areas use -1000..1000 on both axes, and 1000 is the highest weight.
         areas.add(new Camera.Area(target, 1000));
         Camera.Parameters mParams = camera.getParameters();
         mParams.setFocusAreas(areas);
         mParams.setMeteringAreas(areas);
         camera.setParameters(mParams);
         // autoFocus needs a running preview, so outside the surface's lifetime only the focus and
         // metering areas are stored.
         if(surfaceReady) {
            camera.autoFocus(new FocusCallback(this));
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.i(tag, "Unable to autofocus");
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Called when the rendered view needs measuring and resizing
      int width = viewWidth;
      // Preview sizes are landscape and shown rotated, so the width maps to the screen height. For
      // example, a 1280x720 preview in a 1080px view gives 1280 * 1080 / 720 = 1920.
      int height = (int) Math.floor(previewSize.width * ((double) viewWidth / previewSize.height));
      setMeasuredDimension(width, height);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_DOWN) { //Touch the view
         // Get the pointer's current position
         float x = event.getX();
         float y = event.getY();
         Rect area = new Rect((int) (x - focusRadius), (int) (y - focusRadius),
            (int) (x + focusRadius), (int) (y + focusRadius));
         // Maps view pixels into the sensor's -1000..1000 area space. The preview is shown turned by
         // 90, so the view's y is the sensor's x and the view's x runs against the sensor's y. With a
         // view height of 1920, y = 960 maps to x = 960 * 2000 / 1920 - 1000 = 0.
         Rect areaScaled = new Rect(area.top * 2000 / getHeight() - 1000, 1000 - area.right * 2000 / getWidth(),
            area.bottom * 2000 / getHeight() - 1000, 1000 - area.left * 2000 / getWidth());
         areaScaled.intersect(-1000, -1000, 1000, 1000);
         focusOnArea(areaScaled);
         if(drawingView != null) {
            drawingView.setOval(true, area);
            drawingView.invalidate();
            // The Handler is bound to this thread, and the oval is cleared one second after the
            // touch.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new DrawingClearTask(this), 1000);
         }
      }
      // Returning false means the rest of the gesture (move, up) is not delivered to this view.
      return false;
   }

   public void setDrawingView(DrawingView dv) {
      drawingView = dv;
   }

   /**
    * Preview parameters may only change while the preview is stopped, so it is stopped,
    * reconfigured and restarted. The picture size is set to match the preview size where the camera
    * takes pictures of that size.
    */
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // stop preview before making changes
      if(this.holder.getSurface() != null) {
         try {
            camera.stopPreview();
         } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
         }

         try {
            camera.setPreviewDisplay(this.holder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if(parameters.getSupportedPictureSizes().contains(previewSize)) {
               parameters.setPictureSize(previewSize.width, previewSize.height);
            }
            parameters.setJpegQuality(100);
            parameters.setFocusMode(CameraUtils.getFocusMode(camera));
            camera.setParameters(parameters);
            camera.startPreview();
         } catch (Exception e) {
            Log.d(tag, "Error starting camera preview: " + e.getMessage());
         }
      }
   }

   public void surfaceCreated(SurfaceHolder holder) {
      try {
         camera.setPreviewDisplay(holder);
         camera.startPreview();
      } catch (IOException e) {
         Log.d(tag, "Error setting camera preview: " + e.getMessage());
      }
      // Set even when starting the preview failed.
      surfaceReady = true;
   }

   public void surfaceDestroyed(SurfaceHolder holder) {
      surfaceReady = false;
   }
}
