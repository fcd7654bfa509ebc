/*
 * On each timer tick, posts one progress animation step, then posts a stop to the UI thread once
 * percentage reaches 100.
 */
package com.elranor.widgets;

import java.util.TimerTask;

class HoldTask extends TimerTask {

	final ProgressHoldButton holdbutton;

	HoldTask(ProgressHoldButton button) {
		this.holdbutton = button;
	}

	public void run() {
		holdbutton.postAnimationStart();
	    if (holdbutton.getPercentage() >= 100.0f) {	
		   holdbutton.post(new StopRunnable( this ));
	      }
	} 
}
