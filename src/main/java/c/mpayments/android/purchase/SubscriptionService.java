/*
 * Drives one subscription purchase as a chain of operations: each operation reports to one of the
 * listener objects held here, and that listener starts the next operation. startPurchase checks
 * the device conditions, then shows an unmet-condition dialog, resumes a pending transaction, or
 * fetches products. Up to two operations are live, the current one and an additional SMS send, and
 * the activity lifecycle methods forward pause, resume, configuration change and destroy to them.
 * Pending transaction ids persist between runs in shared preferences, while the session holds the
 * request, the responses and the progress dialog.
 */
package c.mpayments.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.SubscriptionUtils;
import c.mpayments.android.condition.CarrierCondition;
import c.mpayments.android.condition.CountryCondition;
import c.mpayments.android.condition.DeviceCondition;
import c.mpayments.android.condition.NetworkCondition;
import c.mpayments.android.condition.PaymentCondition;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.PurchaseStatusCallback;
import c.mpayments.android.operation.common.ConditionNotMetOperation;
import c.mpayments.android.operation.ui.PurchaseOperation;
import c.mpayments.android.dialog.GetProductsOperation;
import c.mpayments.android.operation.pending.PendingTransactionsOperation;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Resources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionService implements PaymentApi {
	/**
	 * Checked in insertion order (network, country, carrier, device); the first unmet condition
	 * stops the purchase.
	 */
	private List conditions = new ArrayList();
	/**
	 * Held weakly so the service does not keep a destroyed activity reachable; onCreate replaces
	 * it after a configuration change.
	 */
	WeakReference activityRef;
	/**
	 * Null until setCallback is called; most listeners call get() on it directly, so setCallback
	 * should come before startPurchase.
	 */
	WeakReference callbackRef = null;
	/**
	 * Replaced on each startPurchase and checkPreviousPurchase; the listeners read it for the
	 * current state.
	 */
	SubscriptionSession session = null;
	/**
	 * The operation that receives lifecycle calls and is cancelled by the dialog's back key; it is
	 * overwritten each time a step starts.
	 */
	private Operation currentOperation = null;
    /**
     * Holds the SMS send while the status check occupies the current slot.
     */
    private Operation additionalOperation = null;
    /**
     * Set by ProductChoiceListener from the chosen product's period and copied into results by
     * buildResult.
     */
    int periodDays;
    
    /**
     * Each listener is created once per service and reused across purchases; all of them hold this
     * service and read its fields directly.
     */
    private OperationCallback conditionListener = new ConditionListener(this);
    private OperationCallback pendingListener = new PendingListener(this);
    private OperationCallback productsListener = new ProductsListener(this);
    OperationCallback productChoiceListener = new ProductChoiceListener(this);
    OperationCallback instructionsListener = new InstructionsListener(this);
    OperationCallback smsListener = new SmsListener(this);
    PurchaseStatusCallback purchaseListener = new PurchaseResultListener(this);
    OperationCallback errorListener = new ErrorListener(this);
    OperationCallback canceledListener = new CanceledListener(this);
    DialogInterface.OnCancelListener cancelDialogListener = new CancelDialogListener(this);
    
    /**
     * The conditions are built from this activity at construction and are evaluated when
     * startPurchase runs.
     */
    public SubscriptionService(Activity callingActivity) {
        activityRef = new WeakReference(callingActivity);
        this.conditions.add(new NetworkCondition(callingActivity));
        this.conditions.add(new CountryCondition(callingActivity));
        this.conditions.add(new CarrierCondition(callingActivity));
        this.conditions.add(new DeviceCondition(callingActivity));
    }
    
    // true selects the additional (SMS) operation, false the current one
    Operation getOperation(boolean isSmsOp) {
        return (!isSmsOp) ? this.getCurrentOperation() : this.additionalOperation;
    }
    
    void setCurrentOperation(Operation operation) {
        this.currentOperation = operation;
    }
    
    /**
     * Routing by flag keeps the SMS send from replacing the current operation; for example,
     * setOperation(sms, true) leaves currentOperation untouched.
     */
    final void setOperation(Operation newOperation, boolean isSmsOp) {
        if (!isSmsOp) {
            setCurrentOperation(newOperation);
        } else {
            this.additionalOperation = newOperation;
        }
    }
    
    // Pending transaction ids are kept as a ';'-separated list
    void storeTransactionId(String id) {
        Logger.debug("Storing transaction id: " + id);
        // The same preferences file and key are read by readTransactionId, removeTransactionId and
        // hasPendingTransactions.
        SharedPreferences pref = session.getContext().getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String storedIds = pref.getString("centili.subscription.ids", null);
        // Example: stored "a;b" plus "c" gives "a;b;c", while a missing or empty value gives just
        // "c"; duplicates are not checked.
        if (!TextUtils.isEmpty(storedIds)) {
            storedIds += ";";
            storedIds += id;
        } else {
            storedIds = id;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("centili.subscription.ids", storedIds);
        // commit() writes synchronously, so the id is saved before InstructionsListener starts the
        // SMS send.
        editor.commit();
    }

    void removeTransactionId(String id) {
        Logger.debug("Removing transaction id: " + id);
        String result = "";
        SharedPreferences pref = session.getContext().getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String storedIds = pref.getString("centili.subscription.ids", null);
        if (!TextUtils.isEmpty(storedIds)) {
            // Every entry equal to id is dropped, not just the first; for example, "a;b;a" minus
            // "a" gives "b".
            String[] ids = storedIds.split(";");
            for (String curr : ids) {
                if (!curr.equals(id)) {
                    result += curr + ";";
                }
            }

            // Trims the trailing separator; if every id was removed, the result stays empty, which
            // hasPendingTransactions treats as nothing pending.
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("centili.subscription.ids", (!TextUtils.isEmpty(storedIds)) ? result
                    : null);
            editor.commit();
        } else {
            Logger.debug("Transaction id not found!");
        }

    }

    /**
     * Returns the first failing condition in list order, or null when all of them pass.
     */
    private PaymentCondition findUnmetCondition() {
        for (Object obj : this.conditions) {
            PaymentCondition condition = (PaymentCondition) obj;
            if (condition.isMet() == false) {
                Logger.debug("Payment condition not met: " + condition.getName());
                return condition;
            }
        }
        return null;
    }
    
    /**
     * Registered as current before run, so a cancel or lifecycle call during the fetch reaches it.
     */
    final void startGetProducts() {
        GetProductsOperation op = new GetProductsOperation(this.productsListener, this.session);
        this.setCurrentOperation(op);
        op.run();
    }
    
    /**
     * Each section is filled only when its source exists, so a result built early, such as on
     * cancel at product choice, has the request fields but no transaction id.
     */
    final PurchaseResult buildResult() {
        PurchaseResult result = new PurchaseResult();

        if (session.getRequest() != null) {
            result.setApiKey(session.getRequest().getApiKey());
            result.setClientId(session.getRequest().getClientId());
            result.setInfo(session.getRequest().getInfo());
        }

        if (session.getProductsResponse() != null) {
            result.setServiceName(session.getProductsResponse().getServiceName());
            result.setCurrency(session.getProductsResponse().getCurrency());
            if (session.getSelectedProduct() != null) {
                // Quantity is fixed at one, and periodDays is whatever ProductChoiceListener set,
                // for example 30 for a monthly product.
                result.setPrice(session.getSelectedProduct().getPrice().doubleValue());
                result.setQuantity(1);
                result.setPeriodDays(periodDays);
            }
        }

        if (session.getInstructions() != null) {
            // The id is read from the session, while the instructions object only decides whether
            // it is copied.
            result.setTransactionId(session.getTransactionId());
        }

        // Status details are copied only when the status equals the success code.
        if (session.getPurchaseStatus() != null
                && session.getPurchaseStatus().getStatus().equals(Constants.STATUS_SUCCESS)) {
            result.setStatusDetails(session.getPurchaseStatus().getStatusDetails());
        }

        return result;
    }

    final Operation getCurrentOperation() {
        return this.currentOperation;
    }

	@Override
	public long startPurchase(PurchaseRequest request) {
		// Conditions are checked before the session is created, and the session is created either
		// way, so the condition dialog also has one.
		PaymentCondition unmetCondition = findUnmetCondition();
        session = new SubscriptionSession(request, (Context) this.activityRef
                .get());

        if (unmetCondition != null) {
            Operation op = new ConditionNotMetOperation(unmetCondition,
                    this.conditionListener, session);
            this.setCurrentOperation(op);
            op.run();
            // Returns 1 when a condition blocks the purchase and 0 when the flow goes on; the
            // actual outcome arrives later through the PurchaseListener.
            return 1;
        } else {
            // A stored pending id takes priority over a new purchase only when SubscriptionUtils
            // has the pending check enabled.
            if (SubscriptionUtils.isPendingCheckEnabled()
                    && this.hasPendingTransactions((Context) this.activityRef
                            .get())) {
                Logger.debug("There are PENDING transactions!");
                Operation op = new PendingTransactionsOperation(
                        this.pendingListener, session);
                this.setCurrentOperation(op);
                op.run();
            } else {
                startGetProducts();
            }
            return 0;
        }
    }

    /**
     * Returns the earliest stored id (the first in the list) or null when none is stored; for
     * example, "a;b" yields "a".
     */
    private String readTransactionId() {
		Logger.debug("Reading transaction id...");
        String tid = null;
        SharedPreferences pref = session.getContext().getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String storedIds = pref.getString("centili.subscription.ids", null);
        if (!TextUtils.isEmpty(storedIds)) {
            String[] ids = storedIds.split(";");
            Logger.debug("Found id: " + ids[0]);
            tid = ids[0];
        } else {
            Logger.debug("Found no ids!");
        }

        return tid;
    }

    public void setCallback(PurchaseListener callbackListener) {
        // Held weakly, like the activity, so the caller must keep its own reference to the
        // listener for it to be called.
        this.callbackRef = new WeakReference(callbackListener);
    }

    @Override
    public void cancel() {
        Logger.debug("Cleanup", "CentiliSubscriptionService");
        // With no session (no purchase started), this only logs.
        if (this.session != null) {
            this.session.cleanup();
        }
    }

    @Override
    public void onCreate(Activity callingActivity) {
        Logger.debug("Centili payment service notified of configuration CHANGE.");
        // The new activity is stored before the session check, so a later startPurchase also uses
        // it.
        this.activityRef = new WeakReference(callingActivity);
        // Before any purchase or status check there is no session to hand the activity to.
        if (this.session == null) {
            return;
        }
        this.session.setActivity(callingActivity);
        // A dialog that was showing is shown again with its cancel listener reattached, so the
        // back key still cancels after the change.
        if (this.session.isProgressShowing()) {
            this.session.getProgressDialog().setOnCancelListener(this.cancelDialogListener);
            this.session.getProgressDialog().show();
        }
        if (this.currentOperation != null) {
            Logger.debug("Resuming current operation...");
            this.currentOperation.onConfigurationChanged();
        }
    }

    @Override
    public void onResume(Activity callingActivity) {
        Logger.debug("CentiliSubscriptionService.notifyOnResume() called.");
        // The two slots are resumed independently, and either may be null.
        if (this.currentOperation != null || this.additionalOperation != null) {
            if (this.currentOperation != null) {
                Logger.debug("Resuming current operation...");
                this.currentOperation.resume();
            }

            if (this.additionalOperation != null) {
                Logger.debug("Resuming additional operation...");
                this.additionalOperation.resume();
            }

        }
    }

    @Override
    public void onDestroy(Activity callingActivity) {
        // Cleanup and stop happen only when a current operation exists, and the additional SMS
        // operation is not stopped here.
        if (this.currentOperation != null) {
            Logger.debug("Pausing current operation...");
            this.session.cleanup();
            this.currentOperation.stop();
        }

    }

    @Override
    public void onPause(Activity callingActivity) {
        // Mirrors onResume: each non-null slot is paused independently.
        if (this.currentOperation != null || this.additionalOperation != null) {
            if (this.currentOperation != null) {
                Logger.debug("Pausing current operation...");
                this.currentOperation.pause();
            }

            if (this.additionalOperation != null) {
                Logger.debug("Pausing additional operation...");
                this.additionalOperation.pause();
            }

        }
    }

    /**
     * Uses the given context instead of the session, so it works without a session; any non-empty
     * stored value counts as pending.
     */
    public boolean hasPendingTransactions(Context context) {
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String storedIds = pref.getString("centili.subscription.ids", null);
        if (!TextUtils.isEmpty(storedIds)) {
            Logger.debug("Transactions: " + storedIds);
            result = true;
        }

        return result;
    }

    public void checkPreviousPurchase() {
        Logger.debug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
        // A fresh session with no request replaces the old one, and only the stored transaction id
        // is needed to query the status.
        this.session = new SubscriptionSession(null, (Context) this.activityRef.get());
        this.session.setTransactionId(this.readTransactionId());
        this.session.getProgressDialog().setOnCancelListener(this.cancelDialogListener);
        // The dialog is shown with its cancel listener before the status check starts, so the back
        // key can cancel the check.
        this.session.getProgressDialog().show();
        this.session.setProgressShowing(true);
        String processingString = Resources.getString((Context) this.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + Resources
                        .getString((Context) this.activityRef.get(), "processing_subscription");
        this.session.setProgressMessage(processingString);
        String extraNote = Resources.getString((Context) this.activityRef.get(),
                "purchase_wait");
        // Results arrive at PurchaseResultListener, the same callback used after a new SMS
        // purchase.
        Operation operation = new PurchaseOperation(this.purchaseListener,
                this.session, true, extraNote);
        this.setCurrentOperation(operation);
        operation.run();
    }

}
