/*
 * Reports a purchase failure with a null result to the MobilePaymentService's listener once the
 * operation succeeds; the other two outcomes only log.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.util.Logger;

class ClearResultCallback implements c.mpayments.android.operation.OperationCallback {
    final MobilePaymentService service;

    @Override
    public void onSuccess() {
        // callbackRef stays null until setCallback is called, so both the reference and its
        // referent are checked.
        if ((service.callbackRef != null) && (service.callbackRef.get() != null)) {
            service.callbackRef.get().onPurchaseFailed(null);
        }
    }

    @Override
    public void onFailure()
    {
        Logger.log("Reached impossible state.");
    }

    @Override
    public void onCancel()
    {
        Logger.log("Reached impossible state.");
    }

    ClearResultCallback(MobilePaymentService svc) {
        service = svc;
    }
}
