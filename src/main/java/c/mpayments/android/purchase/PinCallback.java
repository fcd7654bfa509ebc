/*
 * Reacts to the outcome of an operation that obtains a PIN, by starting the next operation on the
 * shared MobilePaymentService controller. Success moves on to PIN confirmation; failure shows a
 * retry prompt; cancel shows a cancellation notice. Both failure and cancel route the dismissal of
 * their message to completionCallback, and each new operation becomes the controller's current one
 * before it runs.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.dialog.ConfirmPinOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class PinCallback implements OperationCallback{
    /**
     * Set once in the constructor; provides the session, context reference and callbacks.
     */
    final MobilePaymentService controller;

    PinCallback(MobilePaymentService controller){
        this.controller = controller;
    }

    /**
     * Once the PIN is obtained, ConfirmPinOperation runs next and reports to
     * controller.confirmCallback.
     */
    @Override
    public void onSuccess() {
        Logger.debug("Succesfuly got the PIN.", "CentiliPaymentService");
        ConfirmPinOperation pinConfirmOperation = new ConfirmPinOperation(controller.confirmCallback,
                controller.session);
        // Both the PIN step and its confirmation receive controller.session, the state they share.
        controller.setCurrentOperation(pinConfirmOperation);
        pinConfirmOperation.run();
    }

    /**
     * Shows the retry error, noting nothing was charged, as the current operation.
     */
    @Override
    public void onFailure() {

        MessageOperation errorMessage = new MessageOperation(controller.completionCallback, controller.session);
        errorMessage.setTitle(Resources.getString(
                controller.contextRef.get(), "purchase_unsuccessfull"));
        // The message is please_try_again, a newline, then nothing_charged_note.
        errorMessage.setMessage(Resources.getString(
                controller.contextRef.get(), "please_try_again")+"\n"+Resources.getString(
                controller.contextRef.get(), "nothing_charged_note"));
        controller.setCurrentOperation(errorMessage);
        errorMessage.run();
    }

    /**
     * Cancel shows only the nothing-charged note under the cancelled title. Dismissal goes to
     * completionCallback, not finishCallback.
     */
    @Override
    public void onCancel() {
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.completionCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(
                controller.contextRef.get(), "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
