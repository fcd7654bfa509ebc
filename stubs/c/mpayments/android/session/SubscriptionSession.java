// Stand-in for the mobile billing SDK (c.mpayments): what one purchase has gathered so far.
package c.mpayments.android.session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResult;
import c.mpayments.android.model.product.Product;
import c.mpayments.android.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the request, the activity, the progress dialog and what the steps learned: the products,
 * the chosen product, the instructions, the transaction id, the received SMS and the payment
 * status. Several names of one thing are kept, as the SDK's callers use them.
 */
public class SubscriptionSession {
	private final PurchaseRequest request;
	private Context context;
	private ProgressDialog progressDialog;
	private String progressMessage;
	private boolean progressVisible, offline;
	private String transactionId;
	private Product product;
	private ProductsResponse productsResponse;
	private Instructions instructions;
	private PurchaseStatus purchaseStatus;
	private SmsMessage[] receivedMessages;

	public SubscriptionSession(PurchaseRequest request, Context context) {
		this.request = request;
		this.context = context;
	}

	public PurchaseRequest getRequest() { return request; }
	public PurchaseRequest getPurchaseRequest() { return request; }
	public PurchaseRequest getConfig() { return request; }
	public Context getContext() { return context; }

	/** The progress dialog is rebuilt on the new activity; the caller shows it again. */
	public void setActivity(Activity activity) {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		context = activity;
	}

	public ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(progressMessage);
		}
		return progressDialog;
	}

	public ProgressDialog getDialog() { return getProgressDialog(); }

	public void setProgressMessage(String message) {
		progressMessage = message;
		getProgressDialog().setMessage(message);
	}

	public void setProgressCancelable(boolean cancelable) { getProgressDialog().setCancelable(cancelable); }
	public void setProgressVisible(boolean visible) { progressVisible = visible; }
	public boolean isProgressVisible() { return progressVisible; }
	public void setProgressShowing(boolean visible) { setProgressVisible(visible); }
	public boolean isProgressShowing() { return isProgressVisible(); }

	/** Closes the progress dialog. */
	public void release() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressVisible = false;
	}

	public void cleanup() { release(); }
	public void cleanUp() { release(); }
	public void resetState() { release(); }

	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String id) { transactionId = id; }

	public Product getProduct() { return product; }
	public void setProduct(Product p) { product = p; }
	public Product getSelectedProduct() { return getProduct(); }
	public void setSelectedProduct(Product p) { setProduct(p); }

	public ProductsResponse getProductsResponse() { return productsResponse; }
	public void setProductsResponse(ProductsResponse r) { productsResponse = r; }
	public ProductsResponse getCatalog() { return getProductsResponse(); }

	public Instructions getInstructions() { return instructions; }
	public void setInstructions(Instructions i) { instructions = i; }
	public Instructions getSmsData() { return getInstructions(); }
	public Instructions getSmsSettings() { return getInstructions(); }
	public Instructions getInitResponse() { return getInstructions(); }

	public PurchaseStatus getPurchaseStatus() { return purchaseStatus; }
	public void setPurchaseStatus(PurchaseStatus s) { purchaseStatus = s; }
	public PurchaseStatus getBillingResult() { return getPurchaseStatus(); }
	public PurchaseStatus getPendingTransaction() { return getPurchaseStatus(); }
	public PurchaseStatus getCurrentTransaction() { return getPurchaseStatus(); }

	/** No result is stored ahead; the services build one from the session. */
	public PurchaseResult getResult() { return null; }

	public Operator getOperator() {
		return new Operator(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName());
	}

	public SmsMessage[] getReceivedMessages() { return receivedMessages; }
	public void setReceivedMessages(SmsMessage[] m) { receivedMessages = m; }

	public boolean isSilent() { return false; }
	public boolean isOffline() { return offline; }
	public void setOffline(boolean offline) { this.offline = offline; }

	/** How to send an SMS for a purchase or an unsubscribe, and under which transaction. */
	public static class Instructions {
		private final String number, messageText, transactionId;

		public Instructions(String number, String messageText, String transactionId) {
			this.number = number;
			this.messageText = messageText;
			this.transactionId = transactionId;
		}

		public String getFlow() { return Constants.FLOW_SMS; }
		public String getStatus() { return Constants.STATUS_SUCCESS; }
		public String getNumber() { return number; }
		public String getReplyNumber() { return number; }
		public String getMessageText() { return messageText; }
		public String getContent() { return messageText; }
		public String getText() { return messageText; }
		public String getTransactionId() { return transactionId; }
	}

	/** The answer to a payment status check. */
	public static class PurchaseStatus {
		private final String status, message, transactionId;

		public PurchaseStatus(String status, String message, String transactionId) {
			this.status = status;
			this.message = message;
			this.transactionId = transactionId;
		}

		public String getStatus() { return status; }
		public String getMessage() { return message; }
		public String getStatusDetails() { return message; }
		public String getTransactionId() { return transactionId; }
	}

	/**
	 * The service's offer: price points and packages, each a product with its own SMS. Read from
	 * JSON: {"service", "currency", "number", "stop", "status", "clientId", "products": [...],
	 * "packages": [...]}; see Product for a product's fields.
	 */
	public static class ProductsResponse {
		private final JSONObject json;
		private final List<Product> pricePoints, packages, products = new ArrayList<Product>();

		/**
		 * The offer of the service. The stand-in has no server: the offer is the JSON stored under
		 * "catalog" in the SDK's preferences (file "c.mpayments.android"); null when there is none.
		 */
		public static ProductsResponse load(Context context) {
			String s = context.getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE).getString("catalog", null);
			try {
				return s == null ? null : new ProductsResponse(new JSONObject(s));
			} catch (JSONException e) {
				return null;
			}
		}

		public ProductsResponse(JSONObject json) {
			this.json = json;
			pricePoints = read(json.optJSONArray("products"));
			packages = read(json.optJSONArray("packages"));
			products.addAll(pricePoints);
			products.addAll(packages);
		}

		private List<Product> read(JSONArray a) {
			List<Product> list = new ArrayList<Product>();
			for (int i = 0; a != null && i < a.length(); i++)
				list.add(new Product(a.optJSONObject(i), getCurrency(), getNumber()));
			return list;
		}

		public String getStatus() { return json.optString("status", Constants.STATUS_SUCCESS); }
		public String getServiceName() { return json.optString("service"); }
		public String getCurrency() { return json.optString("currency"); }
		public String getClientId() { return json.optString("clientId", null); }
		/** The service's SMS number, used where a product names none. */
		public String getNumber() { return json.optString("number"); }
		/** The SMS text that ends a subscription, or null. */
		public String getStopText() { return json.optString("stop", null); }
		public List getPricePoints() { return pricePoints; }
		public List getPackages() { return packages; }
		public List getProducts() { return products; }
	}

	public static class Operator {
		private final String name;

		Operator(String name) { this.name = name; }

		public String getName() { return name; }
	}
}
