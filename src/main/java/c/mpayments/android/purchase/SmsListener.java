/*
 * Tracks the SMS sent beside the purchase status check. Success only logs the number and text.
 * Failure stops the status check and replaces it with an error message whose completion reports a
 * failure to the caller.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class SmsListener implements OperationCallback {
    final SubscriptionService service;

    SmsListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Impossible state. SMS sending cannot be canceled.");
    }

    @Override
    public void onFailure() {
        Logger.debug("SMS sending failed.");
        // Only the current slot (the status check) is stopped; the failed SMS operation stays in
        // the additional slot.
        if (this.service.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            // The listener is cleared before cancel, so any callback the cancelled check makes
            // cannot reach purchaseListener, whose onCancel would show its own dialog.
            this.service.getCurrentOperation().setListener(null);
            this.service.getCurrentOperation().cancel();
        }
        // The message states that nothing was charged, and its completion reports a failure
        // through errorListener.
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.errorListener, this.service.session);
        localMessageOperation.setTitle(Resources.getString(
                (Context) this.service.activityRef.get(),
                "subscription_subscribe_failed"));
        localMessageOperation
                .setMessage(Resources.getString((Context) this.service.activityRef.get(),
                        "unable_to_send_sms")
                        + "\n"
                        + Resources.getString((Context) this.service.activityRef.get(),
                                "nothing_charged_note"));
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onSuccess() {
        Logger.debug("Message sent to the number '"
                + this.service.session.getInstructions().getNumber()
                + "' with following contents: '"
                + this.service.session.getInstructions().getMessageText()
                + "'.");
    }
}
