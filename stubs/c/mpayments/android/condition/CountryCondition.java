// Stand-in for the mobile billing SDK (c.mpayments): the SIM card names its country.
package c.mpayments.android.condition;

import android.content.Context;
import android.text.TextUtils;

public class CountryCondition extends PaymentCondition {
	public CountryCondition(Context context) {
		super(context, "The country of the SIM card is unknown.");
	}

	@Override
	public boolean isMet() {
		return !TextUtils.isEmpty(telephony().getSimCountryIso());
	}
}
