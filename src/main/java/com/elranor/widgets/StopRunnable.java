/*
 * HoldTask posts this to run stop on the UI thread.
 */
package com.elranor.widgets;

class StopRunnable implements Runnable {
	final HoldTask holdTask;

	StopRunnable(HoldTask task) {
		this.holdTask = task;
	}

	public void run() {
		holdTask.holdbutton.stop();
	}

}
