/*
 * Continues the purchase after the user picks a product and confirms. Success shows the progress
 * dialog, records the subscription period in days on the service for later results, and then
 * either confirms a direct-billing purchase or fetches SMS instructions. Cancel reports a
 * cancellation to the purchase listener with the result built so far.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.common.ConfirmOperation;
import c.mpayments.android.dialog.GetInstructionsOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class ProductChoiceListener implements OperationCallback {
    final SubscriptionService service;

    ProductChoiceListener(SubscriptionService paramSubscriptionService) {
        this.service = paramSubscriptionService;
    }

    @Override
    public void onCancel() {
        Logger.debug("Product choosing operation CANCELED.");
        PurchaseResult localPurchaseResult = this.service.buildResult();
        if (this.service.callbackRef.get() != null) {
            ((PurchaseListener) this.service.callbackRef.get())
                    .onPurchaseCanceled(localPurchaseResult);
        }
    }

    @Override
    public void onFailure() {
        Logger.debug("Impossible state.");
    }

    @Override
    public void onSuccess() {
        Logger.debug("Product chosen and payment confirmed.");
        String progressMessage = Resources.getString((Context) this.service.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + Resources
                        .getString((Context) this.service.activityRef.get(), "processing_subscribing");
        // The dialog cancel listener is attached before show(), so the back key cancels whichever
        // operation is started below.
        this.service.session.getProgressDialog().setOnCancelListener(
                this.service.cancelDialogListener);
        this.service.session.setProgressMessage(progressMessage);
        this.service.session.setProgressShowing(true);
        this.service.session.getProgressDialog().show();

        // Subscription period in days, derived from the chosen product
        String period = service.session.getSelectedProduct().getPeriod();
        // Any period other than yearly, monthly or weekly counts as one day; for example, a
        // monthly product gives 30, which buildResult passes on as periodDays.
        if (period.equals(Constants.PERIOD_YEARLY)) {
            service.periodDays = 365;
        } else if (period.equals(Constants.PERIOD_MONTHLY)) {
            service.periodDays = 30;
        } else if (period.equals(Constants.PERIOD_WEEKLY)) {
            service.periodDays = 7;
        } else {
            service.periodDays = 1;
        }

        // Direct billing skips SMS instructions; ConfirmOperation reports to purchaseListener, the
        // same status callback the SMS path ends with.
        if (this.service.session.getRequest().isDirectBilling()) {
            Operation localOperation = new ConfirmOperation(
                    this.service.purchaseListener, this.service.session);
            this.service.setCurrentOperation(localOperation);
            localOperation.run();
            return;
        }
        // Otherwise instructions are fetched, and InstructionsListener then sends the SMS and
        // checks the status.
        Operation localOperation = new GetInstructionsOperation(
                this.service.instructionsListener, this.service.session);
        this.service.setCurrentOperation(localOperation);
        localOperation.run();
    }
}
