/*
 * Handles 'back' on the unsubscribe progress dialog by destroying the flow's current operation, if
 * one is set. It reports nothing to the listener itself.
 */
package c.mpayments.android.purchase;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class UnsubscribeCancelListener implements DialogInterface.OnCancelListener {

	SubscriptionFlow flow;
	
	UnsubscribeCancelListener(SubscriptionFlow flow)
	{
		this.flow = flow;
	}
	
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled unsubscribe by pressing 'back' on the progress dialog.");
        
        if (flow.getCurrentOperation() != null)
        	flow.getCurrentOperation().destroy();
    }					
}
