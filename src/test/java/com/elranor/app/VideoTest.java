/*
 * Tests the video made when a scene's Done is confirmed, and the Share screen that shows it. The
 * first two tests wait until Main has an executable ffmpeg in the app's bin folder, confirm Done,
 * draw frames on the renderer, and in the first test inspect the result with ffprobe run on the
 * host. The other tests build a finished video by hand with madeVideo and drive Share and Main's
 * gallery. Before each test, setUp sets up the face through RenderTest and fakes the media
 * player's duration and video size.
 */
package com.elranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.elranor.audio.SoundPlayer;
import com.elranor.preferences.AppPreferences;
import com.elranor.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * The ElraNor folder under public Pictures, where the made videos are expected.
	 */
	private File pictures;

	@Before
	public void setUp() {
		RenderTest.detectedFace();
		pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ElraNor");
		deviceMedia();
	}

	/** The device's media player knows every file as a 640x480 video of 10 s. */
	static void deviceMedia() {
		// MediaInfo(10000, 0) means a duration of 10000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The shadow's video size fields are set by reflection. 640x480 is the aspect Share's
			// layout test checks.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 1200 rounds of 100 ms, about two minutes, because installing ffmpeg and encoding
		// take real time. Unlike UpgradeTest, it idles before sleeping and does not wait again
		// after success.
		for (int i = 0; i < 1200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	private static String run(String... command) throws IOException, InterruptedException {
		// Stderr is merged into the output so ffprobe's errors appear in the assertion message.
		// All output is read before waitFor, so a full pipe cannot stall the process.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	private static void clickDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Runs what the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void doneMakesATenSecondVideoWithSoundAndOpensShare() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// ffmpeg counts as ready once this file in the app's private bin folder is executable.
		File ffmpeg = new File(main.getDir("bin", Context.MODE_PRIVATE), "ffmpeg");
		waitFor(ffmpeg::canExecute);
		Render render = RenderTest.openRender(true).get();
		GLSurfaceView.Renderer renderer = RenderTest.rendererOf(render);
		// An empty out.mp4 beside ffmpeg stands in for an earlier video, which confirming Done
		// must remove.
		File earlier = new File(ffmpeg.getParentFile(), "out.mp4");
		earlier.createNewFile();

		render.onDone(null);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse("an earlier video is cleared", earlier.exists());
		// Draws 26 frames, 0 through 25, on the renderer directly.
		for (int frame = 0; frame <= 25; frame++) {
			renderer.onDrawFrame(null);
		}
		// Render finishing is when Share has been started.
		waitFor(render::isFinishing);

		assertFalse(AppPreferences.isFirstRender(render));
		Intent share = shadowOf(render).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		// Share's path extra is the thumbnail; the video has the same file name under pictures.
		File thumb = new File(share.getStringExtra("path"));
		assertTrue(thumb.exists());
		// With default=nw=1, ffprobe prints bare lines such as codec_type=video, codec_type=audio
		// and duration=10.0xx.
		String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of",
				"default=nw=1", new File(pictures, thumb.getName()).getPath());
		assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
		// (?s) lets .* span lines, so the regex keeps only the number after duration=, which must
		// be within 0.1 s of the faked 10 s.
		assertEquals(10.0, Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1")), 0.1);
	}

	@Test
	public void aSoundFfmpegCannotReadLeavesTheSceneWithoutAVideo() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(new File(main.getDir("bin", Context.MODE_PRIVATE), "ffmpeg")::canExecute);
		Render render = RenderTest.openRender(true).get();
		GLSurfaceView.Renderer renderer = RenderTest.rendererOf(render);
		// Three bytes under an .mp3 name, played as the scene's sound, which ffmpeg cannot decode.
		File recording = File.createTempFile("recording", ".mp3");
		Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		SoundPlayer.getInstance(render).playFile(render, recording.getPath());

		render.onDone(null);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		for (int frame = 0; frame <= 25; frame++) {
			renderer.onDrawFrame(null);
		}
		// Waits until the latest dialog, the one shown while the video is made, has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("The video could not be created.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(render).getNextStartedActivity());
		// The failed video leaves Render open, with no Share started.
		assertFalse(render.isFinishing());
	}

	/**
	 * A video as Done leaves it: the video under Pictures, its thumbnail, a green JPEG, under the same
	 * name in thumbs.
	 */
	private Intent madeVideo(Context context) throws IOException {
		pictures.mkdirs();
		// The thumbnail has the video's name, .mp4 included, though it holds a JPEG.
		File thumb = new File(AppUtils.getInstance().getThumbsDir(context), "VID_1.mp4");
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "VID_1.mp4"))) {
			// One byte is enough because playback is faked by ShadowMediaPlayer.
			out.write(1);
		}
		// JPEG does not keep exact colours, so the gallery test only requires a green channel
		// above 200.
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new Intent(context, Share.class).putExtra("path", thumb.getAbsolutePath());
	}

	@Test
	public void shareLoopsTheVideoAtScreenWidthAndSendsIt() throws Exception {
		Share share = Robolectric.buildActivity(Share.class, madeVideo(RuntimeEnvironment.getApplication())).setup().get();
		VideoView video = (VideoView) share.findViewById(R.id.video);
		int width = share.getResources().getDisplayMetrics().widthPixels;

		assertEquals(new File(pictures, "VID_1.mp4").getPath(), shadowOf(video).getVideoPath());
		// Share sizes the video at screen width with the 640x480 aspect, in integer math. For
		// example, 480 wide gives 480 * 480 / 640 = 360.
		assertEquals(width * 480 / 640, video.getLayoutParams().height);
		share.onShare(null);
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(pictures, "VID_1.mp4").getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
	}

	@Test
	public void shareOpensAVideoWhoseSizeTheMediaPlayerDoesNotTell() throws Exception {
		// This listener leaves the shadow's video size fields at their defaults, overriding
		// deviceMedia for this test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { });
		Share share = Robolectric.buildActivity(Share.class, madeVideo(RuntimeEnvironment.getApplication())).setup().get();

		assertEquals(new File(pictures, "VID_1.mp4").getPath(), shadowOf((VideoView) share.findViewById(R.id.video)).getVideoPath());
	}

	@Test
	public void deleteAsksThenDeletesTheVideoAndItsThumbnail() throws Exception {
		Share share = Robolectric.buildActivity(Share.class, madeVideo(RuntimeEnvironment.getApplication())).setup().get();

		share.onDelete(null);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The negative button keeps the video, and the second onDelete asks again.
		assertTrue(share.videoFile.exists());
		share.onDelete(null);
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		assertFalse(share.videoFile.exists());
		assertFalse(share.sourceFile.exists());
		assertTrue(share.isFinishing());
	}

	@Test
	public void doneGoesBackToMain() throws Exception {
		Share share = Robolectric.buildActivity(Share.class, madeVideo(RuntimeEnvironment.getApplication())).setup().get();

		share.onDone(null);

		Intent main = shadowOf(share).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP must be among the flags.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(share.isFinishing());
	}

	@Test
	public void galleryOpensAMadeVideoInShare() throws Exception {
		// The video is made before Main is built, so the gallery finds it during setup().
		madeVideo(RuntimeEnvironment.getApplication());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView gallery = (GridView) main.findViewById(R.id.mainGallery);

		assertEquals(1, gallery.getAdapter().getCount());
		ImageView cell = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The cell's bitmap may arrive later, so the test waits until it is a BitmapDrawable whose
		// pixel (8, 8) is green.
		waitFor(() -> cell.getDrawable() instanceof BitmapDrawable
				&& Color.green(((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(8, 8)) > 200);
		gallery.performItemClick(null, 0, 0);

		Intent intent = shadowOf(main).getNextStartedActivity();
		Share share = Robolectric.buildActivity(Share.class, intent).setup().get();
		assertEquals(new File(pictures, "VID_1.mp4").getPath(),
				shadowOf((VideoView) share.findViewById(R.id.video)).getVideoPath());
	}
}
