package c.mpayments.android.purchase;

import android.app.Activity;
import android.content.DialogInterface;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.SubscriptionListener;
import c.mpayments.android.dialog.GetInstructionsOperation;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Resources;

import java.lang.ref.WeakReference;

/**
 * Unsubscribe flow: get the unsubscribe instructions, send their SMS, then wait for the status of
 * the subscription. The listener hears onUnsubscribed, onUnsubscribeFailed with errorCode (1000 the
 * unsubscribe failed, 1001 the SMS was not sent) or onUnsubscribeCanceled.
 */
public class SubscriptionFlow {
	public SubscriptionFlow(Activity ctx)
	{
		contextRef = new WeakReference<Activity>(ctx);
	}
	
	public void setListener(SubscriptionListener l) {
		listenerRef = new WeakReference<SubscriptionListener>(l);
	}
	
	/**
	 * Shows the progress, which back cancels, and asks for the instructions of the service the
	 * request names.
	 */
	public void unsubscribe(PurchaseRequest p)
	{
		session = new SubscriptionSession(p, contextRef.get());
		errorCode = 0;
		
		String m = Resources.getString(contextRef.get(), "processing_please_wait") + "\n" + Resources.getString(contextRef.get(), "processing_unsubscribing");
		session.getProgressDialog().setOnCancelListener(progressCancelListener);
		session.setProgressMessage(m);
		session.setProgressVisible(true);
		session.getProgressDialog().show();
		
		GetInstructionsOperation gio = new GetInstructionsOperation(instructionsCallback, session);
		setCurrentOperation(this, gio);
		gio.run();
	}
	
	WeakReference<SubscriptionListener> listenerRef = null;
	WeakReference<Activity> contextRef;
	SubscriptionSession session = null;
	Operation currentOperation = null;
	
	// the code onUnsubscribeFailed reports, set before the failure message is shown
	int errorCode;
	
	OperationCallback instructionsCallback = new InstructionsCallback(this);
	OperationCallback smsCallback = new SmsSendCallback(this);
	PurchaseStatusCallback purchaseCallback = new UnsubscribeCallback(this);
	OperationCallback errorListener = new StatusCallback(this);
	OperationCallback cancelListener = new CompletionCallback(this);
	DialogInterface.OnCancelListener progressCancelListener = new UnsubscribeCancelListener(this);
	
	final Operation getCurrentOperation() {
		return currentOperation;
	}
	
	static void setCurrentOperation(SubscriptionFlow flow, Operation op) {
		flow.currentOperation = op;
	}
}
