package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startsOnMainWithEmptyGalleryUnpaidViewsAndAgeWarning() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(0, ((GridView) main.findViewById(R.id.mainGallery)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customcarrot).getVisibility());
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(warning.isShowing());
	}
}
