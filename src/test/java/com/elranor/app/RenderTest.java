/*
 * Tests Render's GL scene, buttons and music without a GL context. The renderer is read from
 * Render's surface view by reflection, its callbacks are called directly, and its private fields
 * are read to check state. detectedFace fills FaceLandmarks as detection would and answers every
 * media query with a 1000 ms duration. openRender then goes through Features to start Render for
 * day or night. Button handlers take effect on the next drawn frame, which rebuilds the vertex
 * data in FaceLandmarks that the tests read.
 */
package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.elranor.audio.SoundPlayer;
import com.elranor.support.AppUtils;
import com.elranor.support.FaceLandmarks;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	private ActivityController<Render> controller;
	private Render render;
	private GLSurfaceView.Renderer renderer;

	/** A face as FaceDetectorTask leaves it, with the mouth right of the middle. */
	@Before
	public void setUp() {
		detectedFace();
	}

	static void detectedFace() {
		// MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay, so
		// the music player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// 400x400 matches the surface size passed to onSurfaceChanged, so landmark pixels and GL
		// space share one scale.
		FaceLandmarks.bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		FaceLandmarks.leftEye = new Point(170, 150);
		FaceLandmarks.rightEye = new Point(310, 150);
		// The mouth at x 240 is right of the middle, 200; 2 * 240 / 400 - 1 = 0.2, the carrot
		// tip's x checked in the first test.
		FaceLandmarks.mouth = new Point(240, 280);
		FaceLandmarks.chin = new Point(240, 350);
		FaceLandmarks.leftCheek = new Point(120, 150);
		FaceLandmarks.rightCheek = new Point(360, 150);
	}

	/** Opens Render from Features as the user would and starts its GL host. */
	static ActivityController<Render> openRender(boolean day) {
		Features features = Robolectric.buildActivity(Features.class).setup().get();
		// Idling lets Features finish its posted work before a confirm handler is called.
		shadowOf(Looper.getMainLooper()).idle();
		if (day) {
			features.onConfirmDay(null);
		} else {
			features.onConfirmNight(null);
		}
		ActivityController<Render> controller = Robolectric.buildActivity(Render.class,
				shadowOf(features).getNextStartedActivity()).setup();
		GLSurfaceView.Renderer renderer = rendererOf(controller.get());
		// The callbacks run in GLSurfaceView's order, created then changed then a frame, so the
		// first frame builds the face and carrot vertices.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 400, 400);
		renderer.onDrawFrame(null);
		return controller;
	}

	static GLSurfaceView.Renderer rendererOf(Render render) {
		return ReflectionHelpers.getField(render.surfaceView, "renderer");
	}

	private void open(boolean day) {
		controller = openRender(day);
		render = controller.get();
		renderer = rendererOf(render);
	}

	private int rendererInt(String field) {
		return (Integer) ReflectionHelpers.getField(renderer, field);
	}

	@Test
	public void framesDrawTheFaceFromTheFeaturesAndTheCarrotAtTheMouth() {
		open(false);

		assertFalse((Boolean) ReflectionHelpers.getField(renderer, "colorMode"));
		// The face mesh has 3456 vertices.
		assertEquals(24 * 24 * 6, FaceLandmarks.candideVertexCount);
		assertTrue(FaceLandmarks.carrotVertexCount > 0);
		// The carrot's tip is at the mouth; the nodding rotation leaves x alone.
		assertEquals(0.2f, FaceLandmarks.carrotVertices[0], 1e-4f);
		// Two texture coordinates per vertex, each inside [0, 1].
		for (int i = 0; i < FaceLandmarks.candideVertexCount * 2; i++) {
			assertTrue(FaceLandmarks.candideTexCoords[i] >= 0 && FaceLandmarks.candideTexCoords[i] <= 1);
		}
	}

	@Test
	public void carrotStyleCyclesTexturesAndOwnCarrotsNeedTheFullVersion() {
		open(true);

		render.onCarrotStyle(null);
		renderer.onDrawFrame(null);
		// After one style tap and a frame, textureIndex is 1.
		assertEquals(1, rendererInt("textureIndex"));

		render.onOwnCarrotStyle(null);
		// Without the full version, own carrots show the Upgrade dialog and the renderer does not
		// switch to files.
		assertEquals("Upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse((Boolean) ReflectionHelpers.getField(renderer, "useFiles"));
	}

	@Test
	public void ownCarrotStyleUsesTheCustomPicturesInTheFullVersion() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// commit() stores the flag before Render is opened; the two 400x1800 JPEGs have the size
		// Edit saves carrot strips in.
		activity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).edit().putBoolean("full_version", true).commit();
		for (String name : new String[] { "1.jpg", "2.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(AppUtils.getInstance().getCarrotsDir(activity), name))) {
				Bitmap.createBitmap(400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		open(true);

		render.onOwnCarrotStyle(null);
		renderer.onDrawFrame(null);

		assertTrue((Boolean) ReflectionHelpers.getField(renderer, "useFiles"));
		assertEquals(1, rendererInt("fileIndex"));
	}

	@Test
	public void sizeSpeedAndLightChangeTheScene() {
		open(true);
		int carrot = FaceLandmarks.carrotVertexCount;

		// Three size taps each enlarge the carrot's vertex count, and the fourth makes it smaller
		// again, so the size cycles.
		for (int tap = 1; tap <= 3; tap++) {
			render.onSize(null);
			renderer.onDrawFrame(null);
			assertTrue(FaceLandmarks.carrotVertexCount > carrot);
			carrot = FaceLandmarks.carrotVertexCount;
		}
		render.onSize(null);
		renderer.onDrawFrame(null);
		assertTrue(FaceLandmarks.carrotVertexCount < carrot);

		// Playback starts on R.raw.fast; one tap gives fastest and the next gives slow.
		render.onSpeed(null);
		assertEquals(R.raw.fastest, SoundPlayer.getInstance(render).getResourceId());
		render.onSpeed(null);
		assertEquals(R.raw.slow, SoundPlayer.getInstance(render).getResourceId());

		render.onLight(null);
		// One light tap leaves lightLevelIndex at 2.
		assertEquals(2, rendererInt("lightLevelIndex"));
	}

	@Test
	public void musicPlaysFastAndPausesWithTheScreen() {
		open(true);
		SoundPlayer sound = SoundPlayer.getInstance(render);
		// The private MediaPlayer is read so its playing state can be checked directly.
		MediaPlayer player = ReflectionHelpers.getField(sound, "player");

		assertEquals(R.raw.fast, sound.getResourceId());
		assertTrue(player.isPlaying());
		// Pausing the activity pauses the music and resuming restarts it.
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
	}
}
