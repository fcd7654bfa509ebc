// Stand-in for the mobile billing SDK (c.mpayments): its texts, the app's string resources.
package c.mpayments.android.util;

import android.content.Context;

public class Resources {
	/** The app's string resource of that name (res/values/mpayments_strings.xml). */
	public static String getString(Context context, String key) {
		return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
	}
}
