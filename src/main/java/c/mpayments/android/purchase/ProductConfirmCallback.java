package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.dialog.MessageOperation;
import c.mpayments.android.operation.flow.ProductConfirmOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Handling the callbacks received when the client confirms the product (the product confirmation
 * dialog).
 */
class ProductConfirmCallback implements OperationCallback{
    final CentiliPaymentService controller;

    ProductConfirmCallback(CentiliPaymentService controller){
        this.controller = controller;
    }

    /**
     * After the user confirms, ProductConfirmOperation runs and reports to productConfirmListener.
     */
    @Override
    public void onCompleted() {
        ProductConfirmOperation productConfirmOperation = new ProductConfirmOperation(
                controller.productConfirmListener, controller.session);
        controller.setCurrentOperation(productConfirmOperation);
        productConfirmOperation.run();
    }

    /**
     * Only logged. This step is not expected to fail.
     */
    @Override
    public void onFailed() {
        Logger.debug("Reached impossible state.");
    }

    /**
     * The cancel message states that nothing was charged, and its dismissal goes to
     * cancelMessageListener.
     */
    @Override
    public void onCanceled() {
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.cancelMessageListener, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(
                (Context) controller.contextRef.get(), "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString((Context) controller.contextRef.get(),
        "purchase_has_been_canceled")+"\n"+Resources.getString((Context) controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
