/*
 * Handles 'back' on the product dialog: it first clears owner.dialogShown, then reports the cancel
 * through the owner's callback, so that callback already sees the flag cleared.
 */
package c.mpayments.android.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final ChooseProductOperation owner;
	
	DialogCancelListener(ChooseProductOperation owner) {
		this.owner = owner;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled dialog (by pressing 'back').");
        owner.dialogShown = false;
        owner.getCallback().onCancel();
    }
}
