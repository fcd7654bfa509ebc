/*
 * Completion callback that tells the listener the unsubscribe was canceled once the operation
 * succeeds, but only if the weakly held listener is still set; failure and cancel only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.util.Logger;

class CompletionCallback implements OperationCallback {

	SubscriptionFlow flow;

	CompletionCallback(SubscriptionFlow flow)
	{
		this.flow = flow;
	}
	
    public void onSuccess() {
        if (flow.listenerRef != null && flow.listenerRef.get() != null)
        	flow.listenerRef.get().onUnsubscribeCanceled();
    }

    public void onFailure() {
        Logger.debug("Reached impossible state.");
    }

    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }		
}
