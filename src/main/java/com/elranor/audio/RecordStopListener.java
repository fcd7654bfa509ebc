package com.elranor.audio;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.elranor.widgets.OnStopListener;
import com.elranor.widgets.ProgressHoldButton;

class RecordStopListener extends OnStopListener {
	final RecordController owner;
	final Activity activity;
	final ProgressHoldButton button;
	final TextView description;

	RecordStopListener(RecordController owner, Activity activity, ProgressHoldButton button, TextView description) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.button = button;
		this.description = description;
	}

	@Override
	public void onStop(float progress) {
		// This must run first. It stops capture and encodes, which sets the output path read
		// below.
		owner.recorder.toggleRecording();
		
		// A progress of zero means the press was too short; an empty output path means the encode
		// failed. In either case the previous sound is replayed instead of the new recording.
		if(progress > 0 && !owner.recorder.getOutputPath().isEmpty()) {
			SoundPlayer.getInstance(activity).playFile(activity, owner.recorder.getOutputPath());
		}
		else {
			Toast.makeText(activity, "You need to hold the button a bit longer.", Toast.LENGTH_SHORT).show();
			SoundPlayer.getInstance(activity).replay(activity);
		}
		
		// The recorder is released here, so it cannot be reused. The next start makes a new one.
		owner.recorder.release();
		owner.recording = false;
		// Posted to the views so the hiding runs on the UI thread.
		button.post(new HideButtonRunnable(this));
		description.post(new HideDescriptionRunnable(this));
	}
		
}
