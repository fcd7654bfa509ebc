// Stand-in for the mobile billing SDK (c.mpayments): the device has a SIM card ready to send SMS.
package c.mpayments.android.condition;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceCondition extends PaymentCondition {
	public DeviceCondition(Context context) {
		super(context, "No SIM card is ready.");
	}

	@Override
	public boolean isMet() {
		return telephony().getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
