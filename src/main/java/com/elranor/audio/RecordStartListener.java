/*
 * Start handler for the hold button: it silences current playback, then creates a Recorder for
 * this press and starts it.
 */
package com.elranor.audio;

import android.app.Activity;

import com.elranor.widgets.OnStartListener;

class RecordStartListener extends OnStartListener {
	final RecordController owner;
	final Activity activity;
	
	RecordStartListener(RecordController owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
		SoundPlayer.getInstance(activity).stop();
		owner.recording = true;
		// A new Recorder is made for each press; the stop listener releases it.
		owner.recorder = new Recorder(activity);
		owner.recorder.toggleRecording();
	}
	
}
