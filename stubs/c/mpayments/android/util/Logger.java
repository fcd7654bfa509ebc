// Stand-in for the mobile billing SDK (c.mpayments): its log, on Android's log.
package c.mpayments.android.util;

import android.util.Log;

public class Logger {
	public static void debug(String message) {
		debug(message, "mpayments");
	}

	public static void debug(String message, String tag) {
		Log.d(tag, message);
	}

	public static void log(String message) {
		debug(message);
	}

	public static void log(String message, String tag) {
		debug(message, tag);
	}
}
