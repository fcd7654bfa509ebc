/*
 * Shows the upgrade popup menu anchored to the given view; UpgradeMenuItemListener reaches Main
 * back through this runnable's mainActivity field.
 */
package com.elranor.app;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

class UpgradePopupRunnable implements Runnable {
	final Main mainActivity;
	final View v;
	
	UpgradePopupRunnable(Main mainActivity, View v){
		this.mainActivity = mainActivity;
		this.v = v;
	}
	
	@Override
	public void run() {
		// Anchored to v, so the menu appears next to the view that triggered it.
		PopupMenu popup = new PopupMenu(mainActivity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_upgrade, popup.getMenu()); 
        popup.setOnMenuItemClickListener(new UpgradeMenuItemListener(this));
        popup.show();
	}
}
