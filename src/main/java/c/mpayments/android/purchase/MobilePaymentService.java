/*
 * Runs a mobile purchase as a chain of operations, each started with one of the callback objects
 * built in the constructor. A callback's outcome picks the next operation, so control passes from
 * callback to callback rather than through one method. startPurchase checks the device and network
 * conditions and creates the SubscriptionSession that all steps share. It then goes to a condition
 * message, a pending-transaction check or continuePurchase. Two operation slots, currentOperation
 * and additionalOperation, are kept, and the Activity lifecycle methods pause, resume, restore or
 * destroy whichever are set.
 */
package c.mpayments.android.purchase;

import android.app.Activity;
import android.content.DialogInterface;

import c.mpayments.android.SubscriptionUtils;
import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.condition.CarrierCondition;
import c.mpayments.android.condition.CountryCondition;
import c.mpayments.android.condition.DeviceCondition;
import c.mpayments.android.condition.NetworkCondition;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.common.ConnectionCheckOperation;
import c.mpayments.android.session.SubscriptionSession;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.NetworkUtils;
import c.mpayments.android.util.TransactionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MobilePaymentService implements PaymentApi {
    /**
     * Shared working list for buildConditions and buildFlowConditions.
     */
    private List conditions = new ArrayList();
    private android.content.DialogInterface.OnCancelListener progressCancelListener;
    private c.mpayments.android.operation.OperationCallback conditionCallback;
    private c.mpayments.android.operation.OperationCallback pendingCheckCallback;
    private c.mpayments.android.operation.OperationCallback countryLookupCallback;
    private c.mpayments.android.operation.OperationCallback productsCallback;
    /**
     * These package-private callbacks are read by the callback classes in this package. For
     * example, FlowDispatchCallback passes smsWaitCallback, smsSentCallback, pinCallback,
     * mobileDataCallback and paymentReceiptCallback to the operations it starts.
     */
    c.mpayments.android.operation.OperationCallback productChoiceCallback;
    c.mpayments.android.operation.OperationCallback paymentInitCallback;
    c.mpayments.android.operation.OperationCallback pinCallback;
    c.mpayments.android.operation.OperationCallback fallbackCallback;
    c.mpayments.android.operation.OperationCallback productConfirmCallback;
    c.mpayments.android.operation.OperationCallback flowDispatchCallback;
    c.mpayments.android.operation.OperationCallback smsWaitCallback;
    c.mpayments.android.operation.OperationCallback cancelledCallback;
    c.mpayments.android.operation.OperationCallback transactionCancelCallback;
    c.mpayments.android.operation.OperationCallback smsSentCallback;
    c.mpayments.android.operation.OperationCallback purchaseFailCallback;
    c.mpayments.android.operation.OperationCallback paymentReceiptCallback;
    c.mpayments.android.operation.OperationCallback additionalOperationCallback;
    c.mpayments.android.operation.OperationCallback mobileDataCallback;
    c.mpayments.android.operation.OperationCallback confirmCallback;
    c.mpayments.android.operation.OperationCallback processingCallback;
    c.mpayments.android.operation.PurchaseStatusCallback paymentServiceCallback;
    c.mpayments.android.operation.OperationCallback transactionRemovalCallback;
    c.mpayments.android.operation.OperationCallback finishCallback;
    c.mpayments.android.operation.OperationCallback completionCallback;
    DialogInterface.OnCancelListener cancelListener;
    /**
     * Null until setCallback is called, so users of it must check both the reference and its
     * referent, as ClearResultCallback does.
     */
    WeakReference<PurchaseListener> callbackRef;
    /**
     * Created anew by startPurchase and by checkPendingPurchase; it is null before either runs,
     * which onCreate checks for.
     */
    SubscriptionSession session;
    /**
     * The operation driving the flow at the moment; cancel and the lifecycle methods forward to
     * it.
     */
    Operation currentOperation;
    /**
     * Second slot, reached through getOperation(true) and setOperation(..., true); the lifecycle
     * methods treat it like currentOperation.
     */
    Operation additionalOperation;
    /**
     * Held weakly so the service does not keep a discarded Activity from being collected; onCreate
     * replaces it with the new one.
     */
    WeakReference<Activity> contextRef;

    /**
     * Builds every callback once, each bound to this service, so the same instances serve every
     * purchase; only the activity reference depends on the argument.
     */
    public MobilePaymentService(Activity activity) {
        super();
        callbackRef = null;
        session = null;
        currentOperation = null;
        additionalOperation = null;
        conditionCallback = new ClearResultCallback(this);
        pendingCheckCallback = new ContinueFlowCallback(this);
        countryLookupCallback = new CountryLookupCallback(this);
        productsCallback = new ProductsCallback2(this);
        productChoiceCallback = new ProductChoiceCallback2(this);
        paymentInitCallback = new PaymentInitCallback2(this);
        pinCallback = new PinCallback(this);
        fallbackCallback = new FallbackCallback(this);
        productConfirmCallback = new ProductConfirmCallback(this);
        flowDispatchCallback = new FlowDispatchCallback(this);
        smsWaitCallback = new SmsWaitCallback2(this);
        cancelledCallback = new CancelledCallback(this);
        transactionCancelCallback = new TransactionCancelCallback(this);
        smsSentCallback = new SmsSentCallback(this);
        purchaseFailCallback = new PurchaseFailCallback(this);
        paymentReceiptCallback = new PaymentReceiptCallback(this);
        additionalOperationCallback = new AdditionalOperationCallback(this);
        mobileDataCallback = new MobileDataCallback(this);
        confirmCallback = new ConfirmCallback(this);
        processingCallback = new ProcessingCallback(this);
        paymentServiceCallback = new PaymentServiceCallback(this);
        transactionRemovalCallback = new TransactionRemovalCallback(this);
        finishCallback = new FinishCallback(this);
        completionCallback = new CompletionCallback2(this);
        cancelListener = new DialogCancelListener2(this);
        progressCancelListener = new ProgressCancelListener(this);
        contextRef = new WeakReference(activity);
    }

    // Returns the additional operation when asked for, otherwise the current one.
    c.mpayments.android.operation.Operation getOperation(boolean isServerReq) {
        c.mpayments.android.operation.Operation op;
        if (!isServerReq)
        {
            op = getCurrentOperation();
        } else
        {
            op = additionalOperation;
        }
        return op;
    }

    /**
     * Writes the slot that getOperation reads for the same flag. false goes through
     * setCurrentOperation, and true writes additionalOperation directly.
     */
    final void setOperation(c.mpayments.android.operation.Operation operation, boolean isServerReq) {
        if (!isServerReq)
        {
            setCurrentOperation(operation);
        } else
        {
            additionalOperation = operation;
        }
    }

    /**
     * Checks the condition list in insertion order and returns the first unmet condition. It
     * returns null only when all are met. The list holds only this purchase's conditions.
     */
    private c.mpayments.android.condition.PaymentCondition buildConditions() {
        // New condition objects are built on each call, from the Activity held at call time.
        conditions.clear();
        conditions.add(new NetworkCondition(contextRef.get()));
        conditions.add(new CountryCondition(contextRef.get()));
        conditions.add(new CarrierCondition(contextRef.get()));
        conditions.add(new DeviceCondition(contextRef.get()));
        Iterator iterator = conditions.iterator();
        c.mpayments.android.condition.PaymentCondition condition;
        while (iterator.hasNext()) {
            condition = (c.mpayments.android.condition.PaymentCondition) iterator.next();
            // The check order is network, country, carrier, device. For example, with no network
            // and a wrong country, only the network condition is returned and logged.
            if (!condition.isMet()) {
                Logger.log((new StringBuilder()).append("Payment condition not met: ").append(condition.getName()).toString());
                return condition;
            }
        }
        return null;
    }

    /**
     * Reduced check that startPurchase uses when there is no connection. Only country and carrier
     * are tested, so network and device conditions cannot block the start. Like buildConditions,
     * it returns the first unmet condition or null.
     */
    private c.mpayments.android.condition.PaymentCondition buildFlowConditions() {
        conditions.clear();
        conditions.add(new CountryCondition(contextRef.get()));
        conditions.add(new CarrierCondition(contextRef.get()));
        Iterator iterator = conditions.iterator();
        c.mpayments.android.condition.PaymentCondition condition;
        while (iterator.hasNext()) {
            condition = (c.mpayments.android.condition.PaymentCondition) iterator.next();
            if (!condition.isMet()) {
                Logger.log((new StringBuilder()).append("Payment condition not met: ").append(condition.getName()).toString());
                return condition;
            }
        }
        return null;
    }

    /**
     * With a connection it goes straight to processPurchase. Otherwise it starts a connection
     * check whose outcome reaches countryLookupCallback.
     */
    final void continuePurchase() {
        if (NetworkUtils.isConnected(contextRef.get())) {
            processPurchase();
        } else {
            ConnectionCheckOperation operation = new ConnectionCheckOperation(countryLookupCallback,
                    session);
            setCurrentOperation(operation);
            operation.run();
        }
    }

    /**
     * Requires a session whose request has a non-null price, because getPrice().doubleValue() is
     * read directly.
     */
    final void processPurchase() {
    // A price of -1 means the request has no preset price, so a product has to be selected first.
    if(Double.compare(session.getRequest().getPrice().doubleValue(), -1D) != 0)
    {
        String preparingMessage = (new StringBuilder()).append(c.mpayments.android.util.Resources.getString(contextRef.get(), "processing_please_wait")).append("\n").append(c.mpayments.android.util.Resources.getString(contextRef.get(), "processing1")).toString();
        // The cancel listener is attached before show(), so a back press during product
        // confirmation reaches cancelListener.
        session.getProgressDialog().setOnCancelListener(cancelListener);
        session.setProgressMessage(preparingMessage);
        // This flag is what onCreate reads to decide whether to show the dialog again after a
        // configuration change.
        session.setProgressVisible(true);
        session.getProgressDialog().show();
        c.mpayments.android.operation.flow.ProductConfirmOperation productconfirmoperation = new c.mpayments.android.operation.flow.ProductConfirmOperation(paymentInitCallback, session);
        setCurrentOperation(productconfirmoperation);
        productconfirmoperation.run();
    } else
    {
        // Without a preset price, the product list is fetched first and its result goes to
        // productsCallback.
        c.mpayments.android.dialog.GetProductsOperation productselectoperation = new c.mpayments.android.dialog.GetProductsOperation(productsCallback, session);
        setCurrentOperation(productselectoperation);
        productselectoperation.run();
    }

    }

    /**
     * Fills a PurchaseResult from whatever the session holds so far. Each group of fields is
     * guarded, so an early failure still yields a result with only the known fields set. Product
     * data is copied only when an operator is also known, and the transaction id only once
     * instructions exist.
     */
    final c.mpayments.android.PurchaseResult createTransactionInfo() {
        c.mpayments.android.PurchaseResult info = new PurchaseResult();
        if(session.getRequest() != null) {
            info.setServiceId(session.getRequest().getServiceId());
            info.setItemName(session.getRequest().getItemName());
            info.setClientData(session.getRequest().getClientData());
        }
        if(session.getOperator() != null) {
            info.setOperatorName(session.getOperator().getName());
            if(session.getProduct() != null) {
                c.mpayments.android.model.product.Product p = session.getProduct();
                info.setProductId(p.getId());
                info.setPrice(p.getPrice().doubleValue());
                info.setQuantity(p.getQuantity().intValue());
                info.setCurrency(p.getCurrency());
            }
        }
        if(session.getInstructions() != null) {
            info.setTransactionId(session.getTransactionId());
        }
        // The status message is taken only when the purchase status is the with-message status.
        if(session.getPurchaseStatus() != null && session.getPurchaseStatus().getStatus().equals(Constants.STATUS_WITH_MESSAGE)) {
            info.setStatusMessage(session.getPurchaseStatus().getMessage());
        }
        return info;
    }

    /**
     * Prefers a result already stored in the session and builds one only when none is there. In
     * both cases the status message is refreshed from the latest purchase status, so a stored
     * result picks up a message that arrived later.
     */
    final c.mpayments.android.PurchaseResult getTransactionInfo() {
        c.mpayments.android.PurchaseResult info = session.getResult();
        if(info == null) {
            info = createTransactionInfo();
        }
        if(session.getPurchaseStatus() != null && session.getPurchaseStatus().getStatus().equals(Constants.STATUS_WITH_MESSAGE)) {
            info.setStatusMessage(session.getPurchaseStatus().getMessage());
        }
        return info;
    }

    final c.mpayments.android.operation.Operation getCurrentOperation() {
        return currentOperation;
    }

    /**
     * Only stores the reference; the previous operation is not stopped here, so callers that
     * replace a running operation stop it themselves.
     */
    void setCurrentOperation(c.mpayments.android.operation.Operation operation) {
        currentOperation = operation;
    }

    /**
     * Returns 1 when a condition blocks the purchase and 0 otherwise, including when the flow goes
     * on asynchronously. The conditions are checked before the session exists, so the
     * ConditionNotMetOperation gets the session created right after. When the conditions are met,
     * the pending-transaction operation runs only if the pending check is enabled and
     * TransactionHelper reports pending transactions.
     */
    @Override
    public long startPurchase(PurchaseRequest request) {
        c.mpayments.android.condition.PaymentCondition condition;
        if(NetworkUtils.isConnected(contextRef.get()))
            condition = buildConditions();
        else
            condition = buildFlowConditions();
        // Created after the checks but before any operation, since every operation takes the
        // session.
        session = new SubscriptionSession(request, contextRef.get());
        if (condition != null) {
            c.mpayments.android.operation.common.ConditionNotMetOperation conditionnotmetoperation =
                    new c.mpayments.android.operation.common.ConditionNotMetOperation(condition,
                            conditionCallback, session);
            setCurrentOperation(conditionnotmetoperation);
            conditionnotmetoperation.run();
            return 1L;
        } else if(!SubscriptionUtils.isPendingCheckEnabled() ||
                !TransactionHelper.hasPending(session.getContext())) {
            // Reached when the pending check is disabled, in which case TransactionHelper is not
            // consulted at all, or when nothing is pending.
            continuePurchase();
        } else {
            Logger.log("There are PENDING transactions!");
            c.mpayments.android.operation.pending.PendingTransactionsOperation pendingtransactionsoperation =
                    new c.mpayments.android.operation.pending.PendingTransactionsOperation(pendingCheckCallback, session);
            setCurrentOperation(pendingtransactionsoperation);
            pendingtransactionsoperation.run();
        }
        return 0L;
    }

    @Override
    public void cancel() {
        Logger.log("Cleanup", "CentiliPaymentService");
        if(session != null)
            session.release();
        // Each operation is stopped and its slot cleared, so the later lifecycle calls find
        // nothing to forward to.
        if(getCurrentOperation() != null || getOperation(true) != null) {
            session.release();
            if(getCurrentOperation() != null) {
                Logger.log("Destroying current operation...");
                getCurrentOperation().stop();
                setCurrentOperation(null);
            }
            if(getOperation(true) != null) {
                Logger.log("Destroying additional operation...");
                getOperation(true).stop();
                setOperation(null, true);
            }
        }
    }

    /**
     * The new activity replaces the weak reference; before the first purchase, without a session,
     * that is all. If the dialog was visible, it gets the cancel listener back and is shown again.
     * Then both operations are restored.
     */
    @Override
    public void onCreate(Activity activity) {
        Logger.log("Centili payment service notified of configuration CHANGE.");
        contextRef = new WeakReference(activity);
        if (session == null) {
            return;
        }
        // The session gets the new Activity before the dialog is shown again and before the
        // operations are restored.
        session.setActivity(activity);
        if (session.isProgressVisible()) {
            session.getProgressDialog().setOnCancelListener(cancelListener);
            session.getProgressDialog().show();
        }
        if(currentOperation != null) {
            Logger.log("Resuming current operation...");
            currentOperation.restore();
        }
        if(additionalOperation != null) {
            Logger.log("Resuming additional operation...");
            additionalOperation.restore();
        }
    }

    /**
     * The listener is held weakly; callbacks check the referent and skip delivery when it has been
     * collected.
     */
    public void setCallback(PurchaseListener listener) {
        callbackRef = new WeakReference(listener);
    }

    /**
     * Starts a new session, replacing any earlier one, to check the status of a previous
     * transaction. It shows the waiting dialog with the cancel listener attached and runs a
     * PurchaseOperation whose outcome goes to paymentServiceCallback. The true flag and the
     * "purchase_wait" note are passed through to that operation.
     */
    public void checkPendingPurchase() {
        Logger.log("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
        PurchaseRequest request = new PurchaseRequest("dummy");
        session = new SubscriptionSession(request, contextRef.get());
        String waitingMessage = (new StringBuilder()).append(c.mpayments.android.util.Resources.getString(contextRef.get(), "processing_please_wait")).append("\n").append(c.mpayments.android.util.Resources.getString(contextRef.get(), "processing3")).toString();
        session.getProgressDialog().setOnCancelListener(cancelListener);
        session.setProgressMessage(waitingMessage);
        session.getProgressDialog().show();
        session.setProgressVisible(true);
        String extraNote = c.mpayments.android.util.Resources.getString(contextRef.get(), "purchase_wait");
        c.mpayments.android.operation.ui.PurchaseOperation checkpurchasestatusoperation =
                new c.mpayments.android.operation.ui.PurchaseOperation(paymentServiceCallback,
                session, true, extraNote);
        setCurrentOperation(checkpurchasestatusoperation);
        checkpurchasestatusoperation.run();
    }

    /**
     * Runs only when an operation exists. It releases the session and then calls destroy() on each
     * operation, but leaves both fields set.
     */
    @Override
    public void onDestroy(Activity activity) {
        if(currentOperation != null || additionalOperation != null) {
            session.release();
            if(currentOperation != null) {
                Logger.log("Destroying current operation...");
                currentOperation.destroy();
            }
            if(additionalOperation != null) {
                Logger.log("Destroying additional operation...");
                additionalOperation.destroy();
            }
        }
    }

    /**
     * Forwards pause, and the resume below forwards resume, to whichever operations are set;
     * neither changes the slots.
     */
    @Override
    public void onPause(Activity activity) {
        if(currentOperation != null || additionalOperation != null) {
            if(currentOperation != null) {
                Logger.log("Pausing current operation...");
                currentOperation.pause();
            }
            if(additionalOperation != null) {
                Logger.log("Pausing additional operation...");
                additionalOperation.pause();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.log("CentiliPaymentService.notifyOnResume() called.");
        if(currentOperation != null || additionalOperation != null) {
            if(currentOperation != null) {
                Logger.log("Resuming current operation...");
                currentOperation.resume();
            }
            if(additionalOperation != null) {
                Logger.log("Resuming additional operation...");
                additionalOperation.resume();
            }
        }
    }
}
