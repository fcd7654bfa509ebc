/*
 * Decides what follows the get-instructions step of a MobilePaymentService purchase. On success it
 * reads the flow named in the session's instructions and starts the matching operation: an SMS
 * send, a payment receipt, a mobile-data step or a PIN entry. Each operation is stored as the
 * service's current operation before run(), so lifecycle calls and cancel can reach it. An unknown
 * flow, a failure or a cancel shows a message operation instead, and that operation's callback
 * carries the purchase on.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;

class FlowDispatchCallback implements c.mpayments.android.operation.OperationCallback {
    final MobilePaymentService service;

    @Override
    public void onSuccess() {
        // The SMS, receipt and direct-SMS flows are matched with equals, while the mobile-data and
        // PIN flows use equalsIgnoreCase. Only the last two therefore accept a flow string in a
        // different letter case.
        if(service.session.getInstructions().getFlow().equals(Constants.FLOW_SMS)) {
            String sendingMessage = (new StringBuilder()).append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing_please_wait")).append("\n").append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing2")).toString();
            service.session.setProgressMessage(sendingMessage);
            String waitingMessage = (new StringBuilder()).append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing_please_wait")).append("\n").append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing3")).toString();
            service.session.setProgressMessage(waitingMessage);
            // The dialog is made non-cancelable before the send starts, so the back key no longer
            // dismisses it while the SMS goes out.
            service.session.getProgressDialog().setCancelable(false);
            // In the SMS flow the send is followed by smsWaitCallback, which waits for a reply.
            // The direct flow below uses smsSentCallback instead.
            c.mpayments.android.operation.Operation operation =
                    new c.mpayments.android.operation.common.SendSmsOperation(service.smsWaitCallback,
                            service.session, service.session.getSmsSettings());
            service.setCurrentOperation(operation);
            operation.run();
        } else
        if(service.session.getInstructions().getFlow().equals(Constants.FLOW_RECEIPT)) {
            // The receipt flow leaves the progress text unchanged and routes its outcome to
            // paymentReceiptCallback.
            c.mpayments.android.operation.common.PaymentReceiptOperation paymentreceiptoperation =
                    new c.mpayments.android.operation.common.PaymentReceiptOperation(
                            service.paymentReceiptCallback, service.session);
            service.setCurrentOperation(paymentreceiptoperation);
            paymentreceiptoperation.run();
        } else
        if(service.session.getInstructions().getFlow().equals(Constants.FLOW_SMS_DIRECT)) {
            // The direct flow gives the dialog the same treatment as the SMS flow: the
            // "processing3" waiting text and no cancel.
            String waitingMessage = (new StringBuilder()).append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing_please_wait")).append("\n").append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "processing3")).toString();
            service.session.setProgressMessage(waitingMessage);
            service.session.getProgressDialog().setCancelable(false);
            service.session.setProgressMessage(waitingMessage);
            c.mpayments.android.operation.Operation operation =
                    new c.mpayments.android.operation.common.SendSmsOperation(
                            service.smsSentCallback, service.session, service.session.getSmsSettings());
            service.setCurrentOperation(operation);
            operation.run();
        } else
        if(service.session.getInstructions().getFlow().equalsIgnoreCase(Constants.FLOW_MOBILE_DATA)) {
            // The mobile-data and PIN flows leave the progress dialog as it is and hand the
            // session straight to their operation.
            c.mpayments.android.operation.Operation operation =
                    new c.mpayments.android.operation.ui.MobileDataOperation(service.mobileDataCallback,
                            service.session);
            service.setCurrentOperation(operation);
            operation.run();
        } else
        if(service.session.getInstructions().getFlow().equalsIgnoreCase(Constants.FLOW_PIN)) {
            c.mpayments.android.operation.Operation operation =
                    new c.mpayments.android.operation.common.PinOperation(service.pinCallback, service.session);
            service.setCurrentOperation(operation);
            operation.run();
        } else {
            // Any other flow string ends the purchase. The message joins the init error text and
            // the nothing-charged note on two lines, and its outcome goes to
            // transactionRemovalCallback.
            Logger.log((new StringBuilder()).append(
                    "Received unhandled FLOW: ").append(
                    service.session.getInstructions().getFlow()).append(". Purchase FAILED.").toString());
            String title = c.mpayments.android.util.Resources.getString(
                    service.contextRef.get(), "purchase_unsuccessfull");
            String message = (new StringBuilder()).append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "purchase_init_error_status")).append("\n").append(
                    c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                            "nothing_charged_note")).toString();
            // Storing it as the current operation before run() lets onCreate restore the message
            // after a configuration change.
            MessageOperation messageoperation =
                    new MessageOperation(service.transactionRemovalCallback, service.session);
            messageoperation.setTitle(title);
            messageoperation.setMessage(message);
            service.setCurrentOperation(messageoperation);
            messageoperation.run();
        }
    }

    @Override
    public void onFailure() {
        Logger.log("Get instructions operation FAILED.");
        String title =
                c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                "purchase_unsuccessfull");
        // messageKey holds a resource key. "purchase_init_fail" is the default. An error status in
        // the instructions switches it to "purchase_init_error_status". Null instructions keep the
        // default.
        String messageKey = "purchase_init_fail";
        if (service.session.getInstructions() != null &&
                service.session.getInstructions().getStatus().equals(Constants.STATUS_ERROR)) {
            messageKey = "purchase_init_error_status";
        }
        String message = (new StringBuilder()).append(
                c.mpayments.android.util.Resources.getString(service.contextRef.get(), messageKey)).append(
                "\n").append(
                c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                        "nothing_charged_note")).toString();
        // The failure path and the unknown-flow branch share transactionRemovalCallback, so both
        // continue through the same callback.
        MessageOperation messageoperation =
                new MessageOperation(service.transactionRemovalCallback, service.session);
        messageoperation.setTitle(title);
        messageoperation.setMessage(message);
        service.setCurrentOperation(messageoperation);
        messageoperation.run();
    }

    @Override
    public void onCancel() {
        Logger.log("Get instructions operation CANCELED.");
        // Cancel uses finishCallback instead, and its text states that the purchase was canceled,
        // with the nothing-charged note added on a new line.
        MessageOperation messageoperation =
                new MessageOperation(service.finishCallback, service.session);
        messageoperation.setTitle(
                c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                "purchase_canceled"));
        messageoperation.setMessage(
                (new StringBuilder()).append(
                        c.mpayments.android.util.Resources.getString(
                                service.contextRef.get(),
                                "purchase_has_been_canceled")).append("\n").append(
                        c.mpayments.android.util.Resources.getString(service.contextRef.get(),
                                "nothing_charged_note")).toString());
        service.setCurrentOperation(messageoperation);
        messageoperation.run();
    }

    FlowDispatchCallback(MobilePaymentService svc) {
        service = svc;
    }
}
