/*
 * Reacts to the user's product choice. On success it shows a cancellable progress dialog and then
 * starts either the payment confirmation dialog or product confirmation directly, depending on the
 * purchase request. On cancel it reports the transaction info to the purchase listener held by
 * callbackRef.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.common.ConfirmOperation;
import c.mpayments.android.operation.flow.ProductConfirmOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Callbacks of the product choosing operation.
 */
class ProductChoiceCallback2 implements OperationCallback{
    final MobilePaymentService controller;

    ProductChoiceCallback2(MobilePaymentService controller){
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        Logger.debug("Product chosen and payment confirmed.");

        // The progress text is processing_please_wait, a newline, then processing1.
        String progressMessage = Resources.getString(controller.contextRef.get(),
                "processing_please_wait")+"\n"+Resources.getString(controller.contextRef.get(), "processing1");
        // The cancel listener is attached before show so that pressing back on the dialog already
        // reaches it.
        controller.session.getProgressDialog().setOnCancelListener(controller.cancelListener);
        controller.session.setProgressMessage(progressMessage);
        controller.session.setProgressCancelable(true);
        controller.session.getProgressDialog().show();

        // When confirmation is required, ConfirmOperation reports to productConfirmCallback;
        // otherwise ProductConfirmOperation starts at once and reports to paymentInitCallback.
        if(controller.session.getPurchaseRequest().isPaymentConfirmationRequired()) {
            //payment confirmation
            ConfirmOperation confirmPurchase = new ConfirmOperation(controller.productConfirmCallback, controller.session);
            controller.setCurrentOperation(confirmPurchase);
            confirmPurchase.run();
        } else {
            //product confirmation
            ProductConfirmOperation productConfirmOperation = new ProductConfirmOperation(controller.paymentInitCallback,
                    controller.session);
            controller.setCurrentOperation(productConfirmOperation);
            productConfirmOperation.run();
        }
    }

    @Override
    public void onFailure() {
        Logger.debug("Impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.debug("Product choosing operation CANCELED.");

        //call back abort code

        PurchaseResult abortResult = controller.getTransactionInfo();
        // callbackRef may hold null, in which case the cancel is not reported to anyone.
        if(controller.callbackRef.get() != null){
            controller.callbackRef.get().onPurchaseCanceled(abortResult);
        }

    }
}
