/*
 * Handles the result of fetching the available products. Success opens the product chooser with
 * productChoiceListener. Cancel shows a canceled message whose completion goes to
 * canceledListener. Failure builds an error message from the products response status and shows it
 * with errorListener, so the caller is told of a failure once the user dismisses it.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.dialog.ChooseProductOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class ProductsListener implements OperationCallback {
    final SubscriptionService service;

    ProductsListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Get products operation CANCELED.");
        // No product has been chosen at this stage, and the message adds the note that nothing was
        // charged.
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.canceledListener, this.service.session);
        localMessageOperation.setTitle(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_canceled"));
        localMessageOperation.setMessage(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_canceled_details")
                + "\n"
                + Resources.getString((Context) this.service.activityRef.get(),
                        "nothing_charged_note"));
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("Get products operation FAILED.");
        String title = Resources.getString((Context) this.service.activityRef.get(),
                "subscription_subscribe_failed");
        // The generic text is kept when there is no products response or when its status matches
        // none of the four codes checked below.
        String message = Resources.getString((Context) this.service.activityRef.get(),
                "subscription_fail_generic");
        // The statuses are compared in order and only the first match sets the text; unsupported
        // operator and unsupported country get fixed texts.
        if (this.service.session.getProductsResponse() != null) {
            if (this.service.session
                    .getProductsResponse()
                    .getStatus()
                    .equals(
                            Constants.STATUS_UNSUPPORTED_MNO)) {
                message = Resources.getString(
                        (Context) this.service.activityRef.get(),
                        "subscription_unsupported_mno");
            } else {
                if (this.service.session
                        .getProductsResponse()
                        .getStatus()
                        .equals(
                                Constants.STATUS_UNSUPPORTED_COUNTRY)) {
                    message = Resources
                            .getString((Context) this.service.activityRef.get(),
                                    "subscription_unsupported_country");
                } else if (this.service.session
                        .getProductsResponse()
                        .getStatus()
                        .equals(
                                Constants.STATUS_UNEXISTING_SERVICE)) {
                    // The unexisting-service and disabled-service strings are used as format
                    // templates, filled with the localized "subscription_subscribe" string.
                    message = String.format(Resources.getString(
                            (Context) this.service.activityRef.get(),
                            "subscription_unexisting_service"), new Object[] { Resources
                            .getString((Context) this.service.activityRef.get(),
                                    "subscription_subscribe") });
                } else if (this.service.session
                        .getProductsResponse()
                        .getStatus()
                        .equals(
                                Constants.STATUS_DISABLED_SERVICE)) {
                    // Same pattern as the unexisting-service case, with the disabled-service
                    // template.
                    message = String.format(Resources.getString(
                            (Context) this.service.activityRef.get(),
                            "subscription_disabled_service"), new Object[] { Resources
                            .getString((Context) this.service.activityRef.get(),
                                    "subscription_subscribe") });
                }
            }
        }
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.errorListener, this.service.session);
        localMessageOperation.setTitle(title);
        localMessageOperation.setMessage(message);
        // Registered as current before running, so lifecycle calls and the progress dialog's back
        // key reach the message.
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onSuccess() {
        // The chooser is registered as current before running, so pause, resume and configuration
        // changes are forwarded to it.
        Operation localOperation = new ChooseProductOperation(
                this.service.productChoiceListener, this.service.session);
        this.service.setCurrentOperation(localOperation);
        localOperation.run();
    }
}
