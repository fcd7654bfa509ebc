/*
 * Reacts to the user backing out of the progress dialog in an OfflinePaymentService. It stops the
 * current operation and the one selectOperation(true) returns, then clears each reference.
 */
package c.mpayments.android.purchase;

import android.content.DialogInterface;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.util.Logger;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final OfflinePaymentService service;

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        Logger.log("User canceled payment by pressing 'back' on the progress dialog.");
        if (service.getCurrentOperation() != null) {
            service.getCurrentOperation().stop();
            service.setCurrentOperation(null);
        }
        // The second slot follows the same pattern: stop it, then clear it through setOperation
        // with true.
        if (service.selectOperation(true) != null) {
            Operation op = service.selectOperation(true);
            op.stop();
            service.setOperation(null, true);
        }
    }

    DialogCancelListener(OfflinePaymentService svc) {
        service = svc;
    }
}
