/*
 * Completion callback that reports a failed unsubscribe with flow.errorCode, such as 1000 or 1001
 * set by the failure paths; failure and cancel only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;

class StatusCallback implements OperationCallback {

	SubscriptionFlow flow;

	StatusCallback(SubscriptionFlow flow)
	{
		this.flow = flow;
	}
	
    public void onSuccess() {
        if (flow.listenerRef != null && flow.listenerRef.get() != null)
        	flow.listenerRef.get().onUnsubscribeFailed(flow.errorCode);
    }

    public void onFailure() {
        Logger.debug("Reached impossible state.");
    }

    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }		
}
