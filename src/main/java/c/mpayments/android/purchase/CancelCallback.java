/*
 * Handles a cancel operation that ends in success for an OfflinePaymentService. It releases the
 * session, stops any live operations, builds the purchase result and passes it to the listener's
 * onPurchaseCanceled. The failure and cancel paths only log, because this callback expects to
 * finish with success.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.util.Logger;

class CancelCallback implements c.mpayments.android.operation.OperationCallback {
    final OfflinePaymentService service;

    @Override
    public void onSuccess() {
        c.mpayments.android.PurchaseResult purchaseresult;
        // The session is released only while some operation is still set; with both fields null,
        // the result is still built and reported.
        if(service.currentOperation != null || service.additionalOperation != null) {
            service.session.release();
            if(service.currentOperation != null) {
                Logger.log("Destroying current operation...");
                service.currentOperation.stop();
            }
            if(service.additionalOperation != null) {
                Logger.log("Destroying additional operation...");
                service.additionalOperation.stop();
            }
        }
        purchaseresult = service.buildResult();
        if (service.listenerRef.get() != null) {
            ((PurchaseListener) service.listenerRef.get()).onPurchaseCanceled(purchaseresult);
        }
    }

    @Override
    public void onFailure() {
        Logger.log("Reached impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.log("Reached impossible state.");
    }

    CancelCallback(OfflinePaymentService svc) {
        service = svc;
    }
}
