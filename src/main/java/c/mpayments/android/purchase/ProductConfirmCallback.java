package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.flow.ProductConfirmOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Handling the callbacks received when the client confirms the product (the product confirmation
 * dialog).
 */
class ProductConfirmCallback implements OperationCallback{
    final MobilePaymentService controller;

    ProductConfirmCallback(MobilePaymentService controller){
        this.controller = controller;
    }

    /**
     * After the user confirms, ProductConfirmOperation runs and reports to paymentInitCallback.
     */
    @Override
    public void onSuccess() {
        ProductConfirmOperation productConfirmOperation = new ProductConfirmOperation(
                controller.paymentInitCallback, controller.session);
        controller.setCurrentOperation(productConfirmOperation);
        productConfirmOperation.run();
    }

    /**
     * Only logged. This step is not expected to fail.
     */
    @Override
    public void onFailure() {
        Logger.debug("Reached impossible state.");
    }

    /**
     * The cancel message states that nothing was charged, and its dismissal goes to
     * finishCallback.
     */
    @Override
    public void onCancel() {
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.finishCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(
                controller.contextRef.get(), "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
        "purchase_has_been_canceled")+"\n"+Resources.getString(controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
