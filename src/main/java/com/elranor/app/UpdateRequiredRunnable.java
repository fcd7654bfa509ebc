/*
 * Can run from any thread; it posts the update-required toast to Main's UI thread.
 */
package com.elranor.app;

class UpdateRequiredRunnable implements Runnable {
	final Main mainActivity;
	
	UpdateRequiredRunnable(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void run() {
		mainActivity.runOnUiThread(new UpdateRequiredToastRunnable(this));
	}
}
