/*
 * Handles the upgrade popup's choices by calling Main's payment or paid-update method; every item,
 * matched or not, reports the click as handled.
 */
package com.elranor.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

class UpgradeMenuItemListener implements PopupMenu.OnMenuItemClickListener{
	final UpgradePopupRunnable runner;
	
	UpgradeMenuItemListener(UpgradePopupRunnable runner){
		this.runner = runner;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.upgrade_paypal:
            	runner.mainActivity.startPayment();
                return true;
            case R.id.upgrade_sms:
            	runner.mainActivity.onUpdateToPaid();
                return true;
        }
        
        // Because true is returned for unmatched ids too, such clicks are consumed without any
        // effect.
        return true;
    }
}
