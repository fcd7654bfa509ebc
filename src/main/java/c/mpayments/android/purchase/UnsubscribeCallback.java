/*
 * Receives the billing result of an unsubscribe. Success notifies the listener. Failure records
 * code 1000 and shows an already-unsubscribed message. Cancel dismisses the progress dialog and
 * warns that the subscription may remain. Pending does nothing.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.util.Resources;

class UnsubscribeCallback implements PurchaseStatusCallback {

	SubscriptionFlow flow;
	
	UnsubscribeCallback(SubscriptionFlow flow)
	{
		this.flow = flow;
	}	
	
    public void onSuccess() {
        if (flow.listenerRef != null && flow.listenerRef.get() != null)
        	flow.listenerRef.get().onUnsubscribed();        
    }

    public void onFailure() {
        // The code is stored on the flow, where StatusCallback reads it.
        flow.errorCode = 1000;
        
        MessageOperation dprg = new MessageOperation(flow.errorListener, flow.session);
        dprg.setTitle(Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_failed"));
        dprg.setMessage(Resources.getString(flow.contextRef.get(), "subscription_already_unsubscribed"));                
        SubscriptionFlow.setCurrentOperation(flow, dprg);
        dprg.run();						                                        
    }    

    public void onCancel() {
    	// Only the cancel path dismisses the progress dialog here; the failure path shows its
    	// message without dismissing it.
    	flow.session.getProgressDialog().dismiss();
    	
        MessageOperation dprg = new MessageOperation(flow.cancelListener, flow.session);
        dprg.setTitle(Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_canceled"));
        dprg.setMessage(Resources.getString(flow.contextRef.get(), "subscription_unsubscribe_maybe_subscribed"));                
        SubscriptionFlow.setCurrentOperation(flow, dprg);
        dprg.run();						                                
    }

    public void onPending() {
        ;
    }		
	
}
