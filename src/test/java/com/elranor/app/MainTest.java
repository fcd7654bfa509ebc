/*
 * Checks Main's first screen and what it leads to. In the unpaid state the gallery is empty, the
 * upgrade button shows and the own-carrot button is hidden, and an age warning appears. The
 * warning's negative button finishes Main, and its positive answer keeps the warning away on the
 * next launch. The About menu item opens About from Main and from each later screen, and a long
 * press on a toolbar button shows a tooltip overlay until release. Each test builds a fresh Main
 * through Robolectric.
 */
package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elranor.face.DetectedRegion;
import com.elranor.support.FaceLandmarks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startsOnMainWithEmptyGalleryUnpaidViewsAndAgeWarning() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(0, ((GridView) main.findViewById(R.id.mainGallery)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customcarrot).getVisibility());
		// The dialog showing right after setup is the age warning.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ageWarningExitFinishesMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work the button click posts before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.isFinishing());
	}

	@Test
	public void acceptedAgeWarningIsRememberedAndLeavesThePurchaseUnpaid() {
		ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first Main is torn down and the dialog count taken, so any dialog the second launch
		// shows would raise it.
		first.pause().stop().destroy();
		int shown = ShadowDialog.getShownDialogs().size();

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customcarrot).getVisibility());
	}

	@Test
	public void menuAboutOpensAboutWithNameAndVersion() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// A fake menu item sent straight to onOptionsItemSelected needs no inflated menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, started).setup().get();
		assertEquals("ElraNor\nVersion 1.0", ((TextView) about.findViewById(R.id.about)).getText().toString());
	}

	@Test
	public void menuAboutOpensAboutFromEveryScreenWithTheMenu() {
		// The later screens read FaceLandmarks, the face regions and media when they are created,
		// so these are filled before each screen is built.
		RenderTest.detectedFace();
		FaceLandmarks.faceRegions = new DetectedRegion[] { new DetectedRegion("LEFT EAR", -0.5f, -0.2f),
				new DetectedRegion("RIGHT EAR", 0.5f, -0.2f), new DetectedRegion("CHIN", 0, 0.8f),
				new DetectedRegion("LEFT EYE", -0.3f, -0.2f), new DetectedRegion("RIGHT EYE", 0.3f, -0.2f),
				new DetectedRegion("MOUTH", 0, 0.4f) };
		VideoTest.deviceMedia();
		Class<?>[] screens = { Cam.class, CustomCarrot.class, Edit.class, Features.class, Render.class, Share.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent().putExtra("type", "face").putExtra("path", "/VID_1.mp4");
			// Only create() runs, which is enough for the menu handler.
			Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).create().get();

			activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));

			// The screen's name as the message tells which screen failed.
			assertEquals(screen.getName(), About.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void longPressOnToolbarButtonShowsItsTooltipUntilRelease() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View camera = ((ViewGroup) main.findViewById(R.id.mainToolbar)).getChildAt(0);
		TextView overlay = (TextView) main.findViewById(R.id.mainToolbarOverlay);

		assertTrue(camera.performLongClick());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(camera.getContentDescription(), overlay.getText());
		// Compound drawable index 1 is the top one, so the tooltip shows the button's own
		// background above its text.
		assertSame(camera.getBackground(), overlay.getCompoundDrawables()[1]);

		long now = SystemClock.uptimeMillis();
		// Release hides the overlay as INVISIBLE, and Main must not be finishing afterwards.
		camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertFalse(main.isFinishing());
	}
}
