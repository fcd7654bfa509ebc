/*
 * Runnable that starts the update download through UpdateChecker for the Main activity; it holds
 * no other state.
 */
package com.elranor.app;

import com.elranor.support.UpdateChecker;

class MainSetupRunnable implements Runnable {
	final Main mainActivity;
	
	MainSetupRunnable(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void run() {
		UpdateChecker.startDownload(mainActivity);
	}

}
