/*
 * Maps the final purchase status check onto the caller's PurchaseListener. Success removes the
 * transaction's stored pending id on the SMS path and reports success. Pending reports pending and
 * keeps the id. Failure and cancel show message dialogs whose completion goes through
 * errorListener and canceledListener.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Resources;

class PurchaseResultListener implements PurchaseStatusCallback {
    final SubscriptionService service;

    PurchaseResultListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onSuccess() {
        // On the direct-billing path, InstructionsListener is skipped, so no id was stored there
        // to remove.
        if (!this.service.session.getRequest()
                .isDirectBilling()) {
            // The id comes from the status response, so it must equal the stored string exactly
            // for removeTransactionId to drop it.
            this.service.removeTransactionId(this.service.session.getPurchaseStatus()
                    .getTransactionId().toString());
        }

        PurchaseResult localPurchaseResult = this.service.buildResult();
        if (this.service.callbackRef.get() != null) {
            ((PurchaseListener) this.service.callbackRef.get())
                    .onPurchaseSucceeded(localPurchaseResult);
        }
    }

    @Override
    public void onFailure() {
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.errorListener, this.service.session);
        localMessageOperation.setTitle(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_subscribe_failed"));
        localMessageOperation.setMessage(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_unsubscribe_failed_generic"));
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onCancel() {
        // The progress dialog is dismissed first so the message is not left behind it; the message
        // says the user may already be subscribed.
        this.service.session.getProgressDialog().dismiss();
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.canceledListener, this.service.session);
        localMessageOperation.setTitle(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_canceled"));
        localMessageOperation.setMessage(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_maybe_subscribed"));
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onPending() {
        // The stored id is kept, so a later startPurchase can check it again when the pending
        // check is enabled.
        PurchaseResult localPurchaseResult = this.service.buildResult();
        if (this.service.callbackRef.get() != null) {
            ((PurchaseListener) this.service.callbackRef.get())
                    .onPurchasePending(localPurchaseResult);
        }
    }
}
