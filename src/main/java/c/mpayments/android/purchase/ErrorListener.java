/*
 * Receives completion of the error message dialog and forwards a result built from the session to
 * the purchase listener as a failure, while its cancel and failure callbacks only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;

class ErrorListener implements OperationCallback {
    final SubscriptionService service;

    ErrorListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onFailure() {
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onSuccess() {
        // The result is built before the null check, so it reflects whatever request, product,
        // selection and instructions the session held when the error occurred.
        PurchaseResult localPurchaseResult = this.service.buildResult();
        if (this.service.callbackRef.get() != null) {
            ((PurchaseListener) this.service.callbackRef.get())
                    .onPurchaseFailed(localPurchaseResult);
        }
    }
}
