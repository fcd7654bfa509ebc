/*
 * Cancels in-flight purchase work when the user backs out of the progress dialog: the service's
 * current operation and then its additional (SMS) operation are each cancelled if set.
 */
package c.mpayments.android.purchase;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final SubscriptionService service;

    CancelDialogListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        Logger
                .debug("User canceled payment by pressing 'back' on the progress dialog.");
        // Both slots are checked on their own because the SMS send runs beside the status check,
        // and either slot may be null.
        if (this.service.getCurrentOperation() != null) {
            this.service.getCurrentOperation().cancel();
        }
        if (this.service.getOperation(true) != null) {
            this.service.getOperation(true).cancel();
        }
    }
}
