/*
 * Runnable posted to the record button that hides it by setting its alpha to zero.
 */
package com.elranor.audio;

class HideButtonRunnable implements Runnable {
	final RecordStopListener onStopListener;
	
	HideButtonRunnable(RecordStopListener onStopListener) {
		super();
		this.onStopListener = onStopListener;
	}
	
	public void run() {
		onStopListener.button.setAlpha(0);
	}
}
