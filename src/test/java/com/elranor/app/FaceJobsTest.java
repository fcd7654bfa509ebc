/*
 * Covers the way from a picture to a face. A gallery pick in Main is turned into a file path or a
 * private copy of the content. Edit shows a scaled preview that flips, rotates, drags, pinches and
 * turns, and saves carrot strips. Face detection fills the static FaceLandmarks, and Features
 * exports dragged markers as regions for Render. The static helpers build test JPEGs, start Edit
 * with "path" and "type" extras, click toolbar buttons by index and build multi-pointer touches,
 * and other test classes reuse them. Because FaceLandmarks is shared static state, each test sets
 * or produces it before reading it.
 */
package com.elranor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elranor.face.DetectedRegion;
import com.elranor.support.AppUtils;
import com.elranor.support.FaceLandmarks;
import com.elranor.widgets.EditableImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceJobsTest {

	/** A JPEG w x h, red where redFrom <= x < redTo, blue elsewhere. */
	static File picture(int w, int h, int redFrom, int redTo) throws IOException {
		// Pixels are row-major, so i % w is the column; for w 40, redFrom 0 and redTo 20, the left
		// 20 columns of every row are red.
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % w >= redFrom && i % w < redTo ? Color.RED : Color.BLUE;
		}
		// Each call gets a new temporary file, so callers can rename or keep it without clashing.
		File file = File.createTempFile("picture", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 is lossy, which is why tests check a channel against a threshold
			// such as > 200 and not exact colours.
			Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/**
	 * setup() runs create, start and resume, so Edit's views and its scaled preview exist when
	 * this returns.
	 */
	static Edit edit(File picture, String type) {
		Intent intent = new Intent().putExtra("path", picture.getPath()).putExtra("type", type);
		return Robolectric.buildActivity(Edit.class, intent).setup().get();
	}

	/**
	 * The index follows the toolbar's child order. In Main 0 is the camera and 1 the gallery; in
	 * Edit 1 flips, 2 rotates and 3 confirms.
	 */
	static void click(Activity activity, int toolbarButton) {
		((ViewGroup) activity.findViewById(R.id.mainToolbar)).getChildAt(toolbarButton).performClick();
	}

	/** A touch event with one pointer per (x, y) pair. */
	static MotionEvent touch(int action, float... xy) {
		// An odd trailing value is dropped by the integer division; pointer ids equal their
		// indexes, which the pointer-down action built in the zoom test relies on.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time, event time, meta and button state, device, edge flags, source and flags are
		// all 0, and x and y precision are 1.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A provider's answer to the DATA query that knows no path for the content. */
	static BaseCursor rowWithoutPath() {
		// Any column name maps to index 0, a first row always exists and its value is null, so the
		// code under test finds a row but no path and must fall back to reading the stream.
		return new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return null;
			}

			// close does nothing, so closing this cursor has no effect.
			@Override
			public void close() {
			}
		};
	}

	/** Picks uri in Main's gallery and returns what Main starts then. */
	static Intent pick(Main main, Uri uri) {
		// The request's action and MIME type are asserted, and the uri comes back as RESULT_OK
		// data; the return is null when Main starts nothing, as in the unreadable case.
		click(main, 1);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void galleryPickOpensEditWithTheMediaStorePath() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "face.jpg");
		// The media store row is read back afterwards, so the test compares with whatever DATA
		// path Robolectric stored and assumes no particular value.
		Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent edit = pick(main, uri);
		assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
		Cursor row = main.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		row.moveToFirst();
		assertEquals(row.getString(0), edit.getStringExtra("path"));
		assertEquals("face", edit.getStringExtra("type"));
	}

	@Test
	public void galleryPickWithoutMediaStorePathCopiesTheImageOrTellsOfTheError() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Uri uri = Uri.parse("content://downloads/public/3");
		shadowOf(main.getContentResolver()).setCursor(uri, rowWithoutPath());
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// The expected copy is named by the md5 of the Uri's path "/public/3"; the paths are
		// compared in canonical form.
		File copy = AppUtils.getInstance().getPictureFile(main, AppUtils.getInstance().md5("/public/3"));
		assertEquals(copy.getCanonicalPath(), pick(main, uri).getStringExtra("path"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
		// a provider that has no DATA column and no row
		Uri noRow = Uri.parse("content://downloads/public/5");
		// Here getColumnIndex answers -1 for every column, so there is no DATA column, and the
		// pick must still copy from the stream.
		shadowOf(main.getContentResolver()).setCursor(noRow, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return -1;
			}

			@Override
			public void close() {
			}
		});
		shadowOf(main.getContentResolver()).registerInputStream(noRow, new ByteArrayInputStream(new byte[] { 4 }));
		// Only the copied bytes are checked here, not where the copy was placed.
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(new File(pick(main, noRow).getStringExtra("path")).toPath()));

		Uri unreadable = Uri.parse("content://downloads/public/4");
		shadowOf(main.getContentResolver()).setCursor(unreadable, rowWithoutPath());
		// Every read throws, so the copy fails; Main must then start nothing and show the error
		// toast.
		shadowOf(main.getContentResolver()).registerInputStream(unreadable, new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		});
		assertNull(pick(main, unreadable));
		assertEquals("An error occured while loading the image.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editShowsThePhotoScaledToTheScreenAndFlipsRotatesMovesZoomsAndTurnsIt() throws Exception {
		// The 1280x640 source is red on its left half. The view is 320 wide, and the bitmap it
		// shows is 640 wide, half the source, so pixel (10, 10) is still red.
		Edit edit = edit(picture(1280, 640, 0, 640), "face");
		ImageView preview = edit.findViewById(R.id.facePreview);
		assertEquals(320, preview.getLayoutParams().width);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		assertTrue(Color.red(shown.getPixel(10, 10)) > 200);

		// A horizontal flip brings the blue right half to the left edge.
		click(edit, 1);
		shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		assertTrue("flipped", Color.blue(shown.getPixel(10, 10)) > 200);
		// A quarter turn swaps the sides, so the 640x320 bitmap becomes 320 wide.
		click(edit, 2);
		shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		assertEquals("rotated", 320, shown.getWidth());

		float[] m = new float[9];
		// Dragging from (10, 10) to (60, 30) moves the matrix by (50, 20).
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 30));
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 30));
		preview.getImageMatrix().getValues(m);
		assertEquals("dragged", 50, m[Matrix.MTRANS_X], 0.01);
		assertEquals(20, m[Matrix.MTRANS_Y], 0.01);

		// ACTION_POINTER_DOWN with pointer index 1 in the bits from ACTION_POINTER_INDEX_SHIFT
		// tells of the second finger landing.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The fingers start 100 apart; moving the second to x 300 makes them 200 apart, so the
		// scale becomes 2.
		preview.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
		preview.getImageMatrix().getValues(m);
		assertEquals("zoomed", 2, m[Matrix.MSCALE_X], 0.01);
		// The vector between the fingers turns from (200, 0) to (0, 100), a quarter turn, and its
		// length is again the 100 it had at pointer down. Cos 90° gives MSCALE_X 0 and sin gives
		// |MSKEW_X| 1; the sign is left unchecked.
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 200));
		preview.getImageMatrix().getValues(m);
		assertEquals("turned a quarter", 0, m[Matrix.MSCALE_X], 0.01);
		assertEquals(1, Math.abs(m[Matrix.MSKEW_X]), 0.01);

		((EditableImageView) preview).setTouchable(false);
		// With touch disabled the same drag must leave the matrix exactly as the turn left it.
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 30));
		float[] still = new float[9];
		preview.getImageMatrix().getValues(still);
		assertArrayEquals("not touchable", m, still, 0.01f);
	}

	@Test
	public void editOfAFileThatIsNoImageFlipsRotatesAndIsLeftWithoutACrash() throws Exception {
		// Three bytes that decode to no bitmap; the test passes if flip, rotate and pause throw
		// nothing.
		File junk = File.createTempFile("junk", ".jpg");
		Files.write(junk.toPath(), new byte[] { 1, 2, 3 });
		ActivityController<Edit> edit = Robolectric.buildActivity(Edit.class,
				new Intent().putExtra("path", junk.getPath()).putExtra("type", "face")).setup();
		click(edit.get(), 1);
		click(edit.get(), 2);
		edit.pause();
	}

	@Test
	public void confirmedCarrotSavesTheMiddleStripAsJpegAndReturnsToCustomCarrot() throws Exception {
		// The source is 320x320 with a red band at x below 80; confirming (button 3) must write
		// exactly one file, so the carrots directory starts empty here.
		Edit edit = edit(picture(320, 320, 0, 80), "carrot");
		click(edit, 3);
		File[] saved = AppUtils.getInstance().getCarrotsDir(edit).listFiles();
		assertEquals(1, saved.length);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap strip = BitmapFactory.decodeFile(saved[0].getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(400, strip.getWidth());
		assertEquals(1800, strip.getHeight());
		// Blue at (5, 900) shows that the strip comes from the middle of the picture and not from
		// its red left edge.
		assertTrue("middle strip only", Color.blue(strip.getPixel(5, 900)) > 200);
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(CustomCarrot.class.getName(), next.getComponent().getClassName());
		// Masking checks only the CLEAR_TOP bit, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** Confirms the face in Edit and runs the face detection to its end. */
	static Intent detect(File photo) {
		Edit edit = edit(photo, "face");
		// Running AsyncTask work inline must be set before the click; idling then delivers the
		// results posted to the main looper, so detection has finished before the checks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(edit, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, FaceLandmarks.bitmap.getWidth());
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(Features.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void faceDetectionFindsTheLandmarksOfAFrontalFace() throws Exception {
		File photo = File.createTempFile("face", ".jpg");
		// The resource is copied to a file because Edit takes a path.
		try (InputStream in = getClass().getResourceAsStream("/com/elranor/face.jpg")) {
			Files.copy(in, photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		detect(photo);
		// No toast means detection succeeded; a failed detection shows the toast checked in the
		// next test.
		assertNull(ShadowToast.getTextOfLatestToast());
		// face.jpg: matplotlib's sample grace_hopper.jpg, cropped to the face. The eyes are found at
		// about (123, 121) and (227, 120), the mouth at y 260; the defaults are (106, 106), (213, 106), 213.
		assertEquals(123, FaceLandmarks.leftEye.x, 8);
		assertEquals(121, FaceLandmarks.leftEye.y, 8);
		assertEquals(227, FaceLandmarks.rightEye.x, 8);
		assertEquals(260, FaceLandmarks.mouth.y, 10);
		assertEquals(FaceLandmarks.leftEye.y, FaceLandmarks.leftCheek.y);
		// With the eyes at y 121 and the mouth at y 260, the chin lands at 260 + 139 / 2 = 329, by
		// integer division.
		assertEquals(FaceLandmarks.mouth.y + (FaceLandmarks.mouth.y - FaceLandmarks.leftEye.y) / 2, FaceLandmarks.chin.y);
	}

	@Test
	public void faceDetectionWithoutAFaceUsesTheDefaultLandmarksAndSaysSo() throws Exception {
		// redFrom equal to redTo gives an all-blue picture with no face in it.
		detect(picture(320, 320, 0, 0));
		assertEquals("Could not find the face. Frontal shots with good lighting work the best.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(new Point(106, 106), FaceLandmarks.leftEye);
		assertEquals(new Point(160, 256), FaceLandmarks.chin);
	}

	@Test
	public void featuresShowsDraggableMarkersAndExportsThemToRender() {
		// Every landmark is set before Features is built, because it reads them during setup.
		FaceLandmarks.bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		FaceLandmarks.bitmap.eraseColor(Color.DKGRAY);
		FaceLandmarks.leftEye = new Point(100, 110);
		FaceLandmarks.rightEye = new Point(220, 110);
		FaceLandmarks.mouth = new Point(160, 220);
		FaceLandmarks.chin = new Point(160, 300);
		FaceLandmarks.leftCheek = new Point(60, 110);
		FaceLandmarks.rightCheek = new Point(260, 110);
		Features features = Robolectric.buildActivity(Features.class).setup().get();
		// The container's first child is the face view, drawn into a 320x320 bitmap: background
		// dark grey at (10, 10) and white markers at the landmark points.
		View face = ((ViewGroup) features.findViewById(R.id.container)).getChildAt(0);
		Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		face.draw(new Canvas(screen));
		assertEquals(Color.DKGRAY, screen.getPixel(10, 10));
		for (Point marker : new Point[] { FaceLandmarks.leftCheek, FaceLandmarks.rightEye, FaceLandmarks.chin }) {
			assertEquals(Color.WHITE, screen.getPixel(marker.x, marker.y));
		}

		// The left cheek marker is dragged from (60, 110) to (40, 120). A touch at (150, 220), 10
		// px from the mouth, then grabs the mouth marker and moves it to (200, 240).
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 110));
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 120));
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 120));
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 220));
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 240));
		face.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 240));

		click(features, 1);
		Intent render = shadowOf(features).getNextStartedActivity();
		assertEquals(Render.class.getName(), render.getComponent().getClassName());
		assertTrue(render.getBooleanExtra("day", false));
		DetectedRegion[] regions = FaceLandmarks.faceRegions;
		assertEquals("LEFT EAR", regions[0].name);
		// Points map to -1..1 by 2 * v / 320 - 1, so x 40 gives -0.75.
		assertEquals(2 * 40 / 320f - 1, regions[0].x, 0.001);
		assertEquals("MOUTH", regions[5].name);
		// The mouth's x is the midpoint of the ears, (40 + 260) / 2 = 150, not the dragged 200,
		// while its y keeps the dragged 240, which gives 0.5.
		assertEquals("mouth centred between the ears", 2 * 150 / 320f - 1, regions[5].x, 0.001);
		assertEquals(2 * 240 / 320f - 1, regions[5].y, 0.001);
		assertEquals(2 * 110 / 320f - 1, regions[4].y, 0.001);

		// Button 1 opened Render with "day" true; button 2 must send false.
		click(features, 2);
		assertTrue(!shadowOf(features).getNextStartedActivity().getBooleanExtra("day", true));
	}
}
