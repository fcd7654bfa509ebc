// Stand-in for the mobile billing SDK (c.mpayments): one product of the service's offer.
package c.mpayments.android.model.product;

import org.json.JSONObject;

/**
 * Read from JSON: {"id", "name", "price", "quantity", "period", "billing" ("MO" or "MT"),
 * "number", "text"}: buying it sends "text" by SMS to "number" (by default the service's number).
 */
public class Product {
	private final JSONObject json;
	private final String currency, number;

	public Product(JSONObject json, String currency, String number) {
		this.json = json;
		this.currency = currency;
		this.number = number;
	}

	public String getId() { return json.optString("id", getName()); }
	public String getName() { return json.optString("name"); }
	public Double getPrice() { return json.optDouble("price"); }
	public Integer getQuantity() { return json.optInt("quantity", 1); }
	public Integer getAmount() { return getQuantity(); }
	public String getCurrency() { return currency; }
	public String getPeriod() { return json.optString("period"); }
	public String getBillingType() { return json.optString("billing", "MO"); }
	public String getPhoneNumber() { return json.optString("number", number); }
	public String getMessageText() { return json.optString("text"); }
}
