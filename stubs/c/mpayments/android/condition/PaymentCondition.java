// Stand-in for the mobile billing SDK (c.mpayments): something the device must offer before a purchase.
package c.mpayments.android.condition;

import android.content.Context;
import android.telephony.TelephonyManager;

public abstract class PaymentCondition {
	protected final Context context;
	private final String description;

	protected PaymentCondition(Context context, String description) {
		this.context = context;
		this.description = description;
	}

	public abstract boolean isMet();

	/** Says what is missing when the condition is not met. */
	public String getDescription() {
		return description;
	}

	public String getName() {
		return getDescription();
	}

	protected TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
