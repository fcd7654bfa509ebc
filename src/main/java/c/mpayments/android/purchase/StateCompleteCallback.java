/*
 * Ends an OfflinePaymentService purchase as failed when a status or message step succeeds. It
 * builds the result, stops both operations, removes the purchase status's transaction id and calls
 * onPurchaseFailed.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.util.Logger;

class StateCompleteCallback implements c.mpayments.android.operation.OperationCallback {
    final OfflinePaymentService service;

    @Override
    public void onSuccess() {
        // The result is built before the operations are stopped, so it reflects the session as it
        // stood at that moment.
        final c.mpayments.android.PurchaseResult info = service.buildResult();
        if(service.getCurrentOperation() != null) {
            service.getCurrentOperation().stop();
        }
        if(service.selectOperation(true) != null) {
            service.selectOperation(true).stop();
        }
        if (service.listenerRef.get() != null) {
            // The id is removed only inside the listener check, so with no listener the id is kept
            // and nothing is reported.
            if (service.session.getPurchaseStatus() != null) {
                String transactionId = service.session.getPurchaseStatus().getTransactionId();
                if (transactionId != null) {
                    service.removeTransactionId(transactionId);
                } else {
                    Logger.log("Transaction id is null and cannot be removed.");
                }
            }
            ((PurchaseListener) service.listenerRef.get()).onPurchaseFailed(info);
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

    StateCompleteCallback(OfflinePaymentService svc) {
        service = svc;
    }
}
