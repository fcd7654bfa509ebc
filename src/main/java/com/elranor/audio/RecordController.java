/*
 * Single shared controller that shows and arms the hold-to-record button. bind attaches a new
 * start listener and stop listener to the button and makes the button and its description visible;
 * the stop listener later hides them, so opacity doubles as the "shown" flag.
 */
package com.elranor.audio;

import android.app.Activity;
import android.widget.TextView;

import com.elranor.app.R;
import com.elranor.widgets.ProgressHoldButton;

public class RecordController {

    /**
     * Set by RecordStartListener and cleared by RecordStopListener; while true, bind does nothing.
     */
    boolean recording = false;

	private static RecordController instance = new RecordController();
	
	Recorder recorder;
	
	private RecordController() {}
	
	public static RecordController getInstance() {
		return instance;
	}
	
	public void bind(final Activity activity) {

		final ProgressHoldButton soundRecordButton = (ProgressHoldButton)activity.findViewById(R.id.soundRecordButton);
		final TextView soundRecordDescription = (TextView)activity.findViewById(R.id.soundRecordButtonDescription);
		
		// An alpha above one half means the button is already shown and armed, so rebinding is
		// skipped; the hide runnables set it back to zero.
		if(recording || soundRecordButton.getAlpha() > 0.5) {
			return;
		}
		
		soundRecordButton.setPercentage(0f);
		soundRecordButton.setOnStartListener(new RecordStartListener(this, activity));
		soundRecordButton.setOnStopListener(new RecordStopListener(this, activity, soundRecordButton, soundRecordDescription));
		
		soundRecordButton.setAlpha(1);
		soundRecordDescription.setAlpha(1);
	
	}
	
}
