/*
 * Follows the camera path from Main's camera button to Cam and on to Edit. The intent extras
 * reflect the device's declared features; Cam then previews, focuses on a tap, toggles the flash,
 * flips cameras and saves a shot. Features are set through the shadow package manager, and Cam's
 * private camera and picture callback are reached by reflection. The saved file is decoded to
 * check which way each camera's shot was turned.
 */
package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elranor.camera.CameraPreview;
import com.elranor.camera.CameraUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * Marks each named feature as present; features never set stay absent, which is how the test
	 * models a device without a camera.
	 */
	static void setFeatures(String... features) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (String feature : features) {
			shadowOf(pm).setSystemFeature(feature, true);
		}
	}

	static Intent clickCamera(android.app.Activity activity) {
		((ViewGroup) activity.findViewById(R.id.mainToolbar)).getChildAt(0).performClick();
		// Returns null when the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Shoots: the device camera hands Cam's PictureSaver a landscape JPEG (left half red), where
	 * ShadowCamera.takePicture hands it an empty array. Returns the saved picture's Edit intent.
	 */
	static Intent shoot(Cam cam) {
		// Fills a 40x20 picture row by row, with columns 0 to 19 red and 20 to 39 blue; for
		// example, i = 45 is column 5 of row 1, which is red.
		int[] pixels = new int[800];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % 40 < 20 ? Color.RED : Color.BLUE;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, 40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		((Camera.PictureCallback) ReflectionHelpers.getField(cam, "pictureCallback")).onPictureTaken(jpeg.toByteArray(), camera(cam));
		// The picture callback saves the JPEG and starts Edit, and this returns that intent.
		return shadowOf(cam).getNextStartedActivity();
	}

	/** Whether the red end of the shot is at the top of the saved 20x40 picture. */
	static boolean redOnTop(Intent edit) {
		Bitmap upright = BitmapFactory.decodeFile(edit.getStringExtra("path"));
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
		// Pixel (10, 5) lies in the top quarter of the upright 20x40 picture, so true means the
		// shot's red left half was turned to the top.
		return Color.red(upright.getPixel(10, 5)) > 200;
	}

	static Camera camera(Cam cam) {
		// Read each time by reflection, so after a flip it returns the camera Cam now holds.
		return ReflectionHelpers.getField(cam, "camera");
	}

	@Test
	public void cameraButtonOpensCamThatPreviewsFlashesFlipsAndShootsIntoEdit() {
		setFeatures(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT,
				PackageManager.FEATURE_CAMERA_FLASH);
		Intent intent = clickCamera(Robolectric.buildActivity(Main.class).setup().get());
		assertEquals(Cam.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("flash", false) && intent.getBooleanExtra("back", false)
				&& intent.getBooleanExtra("front", false));
		assertEquals("face", intent.getStringExtra("type"));

		// a screen of 250 dots per inch in the 160 dpi density bucket
		RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi = 250;
		Cam cam = Robolectric.buildActivity(Cam.class, intent).setup().get();
		CameraPreview preview = (CameraPreview) ((FrameLayout) cam.findViewById(R.id.cameraPreview)).getChildAt(0);
		// Camera 0 opens first, with its display orientation set to 90.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, shadowOf(camera(cam)).getDisplayOrientation());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.flip).getVisibility());
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// Replays the surface creation a real SurfaceView would report; the preview is running
		// only after this.
		surface.getCallbacks().forEach(callback -> callback.surfaceCreated(surface));
		assertTrue(shadowOf(camera(cam)).isPreviewing());
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue(shadowOf(camera(cam)).hasRequestedAutoFocus());
		Rect focused = camera(cam).getParameters().getFocusAreas().get(0).rect;
		// Focus areas use the camera's coordinate space centred on zero, so the signs alone place
		// the rect.
		assertTrue("the preview is turned by 90: the view's top left is the sensor's bottom left",
				focused.left < 0 && focused.top > 0);
		View focus = cam.findViewById(R.id.drawingView);
		// The drawn oval has to cover (100, 60), 40 pixels above the tap.
		Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		focus.draw(new Canvas(shown));
		assertTrue("focus oval around the tap", Color.green(shown.getPixel(100, 60)) > 200);
		// Advances the main looper's clock by one second, so the delayed removal of the oval runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shown.eraseColor(0);
		focus.draw(new Canvas(shown));
		assertEquals("oval gone a second later", 0, shown.getPixel(100, 60));

		View flash = cam.findViewById(R.id.flash);
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(cam).getParameters().getFlashMode());
		assertEquals(R.drawable.flash, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(cam).getParameters().getFlashMode());

		// Turns the flash on a third time before the flip, so the front camera is seen not to keep
		// it.
		flash.performClick();
		// Makes camera 1 report no flash modes before the flip opens it.
		shadowOf(Camera.open(1).getParameters()).setSupportedFlashModes();
		cam.findViewById(R.id.flip).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.INVISIBLE, flash.getVisibility());
		assertNotEquals("no flash on the front camera", Camera.Parameters.FLASH_MODE_ON,
				camera(cam).getParameters().getFlashMode());

		Intent edit = shoot(cam);
		assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
		assertEquals("face", edit.getStringExtra("type"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ElraNor"),
				new File(edit.getStringExtra("path")).getParentFile());
		// The front shot is turned the other way, so red ends at the bottom.
		assertFalse("front camera shot turned by 270", redOnTop(edit));
	}

	@Test
	public void devicesWithoutCameraOrWithOneCameraOnly() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With no camera feature, no activity starts and a toast explains why.
		assertNull(clickCamera(main));
		assertEquals("No camera detected on device", ShadowToast.getTextOfLatestToast());

		setFeatures(PackageManager.FEATURE_CAMERA);
		Cam back = Robolectric.buildActivity(Cam.class, clickCamera(main)).setup().get();
		// With only FEATURE_CAMERA, flip and flash are both GONE rather than merely hidden.
		assertEquals(View.GONE, back.findViewById(R.id.flip).getVisibility());
		assertEquals(View.GONE, back.findViewById(R.id.flash).getVisibility());
		assertTrue("back camera shot turned by 90", redOnTop(shoot(back)));
	}

	@Test
	public void previewSizeIsTheWidestOfTheRatioWhateverTheCamerasOrder() {
		Camera camera = Camera.open();
		// Expects the target 800x600, a 4:3 ratio, to pick 640x480, the wider of the two 4:3
		// sizes, even though 1920x1080 at 16:9 is the largest and comes first.
		assertEquals(camera.new Size(640, 480), CameraUtils.getOptimalPreviewSize(Arrays.asList(
				camera.new Size(1920, 1080), camera.new Size(640, 480), camera.new Size(320, 240)), 800, 600));
	}
}
