/*
 * Reacts to the outcome of the country lookup over IP by starting the next step of the purchase on
 * the shared MobilePaymentService controller. Success resumes the flow through processPurchase.
 * Failure either opens phone-number entry, when the session's init response asks for an MSISDN, or
 * shows an error message. Cancel shows a cancellation notice. Every operation built here is
 * registered with setCurrentOperation before run, so the controller holds whatever is on screen.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.dialog.PhoneNumberOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

/**
 * Calls made after the country is obtained.
 */
class CountryLookupCallback implements OperationCallback{
    final MobilePaymentService controller;

    CountryLookupCallback(MobilePaymentService controller){
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        controller.processPurchase();
    }

    @Override
    public void onFailure() {
        Logger.debug("Getting country over IP FAILED.");
        
        String paymentTitle = Resources.getString(controller.contextRef.get(), "purchase_unsuccessfull");        
        String paymentMessage = Resources.getString(controller.contextRef.get(), "purchase_init_fail");

        // Without an init response the generic init-failure text is kept; a status of
        // MSISDN_REQUIRED or INVALID_MSISDN, in any letter case, diverts to phone-number entry
        // instead.
        if(controller.session.getInitResponse() != null){
            if(controller.session.getInitResponse().getStatus().equalsIgnoreCase(Constants.STATUS_MSISDN_REQUIRED) ||
                    controller.session.getInitResponse().getStatus().equalsIgnoreCase(Constants.STATUS_INVALID_MSISDN)){
                //ask user for MSISDN
                Logger.debug("MSISDN is requered. Trying to get phone number from user.",
                        "CentiliPaymentService");
                // The entry dialog reports its outcome to fallbackCallback rather than back to
                // this class.
                PhoneNumberOperation phoneOperation = new PhoneNumberOperation(controller.fallbackCallback,
                        controller.session);
                controller.setCurrentOperation(phoneOperation);
                phoneOperation.run();
                // Returning skips the error message, so only the phone-number dialog appears.
                return;
            } else if(controller.session.getInitResponse().getStatus().equals(Constants.STATUS_INIT_ERROR)){
                // This status is compared with equals, so its case must match; it only swaps the
                // text and the error path below still runs.
                paymentMessage = Resources.getString(controller.contextRef.get(), "purchase_init_error_status");
            }
        }
        // Example: the init-fail text, a newline, then the nothing-charged note.
        paymentMessage = paymentMessage+"\n"+Resources.getString(controller.contextRef.get(), "nothing_charged_note");
        MessageOperation messageOperation = new MessageOperation(controller.completionCallback,controller.session);
        messageOperation.setTitle(paymentTitle);
        messageOperation.setMessage(paymentMessage);
        controller.setCurrentOperation(messageOperation);
        messageOperation.run();
        
    }

    @Override
    public void onCancel() {
        Logger.debug("Get products operation CANCELED.");
        // Cancel routes dismissal to finishCallback, whereas the failure message above routes to
        // completionCallback.
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.finishCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(controller.contextRef.get(),
                "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
                "purchase_has_been_canceled")+"\n"+Resources.getString(controller.contextRef.get(), "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
