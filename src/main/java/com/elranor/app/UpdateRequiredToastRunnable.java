/*
 * Shows a short toast saying the app must be updated before upgrading, using the Main activity
 * reached through its source runnable.
 */
package com.elranor.app;

import android.widget.Toast;

class UpdateRequiredToastRunnable implements Runnable {
	final UpdateRequiredRunnable source;
	
	UpdateRequiredToastRunnable(UpdateRequiredRunnable source){
		this.source = source;
	}
	
	@Override
	public void run() {
		Toast.makeText(source.mainActivity, "You need to update to the latest version before upgrading.", Toast.LENGTH_SHORT).show();
	}
}
