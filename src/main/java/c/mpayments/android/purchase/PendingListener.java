/*
 * Handles the user's answer to the pending-transactions prompt: success checks the status of the
 * stored transaction, cancel skips that check and starts a fresh product fetch, and failure shows
 * a purchase-canceled message whose completion goes through errorListener.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class PendingListener implements OperationCallback {
    final SubscriptionService service;

    PendingListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Continuing with normal purchase flow.");
        // Stored ids are left as they are, so the prompt can appear again on the next purchase.
        this.service.startGetProducts();
    }

    @Override
    public void onFailure() {
        // The dialog reports through errorListener, so the caller sees onPurchaseFailed even
        // though the title says canceled.
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.errorListener, this.service.session);
        localMessageOperation
                .setTitle(Resources.getString((Context) this.service.activityRef.get(),
                        "purchase_canceled"));
        localMessageOperation.setMessage(Resources.getString(
                (Context) this.service.activityRef.get(),
                "nothing_charged_note"));
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onSuccess() {
        this.service.checkPreviousPurchase();
    }
}
