/*
 * Continues an unsubscribe flow once its instructions arrive. On success it sends the SMS and then
 * starts a PurchaseOperation that waits for the result. On failure or cancel it shows a message
 * whose dismissal goes to the flow's error listener or cancel listener.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.operation.common.SendSmsOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

class InstructionsCallback implements OperationCallback {

	SubscriptionFlow flow;
	
	InstructionsCallback(SubscriptionFlow flow)
	{
		this.flow = flow;
	}
	
    public void onSuccess() {
        Logger.debug("Flow is: " + flow.session.getInstructions().getFlow());
        
        String 
        		m = Resources.getString(flow.contextRef.get(), "processing_please_wait") + "\n" + Resources.getString(flow.contextRef.get(), "processing2");            
        
        flow.session.setProgressMessage(m);
        
        // The SMS operation is registered as current first. The PurchaseOperation created below
        // then replaces it, so a later destroy of the current operation reaches the purchase wait.
        SendSmsOperation pro =
        		new SendSmsOperation(flow.smsCallback, flow.session, true);
        SubscriptionFlow.setCurrentOperation(flow, pro);
        pro.run();
        
        // The progress dialog becomes non-cancelable once the send has started, so 'back' can no
        // longer cancel it from here on.
        flow.session.getProgressDialog().setCancelable(false);
                
        m = Resources.getString(flow.contextRef.get(), "processing_please_wait") + "\n" + Resources.getString(flow.contextRef.get(), "processing_unsubscribing");
        flow.session.setProgressMessage(m);
                
        PurchaseOperation dpr = new PurchaseOperation(flow.purchaseCallback, flow.session, true, Resources.getString(flow.contextRef.get(), "purchase_wait"));
        SubscriptionFlow.setCurrentOperation(flow, dpr);
        dpr.run();							
    }

    public void onFailure() {
        Logger.debug("Get instructions operation FAILED.");
        
        String 
        		title = Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_failed"),
        		desc = Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_init_failed");
      
		// The status is compared only when instructions were received. An init-error status
		// replaces the generic description, and the nothing_charged_note text is appended on a new
		// line in every case.
		if (flow.session.getInstructions() != null && flow.session.getInstructions().getStatus().equals(Constants.STATUS_INIT_ERROR))
			desc = Resources.getString(flow.contextRef.get(), "purchase_init_error_status");
		
		desc += "\n" + Resources.getString(flow.contextRef.get(), "nothing_charged_note");
        
        MessageOperation dprg = new MessageOperation(flow.errorListener, flow.session);
        dprg.setTitle(title);
        dprg.setMessage(desc);
        SubscriptionFlow.setCurrentOperation(flow, dprg);
        dprg.run();						                        
    }

    public void onCancel() {
        Logger.debug("Get instructions operation CANCELED.");
        
        // Cancel shows that the subscription state is unchanged, and the dismissal is routed to
        // the flow's cancel listener.
        MessageOperation dprg = new MessageOperation(flow.cancelListener, flow.session);
        dprg.setTitle(Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_canceled"));
        dprg.setMessage(Resources.getString(flow.contextRef.get(), "subscription_state_unchanged"));                
        SubscriptionFlow.setCurrentOperation(flow, dprg);
        dprg.run();						                                        
    }			
}
