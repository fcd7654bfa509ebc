/*
 * Reacts to the outcome of fetching payment instructions. Cancel shows a canceled message routed
 * to canceledListener, and failure shows an error message routed to errorListener, with the text
 * chosen by the instructions status. Success records the transaction id as pending, starts the SMS
 * send in the service's additional slot, then starts the purchase status check in the current
 * slot, so the two run side by side. Each new operation is registered with the service before
 * run(), so lifecycle calls and the dialog's back key reach it.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.common.SendSmsOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class InstructionsListener implements OperationCallback {
    final SubscriptionService service;

    InstructionsListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Get instructions operation CANCELED.");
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
        // Registering the message as current lets onPause, onResume and configuration changes
        // reach it while it is on screen.
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("Get instructions operation FAILED.");
        String title = Resources.getString((Context) this.service.activityRef.get(),
                "subscription_subscribe_failed");
        String message = Resources.getString((Context) this.service.activityRef.get(),
                "subscription_init_failed");
        // The init-error text replaces the generic text only when instructions were received and
        // their status matches; null instructions keep the generic text.
        if ((this.service.session.getInstructions() != null)
                && (this.service.session
                        .getInstructions()
                        .getStatus()
                        .equals(
                                Constants.STATUS_INIT_ERROR))) {
            message = Resources.getString((Context) this.service.activityRef.get(),
                    "purchase_init_error_status");
        }
        // The no-charge note is appended in both cases, after the status check has picked the main
        // text.
        message = message
                + "\n"
                + Resources.getString((Context) this.service.activityRef.get(),
                        "nothing_charged_note");
        MessageOperation localMessageOperation = new MessageOperation(
                this.service.errorListener, this.service.session);
        localMessageOperation.setTitle(title);
        localMessageOperation.setMessage(message);
        this.service.setCurrentOperation(localMessageOperation);
        localMessageOperation.run();
    }

    @Override
    public void onSuccess() {
        // The id is stored before anything is sent, so if the flow is interrupted, a later
        // startPurchase finds it pending (when the pending check is enabled) and checks its status
        // instead of starting over.
        String transId = service.session.getInstructions().getTransactionId().toString();
        service.storeTransactionId(transId);
        // A non-premium flow is only logged; the SMS is sent regardless.
        if (!service.session.getInstructions().getFlow()
                .equals(Constants.FLOW_PREMIUM)) {
            Logger.debug("Flow is NOT PREMIUM!. Trying to sent SMS anyway");
        }

        String progressMessage = Resources.getString((Context) service.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + Resources.getString((Context) service.activityRef.get(),
                        "processing2");
        // Attaching the dialog cancel listener lets the back key cancel both the SMS send and the
        // status check started below.
        service.session.getProgressDialog().setOnCancelListener(service.cancelDialogListener);
        service.session.setProgressMessage(progressMessage);

        // The SMS is sent as the additional operation while the purchase status is checked
        Operation localOperation = new SendSmsOperation(service.smsListener,
                service.session, true);
        // Stored in the additional slot (true), so the PurchaseOperation set as current below does
        // not overwrite it, and pause and resume reach both.
        service.setOperation(localOperation, true);
        localOperation.run();

        // The progress text switches once the SMS operation has been started, so for the rest of
        // the wait the dialog describes the status check.
        progressMessage = Resources.getString((Context) this.service.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + Resources.getString((Context) this.service.activityRef.get(),
                        "processing_subscription");
        service.session.setProgressMessage(progressMessage);
        String extraNote = Resources.getString((Context) this.service.activityRef.get(),
                "purchase_wait");
        // The true flag and extraNote match the call in checkPreviousPurchase, so a fresh SMS
        // purchase and a resumed pending one are checked the same way.
        localOperation = new PurchaseOperation(this.service.purchaseListener,
                this.service.session, true, extraNote);
        this.service.setCurrentOperation(localOperation);
        localOperation.run();
    }
}
