/*
 * Drives the own-carrot screen from end to end under Robolectric. Two pictures are placed in the
 * carrots directory and the full-version preference is set, and only then is Main built, because
 * Main reads that state when it is set up. Main's button leads to CustomCarrot, whose grid lists
 * both pictures. Its camera button targets Cam with type "carrot", and its gallery pick leads to
 * Edit with the picked path. A confirmed tap on a picture deletes that file. Started activities
 * are taken from the shadow's queue and built by hand, since Robolectric does not launch them
 * itself.
 */
package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.elranor.support.AppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCarrotTest {

	@Test
	public void fullVersionShowsOwnCarrotsWhoseCameraAndGalleryLeadToEditAndATapDeletesOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the flag is stored before Main's setup reads it;
		// without it the customcarrot button stays GONE, as MainTest shows.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("full_version", true).commit();
		File carrots = AppUtils.getInstance().getCarrotsDir(app);
		// renameTo moves each temporary 40x180 JPEG into the carrots directory, and its result is
		// not checked, so a failed move shows up as a wrong count at the grid assertion.
		FaceJobsTest.picture(40, 180, 0, 20).renameTo(new File(carrots, "1.jpg"));
		FaceJobsTest.picture(40, 180, 0, 20).renameTo(new File(carrots, "2.jpg"));

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View button = main.findViewById(R.id.customcarrot);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CustomCarrot custom = Robolectric.buildActivity(CustomCarrot.class, intent).setup().get();
		GridView grid = custom.findViewById(R.id.mainGallery);
		assertEquals(2, grid.getAdapter().getCount());

		// The camera feature is set through CameraTest before the click, so the camera button
		// resolves to Cam.
		CameraTest.setFeatures(PackageManager.FEATURE_CAMERA);
		Intent cam = CameraTest.clickCamera(custom);
		assertEquals(Cam.class.getName(), cam.getComponent().getClassName());
		assertEquals("carrot", cam.getStringExtra("type"));

		// Toolbar child 1 is the gallery button here; receiveResult hands the RESULT_OK answer,
		// with a file Uri as data, to CustomCarrot's onActivityResult.
		FaceJobsTest.click(custom, 1);
		Intent request = shadowOf(custom).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		File photo = FaceJobsTest.picture(40, 40, 0, 20);
		shadowOf(custom).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent edit = shadowOf(custom).getNextStartedActivity();
		assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
		assertEquals(photo.getPath(), edit.getStringExtra("path"));
		assertEquals("carrot", edit.getStringExtra("type"));

		// The first eight characters of the adapter's item are dropped to leave the file path that
		// is checked after deletion.
		String tapped = ((String) grid.getAdapter().getItem(0)).substring(8);
		grid.performItemClick(null, 0, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's click handling and any work it posts before the file and the
		// grid are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(tapped).exists());
		// The grid is fetched again so the count is read from the view as it stands after the
		// deletion.
		grid = custom.findViewById(R.id.mainGallery);
		assertEquals(1, grid.getAdapter().getCount());
	}
}
