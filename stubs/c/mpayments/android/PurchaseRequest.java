// Stand-in for the mobile billing SDK (c.mpayments): what the host asks to buy.
package c.mpayments.android;

/**
 * Names the service by its key. Nothing is preselected (price and index -1), so the user picks a
 * product, and the payment is confirmed before it is made.
 */
public class PurchaseRequest {
	private final String apiKey;

	public PurchaseRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() { return apiKey; }
	public String getServiceId() { return apiKey; }
	public String getItemName() { return null; }
	public String getInfo() { return getItemName(); }
	public String getClientId() { return null; }
	public String getClientData() { return getClientId(); }
	public Double getPrice() { return -1D; }
	public int getProductIndex() { return -1; }
	public boolean isPaymentConfirmationRequired() { return true; }
	public boolean isConfirmationRequired() { return isPaymentConfirmationRequired(); }
	public boolean isDirectBilling() { return false; }
	public boolean shouldKeepTransactionId() { return false; }
	public boolean keepsTransaction() { return shouldKeepTransactionId(); }
}
