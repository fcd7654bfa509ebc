/*
 * Reacts to the result of fetching products and picks the product to buy. When the purchase
 * request names neither a price nor a product index, the user gets a product chooser. Otherwise
 * the product is looked up in the fetched price points or packages and stored in the session, and
 * the flow moves to payment or product confirmation while a cancellable progress dialog is shown.
 * Failure maps the products response status to a specific error message, and cancel shows a
 * cancellation notice.
 */
package c.mpayments.android.purchase;

import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.operation.common.ConfirmOperation;
import c.mpayments.android.operation.ui.MessageOperation;
import c.mpayments.android.dialog.ChooseProductOperation;
import c.mpayments.android.operation.flow.ProductConfirmOperation;
import c.mpayments.android.util.Constants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.PricePoints;
import c.mpayments.android.util.Resources;

/**
 * Calls made after the products are fetched.
 */
class ProductsCallback2 implements OperationCallback{
    /**
     * Set once in the constructor; holds the session, context reference, callbacks and the current
     * and additional operations.
     */
    final MobilePaymentService controller;

    ProductsCallback2(MobilePaymentService controller){
        this.controller = controller;
    }

    @Override
    public void onSuccess() {
        Logger.debug("Get products operation COMPLETED.");

        // A value of -1 in either field marks it as unset for the branches below.
        Double pricePoint = controller.session.getPurchaseRequest().getPrice();
        int productIndex = controller.session.getPurchaseRequest().getProductIndex();

        // Only when both are -1 does the user choose; e.g. price 0.99 with index -1 skips the
        // chooser and looks up by price.
        if(Double.compare(pricePoint, -1) == 0 && productIndex == -1) {
            //ask user to choose a product
            ChooseProductOperation chooseProduct = new ChooseProductOperation(controller.productChoiceCallback,
                    controller.session);
            controller.setCurrentOperation(chooseProduct);
            chooseProduct.run();
        } else {

            String progressMessage = Resources.getString(controller.contextRef.get(), "processing_please_wait")+"\n"+Resources.getString(controller.contextRef.get(),
                    "processing1");
            // Attached before show, so pressing back during the lookup goes to cancelListener.
            controller.session.getProgressDialog().setOnCancelListener(controller.cancelListener);
            controller.session.setProgressMessage(progressMessage);
            controller.session.setProgressCancelable(true);
            controller.session.getProgressDialog().show();

            Product product = null;
            // The sizes of both lists bound the index checks, so an out-of-range index falls
            // through to the price lookup instead of throwing.
            int pricePointSize = controller.session.getProductsResponse().getPricePoints().size();
            int packageSize = controller.session.getProductsResponse().getPackages().size();

            // The index is tried against price points first, then packages: with 3 price points
            // and 5 packages, index 2 selects price point 2 and index 4 selects package 4.
            if(productIndex > -1 && productIndex < pricePointSize) {
                product = (Product) controller.session.getProductsResponse().getPricePoints().get(productIndex);
            } else if(productIndex > -1 && productIndex < packageSize) {
                product = (Product) controller.session.getProductsResponse().getPackages().get(productIndex);
            } else if(Double.compare(pricePoint, -1) != 0 && pricePointSize > 0) {
                // findPricePointIndex picks the position from the fetched response; its result is
                // used directly as a list index.
                int chosenPricePointIndex = PricePoints.findPricePointIndex(pricePoint, controller.session.getProductsResponse());
                product = (Product) controller.session.getProductsResponse().getPricePoints().get(chosenPricePointIndex);
            } else if(Double.compare(pricePoint, -1) != 0 && packageSize > 0) {
                int packageIndex = PricePoints.findPackageIndex(pricePoint, controller.session.getProductsResponse());
                product = (Product) controller.session.getProductsResponse().getPackages().get(packageIndex);
            }


            // Null here means no branch matched, e.g. index 7 with 3 price points, 5 packages and
            // price -1.
            if(product==null) {
                //there should be package or price point for that service
                Logger.debug("Pre-selection - There is no price point or package index for that service",
                        "CentiliPaymentService");
                // Before the error is shown, session.cleanUp runs and any current or additional
                // operation is destroyed; with neither set, cleanUp is skipped.
                if(controller.currentOperation!= null || controller.additionalOperation != null){
                    //if there are operations running, destroy them
                    controller.session.cleanUp();
                    if(controller.currentOperation != null){
                        Logger.debug("Destroying current operation...");
                        controller.currentOperation.destroy();
                    }
                    if(controller.additionalOperation != null){
                        Logger.debug("Destroying additional operation...");
                        controller.additionalOperation.destroy();
                    }
                }
                // The error becomes the current operation and its dismissal goes to
                // completionCallback.
                MessageOperation errorMessage = new MessageOperation(controller.completionCallback, controller.session);
                errorMessage.setTitle(Resources.getString(controller.contextRef.get(), "purchase_unsuccessfull"));
                errorMessage.setMessage(Resources.getString(controller.contextRef.get(), "please_try_again")+"\n"+Resources.getString(controller.contextRef.get(),
                        "nothing_charged_note"));
                controller.setCurrentOperation(errorMessage);
                errorMessage.run();
                // Return keeps the confirmation steps below from starting without a product.
                return;
            }
            // set the selected product to session
            controller.session.setSelectedProduct(product);

            // The selected product is in the session before either confirmation operation is given
            // the session.
            Logger.debug("Product chosen and payment confirmed.");

            // When payment confirmation is required, ConfirmOperation runs first. Otherwise
            // ProductConfirmOperation starts directly. ProductChoiceCallback2.onSuccess branches
            // the same way.
            if(controller.session.getPurchaseRequest().isPaymentConfirmationRequired()) {
                //payment confirmation
                ConfirmOperation confirmPurchase = new ConfirmOperation(controller.productConfirmCallback, controller.session);
                controller.setCurrentOperation(confirmPurchase);
                confirmPurchase.run();
            } else {
                //product confirmation
                ProductConfirmOperation productConfirmOperation = new ProductConfirmOperation(controller.paymentInitCallback,
                        controller.session);
                controller.setCurrentOperation(productConfirmOperation);
                productConfirmOperation.run();
            }

        }
    }

