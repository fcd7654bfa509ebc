/*
 * Can run from any thread; it posts the update-failed toast to Main's UI thread.
 */
package com.elranor.app;

class UpdateFailedRunnable implements Runnable {
	final Main mainActivity;
	
	UpdateFailedRunnable(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void run() {
		mainActivity.runOnUiThread(new UpdateFailedToastRunnable(this));
	}
}
