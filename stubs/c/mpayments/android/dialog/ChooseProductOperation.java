// Stand-in for the mobile billing SDK (c.mpayments): lets the user choose a product of the offer.
package c.mpayments.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.List;

import c.mpayments.android.model.product.Product;
import c.mpayments.android.operation.Operation;
import c.mpayments.android.operation.OperationCallback;
import c.mpayments.android.session.SubscriptionSession;

/**
 * Lists the offer's products with their prices; choosing one puts it in the session and
 * succeeds, back cancels. Info shows how each product is paid.
 */
public class ChooseProductOperation extends Operation {
	boolean dialogShown;
	WeakReference<Dialog> dialogRef;

	public ChooseProductOperation(OperationCallback callback, SubscriptionSession session) {
		super(callback, session);
	}

	@Override
	protected void show() {
		final List products = session.getProductsResponse().getProducts();
		String[] items = new String[products.size()];
		for (int i = 0; i < items.length; i++) {
			Product p = (Product) products.get(i);
			items[i] = String.format("%s: %.2f %s", p.getName(), p.getPrice(), p.getCurrency());
		}
		AlertDialog d = new AlertDialog.Builder(getContext()).setTitle(session.getProductsResponse().getServiceName())
				.setItems(items, (di, which) -> {
					dialogShown = false;
					session.setProduct((Product) products.get(which));
					finish(SUCCESS);
				}).setNeutralButton("Info", null).setOnCancelListener(new DialogCancelListener(this)).show();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new InfoButtonListener(this));
		dialog = d;
		dialogShown = true;
	}

	Dialog createInfoDialog() {
		StringBuilder info = new StringBuilder("The price is charged to your phone bill by SMS.");
		for (Object o : session.getProductsResponse().getProducts()) {
			Product p = (Product) o;
			info.append(String.format("\n%s: \"%s\" to %s", p.getName(), p.getMessageText(), p.getPhoneNumber()));
		}
		return new AlertDialog.Builder(getContext()).setTitle(session.getProductsResponse().getServiceName())
				.setMessage(info).setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	public void restore() {
		if (dialogShown) {
			dialog.dismiss();
			show();
		}
	}

	@Override
	public void stop() {
		super.stop();
		dialogShown = false;
		if (dialogRef != null && dialogRef.get() != null)
			dialogRef.get().dismiss();
	}
}
