package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.dialog.MessageOperation;
import c.mpayments.android.operation.flow.PaymentInitOperation;
import c.mpayments.android.util.Resources;

/**
 * Callbacks of the fallback step. Success restarts payment initialization.
 */
class FallbackCallback implements OperationCallback{
    final CentiliPaymentService controller;

    FallbackCallback(CentiliPaymentService controller){
        this.controller = controller;
    }

    /**
     * Starts a new PaymentInitOperation that reports to paymentInitListener, the same continuation
     * as PaymentInitCallback2.onCompleted.
     */
    @Override
    public void onCompleted() {
        PaymentInitOperation paymentInitOperation = new PaymentInitOperation(controller.paymentInitListener,
                controller.session);
        controller.setCurrentOperation(paymentInitOperation);
        paymentInitOperation.run();
    }

    /**
     * Builds a retry prompt noting nothing was charged and registers it as the current operation.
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
     * messageListener.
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
