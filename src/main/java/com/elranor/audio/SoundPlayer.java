/*
 * Lazily created singleton that plays one sound at a time on the music stream, from either a raw
 * resource id or a file. It keeps the last resource id (or -1 for a file, together with its uri)
 * and the looping flag. With these, replay and resume can start the same sound again after stop
 * has released the player.
 */
package com.elranor.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class SoundPlayer {

	private static SoundPlayer instance = null;
	private int resourceId;
	private boolean looping = true;
	private MediaPlayer player = null;
	float volume;
	private File file;
    private Uri uri;

	protected SoundPlayer(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's level at creation time as a fraction: level 7 of a maximum
		// of 15 gives about 0.47.
		volume = actualVolume / maxVolume;
	}
	
	public static SoundPlayer getInstance(Context context) {
		if(instance == null) {
			instance = new SoundPlayer(context);
		}
		
		return instance;
	}
	
	public void stop() {
		if(player != null) {
			player.release();
			// Nulling the field lets pause skip the call and makes resume rebuild the player
			// through replay.
			player = null;
		}
	}
	
	public void play(Context context, int resourceId, boolean looping) {
		if(player != null) {
			// Releasing the previous player keeps only one sound playing; the field is reassigned
			// just below.
			player.release();
		}
		
		this.looping = looping;
		this.resourceId = resourceId;

        // -1 selects the uri stored by playFile, so a replay after playFile plays the same file
        // again.
        if(resourceId == -1) {
            player = MediaPlayer.create(context, this.uri);
        } else {
		    player = MediaPlayer.create(context, resourceId);
        }
		// null when the sound cannot be opened: then nothing plays
		if(player == null) {
			return;
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(true);
		player.setVolume(volume, volume);
		player.start();
	}
	
	public void playFile(Context context, String path) {
		file = new File(path);
        uri = Uri.fromFile(file);
		play(context, -1, true);
	}

	public int getResourceId() {
		return resourceId;
	}

	public void replay(Context activity) {
		play(activity, resourceId, looping);
	}

	public File getFile() {
		return file;
	}

	public void pause() {
		if(player != null) {
			player.pause();
		}
	}

	/**
	 * Starts the paused player again, or plays the last sound anew after a release.
	 */
	public void resume(Context context) {
		if(player != null) {
			player.start();
		} else {
			replay(context);
		}
	}

	public void release(Context context) {
		stop();
	}
}
