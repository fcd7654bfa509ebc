/*
 * Tests recording the voice by holding Render's record button. A fake microphone feeds a 440 Hz
 * tone at real-time pace, and on release the recording should become a looping MP3, which the
 * first test decodes with the host's ffmpeg to check its length. The other tests cover a hold
 * until the button fills by itself, an encoder that cannot write its file, a player that cannot
 * open the MP3, and a press too short. In those failure cases the earlier sound, R.raw.fast, keeps
 * playing. setUp sets static face data before building Render and opens the voice control.
 */
package com.elranor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.elranor.app.R;
import com.elranor.app.Render;
import com.elranor.face.DetectedRegion;
import com.elranor.support.FaceLandmarks;
import com.elranor.widgets.ProgressHoldButton;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/**
	 * The latest MediaPlayer created, recorded by the create listener.
	 */
	MediaPlayer played;
	Activity render;
	ProgressHoldButton button;
	/**
	 * Samples the fake microphone has returned in total.
	 */
	int delivered;
	/**
	 * nanoTime of the release, 0 while holding. It is written by the test thread and read by the
	 * thread reading the microphone.
	 */
	volatile long released;

	@Before
	public void setUp() {
		// The microphone: a 440 Hz tone at the pace of real time from the first read, read in blocks
		// of 4096 samples; the read going on at the release returns half a second late with the
		// samples captured until the release
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Time of the first read, and t, the samples produced so far.
			long start;
			int t;
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				if (start == 0) {
					start = System.nanoTime();
				}
				int n;
				try {
					// Samples due minus samples produced. Elapsed ns * 441 / 10000000 equals ns *
					// 44100 / 1e9, so 0.1 s is due 4410 samples. The loop waits until a full 4096
					// block is due or the button is released. After release, the due count is
					// frozen at the release time.
					while ((n = (int) (((released != 0 ? released : System.nanoTime()) - start) * 441 / 10000000) - t) < 4096 && released == 0) {
						Thread.sleep(10);
					}
					if (released != 0) {
						// The read in progress at release returns half a second late.
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					return 0;
				}
				// At most one block of 4096 is returned per call.
				n = Math.min(n, 4096);
				for (int i = 0; i < n; i++, t++) {
					// t keeps running across calls, so the sine stays continuous between blocks.
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100));
				}
				delivered = t;
				return n;
			}
		});
		// Every media source is faked as 2000 ms long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played = player);
		// The static bitmap and regions must be set before Render is built below.
		FaceLandmarks.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The six regions Features exports: ears, chin, eyes, mouth
		FaceLandmarks.faceRegions = new DetectedRegion[] { new DetectedRegion("ear", -.6f, 0), new DetectedRegion("ear", .6f, 0),
				new DetectedRegion("chin", 0, .7f), new DetectedRegion("eye", -.3f, -.2f), new DetectedRegion("eye", .3f, -.2f),
				new DetectedRegion("mouth", 0, .4f) };
		render = Robolectric.buildActivity(Render.class).setup().get();
		ArrayList<View> voice = new ArrayList<>();
		// The voice control is found by its content description.
		render.getWindow().getDecorView().findViewsWithText(voice, "Record your voice", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		voice.get(0).performClick();
		button = render.findViewById(R.id.soundRecordButton);
		assertEquals(1f, button.getAlpha(), 0f);
	}

	private void touch(int action) {
		// Both times are 0, and the touch is at (10, 10) with no meta state.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private void assertHidden() {
		// Runs posted work first, so the hiding has taken effect before the alphas are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, button.getAlpha(), 0f);
		assertEquals(0f, render.findViewById(R.id.soundRecordButtonDescription).getAlpha(), 0f);
	}

	@Test
	public void holdingRecordsTheVoiceAndPlaysItsMp3InALoop() throws Exception {
		long down = System.nanoTime();
		touch(MotionEvent.ACTION_DOWN);
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Set just before ACTION_UP, so the microphone stops counting at the moment the hold is
		// measured.
		released = System.nanoTime();
		double held = (released - down) / 1e9;
		touch(MotionEvent.ACTION_UP);

		SoundPlayer sound = SoundPlayer.getInstance(render);
		// -1 means the sound is not a raw resource such as R.raw.fast, but the recorded file.
		assertEquals(-1, sound.getResourceId());
		assertTrue(played.isPlaying() && played.isLooping());
		// Debian's ffmpeg decodes the MP3 to about the length held
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", sound.getFile().getPath(),
				"-f", "s16le", "-ac", "1", "-ar", "44100", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		long bytes = 0;
		try (InputStream in = ffmpeg.getInputStream()) {
			for (int n; (n = in.read(new byte[65536])) > 0; ) bytes += n;
		}
		assertEquals(0, ffmpeg.waitFor());
		// Bytes / 2 samples / 44100 gives seconds. A hold of 2.4 s gives about 211680 bytes and
		// must match within 0.3 s.
		assertEquals(held, bytes / 2 / 44100.0, 0.3);
		// every sample the microphone delivered, the encoder's padding besides
		assertTrue(bytes / 2 > delivered);
		assertHidden();
	}

	@Test
	public void aHoldTillTheButtonIsFullStopsAndPlaysTheRecording() throws Exception {
		// With the loop time shortened to 1000, the loop below waits up to 30 x 200 ms for the
		// button to hide itself.
		button.setLoopTime(1000);
		touch(MotionEvent.ACTION_DOWN);
		for (int i = 0; i < 30 && button.getAlpha() > 0; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		touch(MotionEvent.ACTION_UP);

		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(-1, SoundPlayer.getInstance(render).getResourceId());
		assertHidden();
	}

	@Test
	public void aRecordingThatCannotBeEncodedKeepsTheSoundBefore() throws Exception {
		// folders where the encoder would write the MP3, named as Recorder names its files
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// Directories named with the same time format take the MP3 names for now and the next 4
		// seconds, so the encoder cannot create its file.
		Time time = new Time();
		time.setToNow();
		long now = time.toMillis(false);
		for (int s = 0; s < 5; s++) {
			time.set(now + s * 1000);
			new File(music, time.format("%Y%m%d%H%M%S") + ".mp3").mkdir();
		}
		touch(MotionEvent.ACTION_DOWN);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(MotionEvent.ACTION_UP);

		assertEquals(R.raw.fast, SoundPlayer.getInstance(render).getResourceId());
		assertTrue(played.isPlaying());
		assertHidden();
	}

	@Test
	public void aRecordingThePlayerCannotOpenPlaysNothing() throws Exception {
		// The provider gives no media info for a data source ending in .mp3 (read by reflection),
		// while other sources stay 2000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource").endsWith(".mp3") ? null : new ShadowMediaPlayer.MediaInfo(2000, 0));
		touch(MotionEvent.ACTION_DOWN);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(MotionEvent.ACTION_UP);

		assertEquals(-1, SoundPlayer.getInstance(render).getResourceId());
		// played is the latest player created, which must not be playing.
		assertFalse(played.isPlaying());
		assertHidden();
	}

	@Test
	public void aPressTooShortKeepsTheSoundBefore() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);

		assertEquals("You need to hold the button a bit longer.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.raw.fast, SoundPlayer.getInstance(render).getResourceId());
		assertTrue(played.isPlaying());
		assertHidden();
	}
}
