// Stand-in for the mobile billing SDK (c.mpayments): the SIM card names its mobile operator.
package c.mpayments.android.condition;

import android.content.Context;
import android.text.TextUtils;

public class CarrierCondition extends PaymentCondition {
	public CarrierCondition(Context context) {
		super(context, "The mobile operator of the SIM card is unknown.");
	}

	@Override
	public boolean isMet() {
		return !TextUtils.isEmpty(telephony().getSimOperator());
	}
}
