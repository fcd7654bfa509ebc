/*
 * Runs an offline purchase as a chain of operations, where each callback starts the next step.
 * startPurchase checks device conditions and then parses the offline configuration.
 * productsCallback resolves a product from the request or from a chooser. productChoiceCallback
 * checks the billing type and then confirms or sends the SMS, and smsWaitCallback parses the
 * received replies. All steps share one SubscriptionSession and two operation slots, current and
 * additional, which error paths destroy. The listener and the activity are held weakly, so every
 * report first checks that the reference is still set.
 */
package c.mpayments.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.condition.CountryCondition;
import c.mpayments.android.condition.DeviceCondition;
import c.mpayments.android.condition.NetworkCondition;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.common.ConditionNotMetOperation;
import c.mpayments.android.operation.common.ConfirmOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.operation.common.ParseSmsOperation;
import c.mpayments.android.operation.common.SendSmsOperation;
import c.mpayments.android.operation.offline.ParseOfflineConfigOperation;
import c.mpayments.android.dialog.ChooseProductOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.PricePoints;
import c.mpayments.android.util.Resources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OfflinePaymentService implements PaymentApi {
	/**
	 * Conditions are checked in this order: network, country, device. The first one that is unmet
	 * is the one reported.
	 */
	public OfflinePaymentService(Activity ctx)
	{
		contextRef = new WeakReference<Activity>(ctx);
		
		conditions.add(new NetworkCondition(ctx));		
		conditions.add(new CountryCondition(ctx));
		conditions.add(new DeviceCondition(ctx));
	}
	
	/**
	 * Cancel and the lifecycle methods have empty bodies, so calling them has no effect on a
	 * running purchase.
	 */
	public void cancel()
	{
		
	}

	public void onDestroy(android.app.Activity activity)
	{
		
	}
	
	public void onCreate(android.app.Activity activity)
	{
		
	}
	
	public void onPause(android.app.Activity activity)
	{
		
	}
	
	public void onResume(android.app.Activity activity)
	{
		
	}
	
	/**
	 * Returns 1 when a condition is unmet and its notice operation was started, or 0 when the
	 * configuration parse was started. The purchase outcome itself arrives through the listener.
	 */
	public long startPurchase(PurchaseRequest p) 
	{
		PaymentCondition unmet = findUnmetCondition();
		long result = 0;
		
		// A new session is created on every call, replacing the one that all callbacks read
		// through the session field.
		session = new SubscriptionSession(p, (Context) contextRef.get());
		session.setOffline(true);								
		
		if (unmet != null)
		{
			ConditionNotMetOperation cond = 
					new ConditionNotMetOperation(unmet, configCallback, session);
			
			setCurrentOperation(cond);
			cond.run();
			
			result = 1;
		}
		else
			startOfflineConfig();		
		
		return result;
	}	
	
	/**
	 * Every callback below reads this field without a null check, so they all assume startPurchase
	 * has already run.
	 */
	SubscriptionSession session = null;
	
	public void setListener(PurchaseListener l) {
		listenerRef = new WeakReference<PurchaseListener>(l);
	}	
	
	/**
	 * A raw weak reference, so each report casts get() to PurchaseListener after checking it is
	 * non-null.
	 */
	WeakReference listenerRef = null;
	
	/**
	 * Filled by the constructor and scanned in order by findUnmetCondition.
	 */
	private List conditions = new ArrayList();
	
	/**
	 * currentOperation holds the main step. additionalOperation holds message and SMS-parsing
	 * steps started with setOperation(op, true). The unresolved-product path destroys both.
	 */
	Operation currentOperation = null, additionalOperation = null;	
	
	/**
	 * Callback of ConditionNotMetOperation. Its completion is reported as a failed purchase with a
	 * null result instead of buildResult().
	 */
	private OperationCallback configCallback = new OperationCallback() {
		
		public void onFailure() {
			Logger.debug("Reached impossible state.");			
		}
		
		public void onCancel() {
			Logger.debug("Reached impossible state.");			
		}
		
		public void onSuccess() {
			
			if (listenerRef != null && listenerRef.get() != null)
				((PurchaseListener) listenerRef.get()).onPurchaseFailed(null);				
		}		
	};
	
	private OperationCallback productsCallback = new OperationCallback() {
		
		public void onFailure() {
			Logger.debug("Get products operation FAILED.");
			
			String tit = Resources.getString((Context) contextRef.get(), "purchase_unsuccessfull");
			String desc = Resources.getString((Context) contextRef.get(), "fetching_fail_generic");
			
			// The generic description stays unless a catalog exists and its status matches one of
			// four known codes. Any other status keeps the generic text.
			if (session.getCatalog() != null)
			{
				if (session.getCatalog().getStatus().equals(Constants.STATUS_UNSUPPORTED_MNO))
				{
					desc = Resources.getString((Context) contextRef.get(), "fetching_fail_unsupported_mno");
					Logger.debug("UNSUPPORTED MOBILE NETWORK OPERATOR");
				}
				else if (session.getCatalog().getStatus().equals(Constants.STATUS_UNSUPPORTED_COUNTRY))
				{
					desc = Resources.getString((Context) contextRef.get(), "fetching_fail_unsupported_country");
					Logger.debug("UNSUPPORTED COUNTRY");
				}
				else if (session.getCatalog().getStatus().equals(Constants.STATUS_UNEXISTING_SERVICE))
				{
					desc = Resources.getString((Context) contextRef.get(), "fetching_fail_unexisting_service");								
				}
				else if (session.getCatalog().getStatus().equals(Constants.STATUS_DISABLED_SERVICE))
				{
					desc = Resources.getString((Context) contextRef.get(), "fetching_fail_disabled_service");								
				}							
			}	
			
			// Runs in the additional slot, so currentOperation still refers to the configuration
			// parse.
			MessageOperation dprg = new MessageOperation(purchaseFailedCallback, session);
            dprg.setTitle(tit);
            dprg.setMessage(desc);
            setOperation(dprg, true);
            dprg.run();						
		}
		
		public void onCancel() {
			Logger.debug("Impossible state.", "CentiliOfflinePaymentService");
		}
		
		public void onSuccess() {
			Logger.debug("Parse offline configuration operation COMPLETED.");
			
			// A price of -1 together with index -1 means the request names no product, so the user
			// picks one in ChooseProductOperation. Any other combination is resolved here without
			// a chooser.
			Double chosenPrice = session.getRequest().getPrice();
			int chosenIndex = session.getRequest().getProductIndex();
			
			if ( 
					(Double.compare(chosenPrice.doubleValue(), -1) == 0) &&
					(chosenIndex == -1)
				)
			{			
				ChooseProductOperation cpo = new ChooseProductOperation(productChoiceCallback,session);
				setCurrentOperation(cpo);
				cpo.run();				
			}
			else
			{	
				String message = Resources.getString((Context) contextRef.get(), "processing_please_wait") + "\n" + Resources.getString((Context) contextRef.get(), "processing1");			
		        // The progress dialog is shown, with cancelListener handling 'back', before the
		        // product is resolved.
		        session.getProgressDialog().setOnCancelListener(cancelListener);
		        session.setProgressMessage(message);        
		        session.setProgressVisible(true);
		        session.getProgressDialog().show();				
		        
		        // prodCount bounds the requested index. With 5 products, index 2 is used as is,
		        // while 7 or -1 is replaced by PricePoints.findProductIndex on the requested
		        // price.
		        int prodCount = session.getCatalog().getProducts().size();				
		        
		        // an index out of range falls back to a lookup by price
		        if (chosenIndex > -1 && chosenIndex < prodCount)
		        	;
		        else
		        	chosenIndex = PricePoints.findProductIndex(chosenPrice, session.getCatalog());
		        
		        // A result of -1 or less means no product matched. The session is released and the
		        // set slots are destroyed only if at least one slot is set; then a failure message
		        // runs in the additional slot.
		        if (chosenIndex <= -1)
				{
					if (currentOperation != null || additionalOperation != null)
		    		{
						session.release();
						
		    			if (currentOperation != null)
		    			{
		    				Logger.debug("Destroying current operation...");
		    				currentOperation.destroy();
		    			}

		    			if (additionalOperation != null)
		    			{		    				
		    				Logger.debug("Destroying additional operation...");
							additionalOperation.destroy();		    			
		    			}
		    		}

					MessageOperation dprg = new MessageOperation(purchaseFailedCallback, session);
		            dprg.setTitle(Resources.getString((Context) contextRef.get(), "purchase_unsuccessfull"));
		            dprg.setMessage(Resources.getString((Context) contextRef.get(), "please_try_again") + "\n" + Resources.getString((Context) contextRef.get(), "nothing_charged_note"));
		            setOperation(dprg, true);
		            dprg.run();
				}
				else
				{
					// The product is stored in the session, where buildResult and
					// productChoiceCallback read it.
					Product prod = (Product)session.getCatalog().getProducts().get(chosenIndex);        			
					session.setProduct(prod);
					Logger.debug("Product chosen and payment confirmed.");
					// When confirmation is required, ConfirmOperation reports to billingCallback.
					// Otherwise productChoiceCallback.onSuccess is called directly, as if the user
					// had chosen this product; it shows the progress dialog again and checks the
					// billing type.
					if (session.getRequest().isConfirmationRequired()) 
					{
						ConfirmOperation co = new ConfirmOperation(billingCallback, session);
						setCurrentOperation(co);
						co.run();						
					}
					else
						productChoiceCallback.onSuccess();
				}				
			}			
		}
	};
	
	/**
	 * Callback of ChooseProductOperation. productsCallback also calls it directly once a requested
	 * product is resolved without confirmation.
	 */
	OperationCallback productChoiceCallback = new OperationCallback() {
		
		public void onFailure() {
			Logger.debug("Impossible state.");			
		}
		
		public void onCancel() {
			Logger.debug("Product choosing operation CANCELED.");
			
			// Cancel reports a result built from whatever the session holds so far.
			PurchaseResult pr = buildResult();
			
			if (listenerRef != null && listenerRef.get() != null)
				((PurchaseListener) listenerRef.get()).onPurchaseCanceled(pr);
		}
		
		public void onSuccess() {
			Logger.debug("Product chosen and payment confirmed.", "CentiliOfflinePaymentService");
			
			String message =
	                Resources.getString((Context) contextRef.get(), "processing_please_wait")
	                        + "\n"
	                        + Resources.getString((Context) contextRef.get(), "processing1");
	        session.getProgressDialog().setOnCancelListener(cancelListener);
	        session.setProgressMessage(message);        
	        session.setProgressVisible(true);
	        session.getProgressDialog().show();        
	        
	        // Only billing types MO and MT, in any letter case, continue; 'mo' passes, for
	        // example. Any other type goes to billingCallback.onFailure without sending anything.
	        String bt = session.getProduct().getBillingType();
	        
	        if (! bt.equalsIgnoreCase("MO") && ! bt.equalsIgnoreCase("MT"))
	        {
	        	Logger.debug("Billing type: " + bt + " is NOT supported.");
	        	billingCallback.onFailure();
	        }
	        else
	        {
	        	Logger.debug("Billing type: " + bt);
	        	
	        	if (session.getRequest().isConfirmationRequired()) 
				{
					ConfirmOperation co = new ConfirmOperation(billingCallback, session);
					setCurrentOperation(co);
					co.run();
				}
				else
				{
					message = Resources.getString((Context) contextRef.get(), "processing_please_wait")
			                + "\n"
			                + Resources.getString((Context) contextRef.get(), "processing2");
					session.setProgressMessage(message);
					
		        	// session.isSilent() supplies the third argument, and the send outcome goes to
		        	// smsSentCallback.
		        	SendSmsOperation sendSms =
		            		new SendSmsOperation(smsSentCallback, session, session.isSilent());
		        	setCurrentOperation(sendSms);
		            sendSms.run();		        			        	
		        	
		        	// After the send starts, the progress message changes and the dialog becomes
		        	// non-cancelable, so 'back' no longer reaches cancelListener.
		        	message = Resources.getString((Context) contextRef.get(), "processing_please_wait") + "\n" + Resources.getString((Context) contextRef.get(), "processing3");		        	
		        	session.setProgressMessage(message);
					session.getProgressDialog().setCancelable(false);									
				}
	        }
		}
	};
	
	/**
	 * Reports the end of the wait for reply SMS, whose parts the session stores.
	 */
	OperationCallback smsWaitCallback = new OperationCallback() {
		
		public void onFailure() {			
			Logger.debug("Waiting SMS failed.");

			// Failure dismisses the progress dialog and reports a failed purchase with the built
			// result.
			session.getProgressDialog().dismiss();
			
            PurchaseResult pr = buildResult();

            if (listenerRef != null && listenerRef.get() != null)
    			((PurchaseListener) listenerRef.get()).onPurchaseFailed(pr);                
		}
		
		public void onCancel() {
			Logger.debug("Waiting SMS canceled.");
			
	        // Cancel releases the session and clears the current slot. It then shows a canceled
	        // message whose text includes the phone_bill_maybe_charged note.
	        session.release();
	        setCurrentOperation(null);
	        
	        MessageOperation dprg = new MessageOperation(purchaseCanceledCallback, session);
	        dprg.setTitle(Resources.getString((Context) contextRef.get(), "purchase_canceled"));
	        dprg.setMessage(Resources.getString((Context) contextRef.get(), "purchase_has_been_canceled") + "\n" + Resources.getString((Context) contextRef.get(), "phone_bill_maybe_charged"));            
	        setOperation(dprg, true);
	        dprg.run();							
		}
		
		public void onSuccess() {
			Logger.debug("Waiting SMS operation COMPLETED.");
			
            SmsMessage[] messages = session.getReceivedMessages();
            
            // The bodies of all parts are joined in order with no separator, e.g. 'AB' and 'C'
            // give 'ABC', but only for the log; the parse receives the array itself.
            String all = "";                
            for (int i = 0; i < messages.length; i++)
                    all += messages[i].getMessageBody().toString();
            
            Logger.debug("Received SMS from expected number with text: " + all);                
            
            // The parse runs in the additional slot and reports to billingCallback, the same
            // callback ConfirmOperation uses.
            ParseSmsOperation pro = new ParseSmsOperation(billingCallback, session, messages);
                setOperation(pro, true);
                pro.run();				
		}
	};	
	
	/**
	 * These field initializers run before the constructor body, so each callback is built with
	 * this service passed in before the conditions list is filled.
	 */
	PurchaseStatusCallback billingCallback = new PaymentCompleteCallback(this);
	OperationCallback smsSentCallback = new SmsCallback(this);
	DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
	OperationCallback purchaseFailedCallback = new StateCompleteCallback(this);
	OperationCallback purchaseCanceledCallback = new CancelCallback(this);			
	
	/**
	 * Weak reference to the Activity. get() returns null once the activity has been collected.
	 */
	WeakReference contextRef;

	/**
	 * false returns currentOperation through getCurrentOperation, and true returns
	 * additionalOperation, matching the flag of setOperation.
	 */
	Operation selectOperation(boolean additional) {
		if (! additional)
			return getCurrentOperation();
		else
			return additionalOperation;
	}
	
	void setCurrentOperation(Operation op) {
		currentOperation = op;
	}
	
	/**
	 * false routes through setCurrentOperation, and true writes additionalOperation directly.
	 */
	final void setOperation(Operation op, boolean additional) {
		if (! additional)
			setCurrentOperation(op);
		else
			additionalOperation = op;
	}
	
	// transaction ids are kept as one ';'-separated list
	void storeTransactionId(String id)
	   {
	   	Logger.debug("Storing transaction id: " + id);
	   	
	   	SharedPreferences sp = 
	   			session.getContext().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
	   	String old = sp.getString("centili.transaction.ids", null);
	   	
	        String newOnes = "";
	        
	        // A missing or empty list stores the id alone; otherwise the id is appended, e.g.
	        // 'a;b' plus 'c' gives 'a;b;c'. An id already present is appended again.
	        if (TextUtils.isEmpty(old))
	        {
	        	newOnes = id;
	        }
	        else
	        {
	        	newOnes = old + ";" + id;
	        }
	        
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString("centili.transaction.ids", newOnes);
	        // commit writes the preference synchronously before the method returns.
	        editor.commit();
	   }		   
	   
	   /**
	    * Returns the first condition whose isMet() is false, in constructor order, or null when
	    * all conditions pass or the list is empty.
	    */
	   private PaymentCondition findUnmetCondition() {
		   
		   for (Object o : conditions)
		   {		   
			   PaymentCondition pc = (PaymentCondition) o;			   			   
			   if (! pc.isMet()) // not met
			   {
				   Logger.debug("Payment condition not met: " + pc.getDescription());
				   return pc;
			   }
		   }
		   
		   return null;
	   }

	/**
	 * Removes every entry equal to id, not just the first one.
	 */
	void removeTransactionId(String id) {
	   	Logger.debug("Removing transaction id: " + id);
	   	
	   	SharedPreferences 
	   		sp = session.getContext().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
	        
	   	String old = sp.getString("centili.transaction.ids", null);
	   	
	   	// When there is no stored list or the id is empty, nothing is written.
	   	if (TextUtils.isEmpty(old) || TextUtils.isEmpty(id))
	   	{
	   		Logger.debug("Transaction id not found!");	   		
	   	}
	   	else
	   	{	   		
	        	String newOnes = "";
	        
	        // Kept entries get a trailing ';' that is cut below. For example, 'a;b;a' without 'a'
	        // becomes 'b;' and then 'b'. Removing the only entry stores an empty string.
	        for (String s : old.split(";"))	        
	        	if (! s.equals(id))
	        		newOnes += s + ";";	            	      
	                        
	        	String oneMore = newOnes;
	            
	        	if (newOnes.length() > 0)
	        		oneMore = newOnes.substring(0, newOnes.length() - 1);
					
	        
	        SharedPreferences.Editor editor = sp.edit();
	        
	        if (TextUtils.isEmpty(old))
	        	editor.putString("centili.transaction.ids", null);
	        else
	        	editor.putString("centili.transaction.ids", oneMore);
	        
	        editor.commit();
        }        
	}
	
	/**
	 * The configuration parse runs in the current slot, and productsCallback continues the
	 * purchase.
	 */
	private void startOfflineConfig() {
		ParseOfflineConfigOperation poco = new ParseOfflineConfigOperation(productsCallback, session);
		setCurrentOperation(poco);
		poco.run();				
	}

	final Operation getCurrentOperation() {
		return currentOperation;
	}

	/**
	 * Fills in only what the session already holds, so an early cancel gives a result with most
	 * fields unset.
	 */
	final PurchaseResult buildResult() 
	{
		PurchaseResult pr = new PurchaseResult();
	
		if (session.getRequest() != null)
		{
			pr.setApiKey(session.getRequest().getApiKey());
			pr.setItemName(session.getRequest().getItemName());
			pr.setClientId(session.getRequest().getClientId());
		}
		
		if (session.getCatalog() != null)
		{
			// When a catalog exists, its client id overwrites the one copied from the request.
			pr.setClientId(session.getCatalog().getClientId());
			// Product details need both a catalog and a chosen product.
			if (session.getProduct() != null)
			{
				Product prd = session.getProduct();
				pr.setProductName(prd.getName());
				pr.setPrice(prd.getPrice().doubleValue());
				pr.setAmount(prd.getAmount());
			}
		}
		
		// The transaction id is copied only once instructions exist.
		if (session.getInstructions() != null)
		{
			pr.setTransactionId(session.getTransactionId());
		}
		
		// The status message is copied only from a billing result whose status equals
		// STATUS_SUCCESS.
		if (session.getBillingResult() != null && session.getBillingResult().getStatus().equals(Constants.STATUS_SUCCESS))
		{
			pr.setStatusMessage(session.getBillingResult().getMessage());
		}
		
		return pr;
	}
}
