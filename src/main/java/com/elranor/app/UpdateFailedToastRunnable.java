/*
 * Shows a short toast saying the update failed; UpdateFailedRunnable posts it to the UI thread.
 */
package com.elranor.app;

import android.widget.Toast;

class UpdateFailedToastRunnable implements Runnable {
	final UpdateFailedRunnable source;
	
	UpdateFailedToastRunnable(UpdateFailedRunnable source){
		this.source = source;
	}
	
	@Override
	public void run() {
		Toast.makeText(source.mainActivity, "Update failed. Check your internet connection.", Toast.LENGTH_SHORT).show();
	}
}
