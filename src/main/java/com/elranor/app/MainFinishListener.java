/*
 * Dialog button listener that closes the Main activity whichever button was pressed, since which
 * is ignored.
 */
package com.elranor.app;

import android.content.DialogInterface;

class MainFinishListener implements DialogInterface.OnClickListener {
	final Main mainActivity;
	
	MainFinishListener(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.finish();
	}
}
