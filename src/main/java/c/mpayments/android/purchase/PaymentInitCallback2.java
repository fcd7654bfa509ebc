/*
 * Reacts to the outcome of payment initialization by starting the next operation on the shared
 * MobilePaymentService controller. Success runs a PaymentInitOperation. Failure inspects the
 * status of the session's init response and either opens phone-number entry, whose result goes to
 * fallbackCallback, or shows an error message. Cancel shows a cancellation notice. The failure
 * branch matches CountryLookupCallback.onFailure step for step.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.dialog.PhoneNumberOperation;
import c.mpayments.android.operation.flow.PaymentInitOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Calls made after the payment initialization, including the MSISDN handling on failure.
 */
class PaymentInitCallback2 implements OperationCallback {
    /**
     * Set once in the constructor; every handler reads the session, context reference and
     * callbacks from it.
     */
    final MobilePaymentService controller;

    PaymentInitCallback2(MobilePaymentService controller){
        this.controller = controller;
    }

    /**
     * Continues with a PaymentInitOperation whose outcome goes to controller.flowDispatchCallback.
     */
    @Override
    public void onSuccess() {
        Logger.debug("Payment initialization operation COMPLETED.");
        PaymentInitOperation paymentInit = new PaymentInitOperation(controller.flowDispatchCallback,
                controller.session);
        controller.setCurrentOperation(paymentInit);
        paymentInit.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("Payment initialization operation FAILED.");
        // The title is fixed; only the message below varies with the init status.
        String paymentTitle = Resources.getString(controller.contextRef.get(), "purchase_unsuccessfull");
        String paymentMessage = Resources.getString(controller.contextRef.get(), "purchase_init_fail");

        // With no init response the generic init-failure message is shown; MSISDN_REQUIRED or
        // INVALID_MSISDN, compared ignoring case, lead to phone-number entry instead.
        if(controller.session.getInitResponse() != null){
            if(controller.session.getInitResponse().getStatus().equalsIgnoreCase(Constants.STATUS_MSISDN_REQUIRED) ||
                    controller.session.getInitResponse().getStatus().equalsIgnoreCase(Constants.STATUS_INVALID_MSISDN)){
                //ask user for MSISDN
                Logger.debug("MSISDN is requered. Trying to get phone number from user.",
                        "CentiliPaymentService");
                PhoneNumberOperation phoneOperation = new PhoneNumberOperation(controller.fallbackCallback,
                        controller.session);
                // Registered as current before run so that cancelling through the controller
                // reaches the dialog.
                controller.setCurrentOperation(phoneOperation);
                phoneOperation.run();
                // Return so the error message below is not shown as well.
                return;
            } else if(controller.session.getInitResponse().getStatus().equals(Constants.STATUS_INIT_ERROR)){
                // STATUS_INIT_ERROR, compared with exact case, only changes the message; the error
                // path still follows.
                paymentMessage = Resources.getString(controller.contextRef.get(), "purchase_init_error_status");
            }
        }
        // Example: purchase_init_error_status text, a newline, then nothing_charged_note.
        paymentMessage = paymentMessage+"\n"+Resources.getString(controller.contextRef.get(), "nothing_charged_note");
        // Dismissal goes to completionCallback, whereas the cancel notice in onCancel goes to
        // finishCallback.
        MessageOperation messageOperation = new MessageOperation(controller.completionCallback,controller.session);
        messageOperation.setTitle(paymentTitle);
        messageOperation.setMessage(paymentMessage);
        controller.setCurrentOperation(messageOperation);
        messageOperation.run();
    }

    /**
     * The cancel message states that the purchase was cancelled and nothing was charged. Its
     * dismissal goes to finishCallback.
     */
    @Override
    public void onCancel() {
        Logger.debug("Payment initialization operation CANCELED.");
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.finishCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(controller.contextRef.get(),
                "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
        "purchase_has_been_canceled")+"\n"+Resources.getString(controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
