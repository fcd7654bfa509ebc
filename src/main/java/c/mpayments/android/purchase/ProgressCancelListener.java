/*
 * Handles back on a progress dialog by tearing down the running operations and telling the user
 * the purchase was cancelled. It destroys and clears the controller's current operation and the
 * one returned by getOperation(true). It then shows a cancellation message, registered as current,
 * whose dismissal goes to finishCallback.
 */
package c.mpayments.android.purchase;

import android.content.DialogInterface;

import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Calback for the user cancel action on a waiting progress bar.
 * Handling abnormal behavior of the SDK. In this scenario the status of paymeny is unknown,
 * user may be charged!
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener{
    /**
     * Set once in the constructor; supplies the operations to tear down, the session and the
     * context reference.
     */
    final MobilePaymentService controller;

    ProgressCancelListener(MobilePaymentService controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
        // Each operation is destroyed and then cleared, so the notice below ends up as the only
        // current operation.
        if(controller.getCurrentOperation() != null) {
            controller.getCurrentOperation().destroy();
            controller.setCurrentOperation(null);
        }

        if(controller.getOperation(true) != null){
            controller.getOperation(true).destroy();
            controller.setOperation(null, true);
        }
        MessageOperation cancelMessageOperation = new MessageOperation(controller.finishCallback, controller.session);
        cancelMessageOperation.setTitle(Resources.getString(controller.contextRef.get(), "purchase_canceled"));
        // Unlike the other cancel notices, the second line is phone_bill_maybe_charged rather than
        // the nothing-charged note.
        cancelMessageOperation.setMessage(Resources.getString(controller.contextRef.get(), "purchase_has_been_canceled")+"\n"+Resources.getString(controller.contextRef.get(), "phone_bill_maybe_charged"));
        controller.setCurrentOperation(cancelMessageOperation);
        cancelMessageOperation.run();
    }
}
