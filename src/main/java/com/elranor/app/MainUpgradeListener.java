/*
 * Dialog listener that, on any button, records in AppPreferences that the user is over 21, using
 * Main as context.
 */
package com.elranor.app;

import android.content.DialogInterface;

import com.elranor.preferences.AppPreferences;

class MainUpgradeListener implements DialogInterface.OnClickListener {
	final Main mainActivity;
	
	MainUpgradeListener(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setOver21(mainActivity, true);
	}
}
