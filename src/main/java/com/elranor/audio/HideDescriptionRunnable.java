/*
 * Runnable posted to the description view that makes both the record button and its description
 * fully transparent, the state RecordController.bind checks before showing them again.
 */
package com.elranor.audio;

class HideDescriptionRunnable implements Runnable {
	final RecordStopListener onStopListener;
	
	HideDescriptionRunnable(RecordStopListener onStopListener) {
		super();
		this.onStopListener = onStopListener;
	}
	
	public void run() {
		onStopListener.button.setAlpha(0);
		onStopListener.description.setAlpha(0);
	}
}
