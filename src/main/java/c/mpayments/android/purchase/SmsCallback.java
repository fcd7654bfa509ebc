/*
 * Follows the outcome of sending the purchase SMS in an OfflinePaymentService. After a successful
 * send it stores the transaction id, makes the progress dialog cancelable again and starts an
 * SmsOperation for the product's phone number that reports to smsWaitCallback. A failed send shows
 * a failure message through purchaseFailedCallback. A canceled send reports onPurchaseCanceled to
 * the listener directly.
 */
package c.mpayments.android.purchase;

import android.content.Context;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;

class SmsCallback implements c.mpayments.android.operation.OperationCallback {
    final OfflinePaymentService service;

    @Override
    public void onSuccess() {
        c.mpayments.android.model.product.Product product = service.session.getProduct();
        // The id is stored as soon as the SMS has been sent, before the reply is awaited.
        service.storeTransactionId(service.session.getTransactionId());
        c.mpayments.android.util.Logger.log((new StringBuilder()).append("Message sent to the number '").append(product.getPhoneNumber()).append("' with following contents: '").append(product.getMessageText()).append("'.").toString());
        // Cancel is turned back on, so during the wait the back key can cancel the dialog again.
        service.session.getProgressDialog().setCancelable(true);
        c.mpayments.android.operation.ui.SmsOperation smswaitoperation =
                new c.mpayments.android.operation.ui.SmsOperation(service.smsWaitCallback,
                        service.session, product.getPhoneNumber());
        service.setCurrentOperation(smswaitoperation);
        smswaitoperation.run();
    }

    @Override
    public void onFailure() {
        c.mpayments.android.util.Logger.log("SMS sending failed.");
        service.session.getProgressDialog().dismiss();
        if(service.getCurrentOperation() != null) {
            c.mpayments.android.util.Logger.log("Stopping current operation...");
            // The callback is cleared before stop(), so the operation no longer points at this
            // object when it stops.
            service.getCurrentOperation().setCallback(null);
            service.getCurrentOperation().stop();
        }
        c.mpayments.android.operation.ui.MessageOperation messageoperation =
                new c.mpayments.android.operation.ui.MessageOperation(service.purchaseFailedCallback,
                        service.session);
        messageoperation.setTitle(c.mpayments.android.util.Resources.getString((Context) service.contextRef.get(), "purchase_unsuccessfull"));
        // The note states that nothing was charged, since the SMS was not sent.
        messageoperation.setMessage((new StringBuilder()).append(c.mpayments.android.util.Resources.getString((Context) service.contextRef.get(), "unable_to_send_sms")).append("\n").append(c.mpayments.android.util.Resources.getString((Context) service.contextRef.get(), "nothing_charged_note")).toString());
        service.setOperation(messageoperation, true);
        messageoperation.run();
    }

    @Override
    public void onCancel() {
        // Cancel skips the message step and reports straight to the listener, without dismissing
        // the dialog.
        Logger.log("SMS sending canceled.");
        if(service.getCurrentOperation() != null) {
            Logger.log("Stopping current operation...");
            service.getCurrentOperation().setCallback(null);
            service.getCurrentOperation().stop();
        }
        PurchaseResult result = service.buildResult();
        if (service.listenerRef.get() != null) {
            ((PurchaseListener) service.listenerRef.get()).onPurchaseCanceled(result);
        }
    }

    SmsCallback(OfflinePaymentService svc) {
        service = svc;
    }
}
