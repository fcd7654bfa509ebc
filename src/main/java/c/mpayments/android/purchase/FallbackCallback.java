/*
 * Handles the three outcomes of an operation by starting the next one on the shared
 * MobilePaymentService controller: success runs payment initialization again, failure shows a
 * retry prompt and cancel shows a cancellation notice. Each handler makes its new operation the
 * controller's current one before running it, so a later cancel can reach it.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.flow.PaymentInitOperation;
import c.mpayments.android.util.Resources;

class FallbackCallback implements OperationCallback{
    /**
     * Set once in the constructor; supplies the session, context reference and follow-on callbacks
     * for every handler.
     */
    final MobilePaymentService controller;

    FallbackCallback(MobilePaymentService controller){
        this.controller = controller;
    }

    /**
     * Starts a new PaymentInitOperation that reports to flowDispatchCallback, the same continuation
     * as PaymentInitCallback2.onSuccess.
     */
    @Override
    public void onSuccess() {
        PaymentInitOperation paymentInitOperation = new PaymentInitOperation(controller.flowDispatchCallback,
                controller.session);
        // Registering before run lets a cancel handler that reads the current operation destroy
        // this one.
        controller.setCurrentOperation(paymentInitOperation);
        paymentInitOperation.run();
    }

    /**
     * Shows a retry prompt noting nothing was charged, as the current operation.
     */
    @Override
    public void onFailure() {
        MessageOperation errorMessage = new MessageOperation(controller.completionCallback, controller.session);
        errorMessage.setTitle(Resources.getString(
                controller.contextRef.get(), "purchase_unsuccessfull"));
        errorMessage.setMessage(Resources.getString(
                controller.contextRef.get(), "please_try_again")+"\n"+Resources.getString(
                controller.contextRef.get(), "nothing_charged_note"));
        controller.setCurrentOperation(errorMessage);
        errorMessage.run();
    }

    /**
     * Cancel shows only the nothing-charged note under the cancelled title. Dismissal goes to
     * completionCallback.
     */
    @Override
    public void onCancel() {
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.completionCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(
                controller.contextRef.get(), "purchase_canceled"));
        // Omits purchase_has_been_canceled, which several other cancel notices put before this
        // note.
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
