// Stand-in for the mobile billing SDK (c.mpayments): what the host is told about a purchase.
package c.mpayments.android;

public class PurchaseResult {
	String apiKey, itemName, clientId, operatorName, serviceName, productId, productName, currency;
	String transactionId, statusMessage, statusDetails;
	double price;
	int quantity, periodDays;

	public void setApiKey(String s) { apiKey = s; }
	public void setServiceId(String s) { setApiKey(s); }
	public void setItemName(String s) { itemName = s; }
	public void setInfo(String s) { setItemName(s); }
	public void setClientId(String s) { clientId = s; }
	public void setClientData(String s) { setClientId(s); }
	public void setOperatorName(String s) { operatorName = s; }
	public void setServiceName(String s) { serviceName = s; }
	public void setProductId(String s) { productId = s; }
	public void setProductName(String s) { productName = s; }
	public void setCurrency(String s) { currency = s; }
	public void setPrice(double d) { price = d; }
	public void setQuantity(int i) { quantity = i; }
	public void setAmount(Integer i) { setQuantity(i); }
	public void setPeriodDays(int i) { periodDays = i; }
	public void setTransactionId(String s) { transactionId = s; }
	public void setStatusMessage(String s) { statusMessage = s; }
	public void setStatusDetails(String s) { statusDetails = s; }
}
