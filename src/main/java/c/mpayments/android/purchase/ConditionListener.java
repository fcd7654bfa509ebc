/*
 * Handles the dialog shown for an unmet payment condition: on success it reports a failed purchase
 * to the registered listener with a null result, and its cancel and failure paths only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;

class ConditionListener implements OperationCallback {
    final SubscriptionService service;

    ConditionListener(SubscriptionService paramSubscriptionService) {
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
        // This listener also checks the reference itself for null, because callbackRef stays null
        // until setCallback is called.
        if ((this.service.callbackRef != null)
                && (this.service.callbackRef.get() != null)) {
            ((PurchaseListener) this.service.callbackRef.get())
                    .onPurchaseFailed(null);
        }
    }
}
