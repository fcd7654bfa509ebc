/*
 * Handles the outcome of sending the unsubscribe SMS. Success only logs the number and content.
 * Failure stops the running operation and shows an error message, recording code 1001.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class SmsSendCallback implements OperationCallback {

	SubscriptionFlow flow;

	SmsSendCallback(SubscriptionFlow flow)
	{
		this.flow = flow;
	}
	
    public void onSuccess() {
        Logger.debug("Message sent to the number '" + flow.session.getInstructions().getNumber() +
                "' with following contents: '" + flow.session.getInstructions().getContent() + "'.");
    }

    public void onFailure() {
        Logger.debug("SMS sending failed.");                
        
        if (flow.getCurrentOperation() != null)
        {
        	Logger.debug("Stopping current operation...");
        	// The callback is cleared before destroy, so the stopped operation no longer reports
        	// to its old callback.
        	flow.getCurrentOperation().setCallback(null);
        	flow.getCurrentOperation().destroy();
        }
        
        // The code stays in flow.errorCode, which StatusCallback passes to onUnsubscribeFailed.
        flow.errorCode = 1001;
        
        MessageOperation dprg = new MessageOperation(flow.errorListener, flow.session);
        dprg.setTitle(Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_failed"));
        dprg.setMessage(Resources.getString(flow.contextRef.get(), "unable_to_send_sms"));
        SubscriptionFlow.setCurrentOperation(flow, dprg);
        dprg.run();				
    }

    public void onCancel() {
        Logger.debug("Impossible state. SMS sending cannot be canceled.");                                
    }		
	

}
