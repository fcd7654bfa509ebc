package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.dialog.ConfirmPinOperation;
import c.mpayments.android.operation.dialog.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Callbacks of the PIN entry step.
 */
class PinCallback implements OperationCallback{
    final CentiliPaymentService controller;

    PinCallback(CentiliPaymentService controller){
        this.controller = controller;
    }

    /**
     * Once the PIN is obtained, ConfirmPinOperation runs next and reports to
     * controller.pinListener.
     */
    @Override
    public void onCompleted() {
        Logger.debug("Succesfuly got the PIN.", "CentiliPaymentService");
        ConfirmPinOperation pinConfirmOperation = new ConfirmPinOperation(controller.pinListener,
                controller.session);
        controller.setCurrentOperation(pinConfirmOperation);
        pinConfirmOperation.run();
    }

    /**
     * Builds the retry error, noting nothing was charged, and makes it the current operation.
     */
    @Override
    public void onFailed() {

        MessageOperation errorMessage = new MessageOperation(controller.messageListener, controller.session);
        errorMessage.setTitle(Resources.getString(
                (Context) controller.contextRef.get(), "purchase_unsuccessfull"));
        errorMessage.setMessage(Resources.getString(
                (Context) controller.contextRef.get(), "please_try_again")+"\n"+Resources.getString(
                (Context) controller.contextRef.get(), "nothing_charged_note"));
        controller.setCurrentOperation(errorMessage);
    }

    /**
     * Cancel shows only the nothing-charged note under the cancelled title. Dismissal goes to
     * messageListener, not cancelMessageListener.
     */
    @Override
    public void onCanceled() {
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.messageListener, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(
                (Context) controller.contextRef.get(), "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString((Context) controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
