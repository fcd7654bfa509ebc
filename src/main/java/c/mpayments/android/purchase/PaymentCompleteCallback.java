/*
 * Turns the purchase-status outcome for an OfflinePaymentService into the final report. Success
 * tears down the operations, removes the transaction id unless the request asks to keep it,
 * dismisses the progress dialog and passes the built result to onPurchaseSucceeded. Failure and
 * cancel show a message operation in the additional slot, and that operation's callback delivers
 * the final outcome. Pending reports onPurchasePending without stopping anything.
 */
package c.mpayments.android.purchase;

import android.content.Context;

class PaymentCompleteCallback implements c.mpayments.android.operation.PurchaseStatusCallback {
    final OfflinePaymentService service;

    PaymentCompleteCallback(OfflinePaymentService svc) {
        service = svc;
    }

    @Override
    public void onSuccess() {
        c.mpayments.android.PurchaseResult purchaseresult;
        // Teardown runs only when an operation is set, and it releases the session before touching
        // either operation.
        if (service.currentOperation != null || service.additionalOperation != null) {
            service.session.release();
            if (service.currentOperation != null) {
                c.mpayments.android.util.Logger.log("Destroying current operation...");
                service.currentOperation.destroy();
            }
            if (service.additionalOperation != null) {
                c.mpayments.android.util.Logger.log("Destroying additional operation...");
                service.additionalOperation.stop();
            }
        }
        // Unless the request keeps it, the session's transaction id is removed through the
        // service; a null id is logged and skipped.
        if (!service.session.getRequest().shouldKeepTransactionId()) {
            String transactionId = service.session.getTransactionId();
            if (transactionId != null) {
                service.removeTransactionId(transactionId);
            } else {
                c.mpayments.android.util.Logger.log("Transaction id is null and cannot be removed.");
            }
        }
        // The dialog is dismissed before the listener is called, so no progress UI is showing when
        // the client handles success.
        service.session.getProgressDialog().dismiss();
        purchaseresult = service.buildResult();
        if (service.listenerRef.get() != null) {
            ((c.mpayments.android.PurchaseListener) service.listenerRef.get()).onPurchaseSucceeded(purchaseresult);
        }
    }

    @Override
    public void onFailure()
    {
        if(service.currentOperation != null || service.additionalOperation != null)
        {
            service.session.release();
            if(service.currentOperation != null)
            {
                c.mpayments.android.util.Logger.log("Destroying current operation...");
                service.currentOperation.stop();
            }
            if(service.additionalOperation != null)
            {
                c.mpayments.android.util.Logger.log("Destroying additional operation...");
                service.additionalOperation.stop();
            }
        }
        c.mpayments.android.operation.ui.MessageOperation messageoperation = new c.mpayments.android.operation.ui.MessageOperation(service.purchaseFailedCallback, service.session);
        messageoperation.setTitle(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "purchase_unsuccessfull"));
        // This text warns that the bill may have been charged, unlike the nothing-charged note
        // used when the SMS could not be sent.
        messageoperation.setMessage((new StringBuilder()).append(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "please_try_again")).append("\n").append(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "phone_bill_maybe_charged")).toString());
        // The message goes into the additional slot through setOperation(..., true), while the
        // current slot keeps the operation stopped above.
        service.setOperation(messageoperation, true);
        messageoperation.run();
    }

    @Override
    public void onCancel()
    {
        // Cancel releases the session unconditionally and shows its message without stopping
        // either operation first.
        service.session.release();
        c.mpayments.android.operation.ui.MessageOperation messageoperation = new c.mpayments.android.operation.ui.MessageOperation(service.purchaseCanceledCallback, service.session);
        messageoperation.setTitle(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "purchase_canceled"));
        messageoperation.setMessage((new StringBuilder()).append(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "purchase_has_been_canceled")).append("\n").append(c.mpayments.android.util.Resources.getString((Context)service.contextRef.get(), "phone_bill_maybe_charged")).toString());
        service.setOperation(messageoperation, true);
        messageoperation.run();
    }

    @Override
    public void onPending()
    {
        // Pending leaves the operations and the dialog as they are; only the listener is told.
        c.mpayments.android.PurchaseResult purchaseresult = service.buildResult();
        if(service.listenerRef.get() != null)
            ((c.mpayments.android.PurchaseListener)service.listenerRef.get()).onPurchasePending(purchaseresult);
    }
}