    @Override
    public void onFailure() {
        Logger.debug("Get products operation FAILED.");
        // The title is fixed; the message starts generic and is replaced when the response status
        // matches one of four known values.
        String errorTitle = Resources.getString(controller.contextRef.get(), "purchase_unsuccessfull");
        String errorMessage = Resources.getString(controller.contextRef.get(), "fetching_fail_generic");
        // Statuses are compared with exact case; a null response or an unmatched status keeps
        // fetching_fail_generic.
        if(controller.session.getProductsResponse() != null){
            if(controller.session.getProductsResponse().getStatus().equals(Constants.STATUS_UNSUPPORTED_MNO)){
                errorMessage = Resources.getString(controller.contextRef.get(), "fetching_fail_unsupported_mno");
            } else if(controller.session.getProductsResponse().getStatus().equals(Constants.STATUS_UNSUPPORTED_COUNTRY)){
                errorMessage = Resources.getString(controller.contextRef.get(),
                        "fetching_fail_unsupported_country");
            } else if(controller.session.getProductsResponse().getStatus().equals(Constants.STATUS_UNEXISTING_SERVICE)){
                errorMessage = Resources.getString(controller.contextRef.get(),
                        "fetching_fail_unexisting_service");
            } else if(controller.session.getProductsResponse().getStatus().equals(Constants.STATUS_DISABLED_SERVICE)){
                errorMessage = Resources.getString(controller.contextRef.get(), "fetching_fail_disabled_service");
            }
        }
        // No nothing-charged note is appended here, unlike the other failure message in this
        // class.
        MessageOperation messageOperation = new MessageOperation(controller.completionCallback, controller.session);
        messageOperation.setTitle(errorTitle);
        messageOperation.setMessage(errorMessage);
        controller.setCurrentOperation(messageOperation);
        messageOperation.run();
    }

    /**
     * The cancel message states that nothing was charged, and its dismissal goes to
     * finishCallback.
     */
    @Override
    public void onCancel() {
        Logger.debug("Get products operation CANCELED.");
        MessageOperation cancelPurchaseMessage = new MessageOperation(controller.finishCallback, controller.session);
        cancelPurchaseMessage.setTitle(Resources.getString(controller.contextRef.get(),
                "purchase_canceled"));
        cancelPurchaseMessage.setMessage(Resources.getString(controller.contextRef.get(),
                "purchase_has_been_canceled")+"\n"+Resources.getString(controller.contextRef.get(),
                "nothing_charged_note"));
        controller.setCurrentOperation(cancelPurchaseMessage);
        cancelPurchaseMessage.run();
    }
}
