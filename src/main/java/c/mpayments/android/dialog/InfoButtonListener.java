/*
 * On an 'Info' click, builds the owner's info dialog, stores it only as a weak reference in
 * owner.dialogRef, and shows it at once.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.view.View;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class InfoButtonListener implements View.OnClickListener {

	final ChooseProductOperation owner;
	
	InfoButtonListener(ChooseProductOperation owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View v) {
        Logger.debug("User pressed 'Info' button.");
        owner.dialogRef = new WeakReference<Dialog>(owner.createInfoDialog());
        owner.dialogRef.get().show();
    }
}
