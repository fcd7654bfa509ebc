/*
 * Static helpers that read and write named boolean flags in the app's private shared-preferences
 * file called Preferences. Each public setter is synchronized on the class and saves with commit;
 * the readers are unsynchronized and default to false, except isFirstRender, which defaults to
 * true.
 */
package com.elranor.preferences;

import android.app.Activity;
import android.content.SharedPreferences;

public class AppPreferences {

	private static void setFlag(Activity activity, String flagName, boolean flagValue) {
		SharedPreferences settings = activity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(flagName, flagValue);
		// commit writes to storage before returning rather than in the background.
		editor.commit();
	}
	
	private static boolean readFlag(Activity activity, String flagName) {
		SharedPreferences settings = activity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// A missing key reads as false.
		return settings.getBoolean(flagName, false);
	}
	
	public synchronized static void setFullVersion(Activity activity, boolean flagValue) {
		setFlag(activity, "full_version", flagValue);
	}
	
	public static boolean isFullVersion(Activity activity) {
		return readFlag(activity, "full_version");
	}

	public synchronized static void setOver21(Activity activity, boolean flagValue) {
		setFlag(activity, "over_21", flagValue);
	}

	public static boolean isOver21(Activity activity) {
		return readFlag(activity, "over_21");
	}

	public synchronized static void setPie(Activity activity, boolean flagValue) {
		setFlag(activity, "is_pie", flagValue);
	}

	public static boolean isPie(Activity activity) {
		return readFlag(activity, "is_pie");
	}

	public synchronized static void setFfmpegInstalled(Activity activity, boolean flagValue) {
		setFlag(activity, "is_ffmpeg_installed", flagValue);
	}

	public static boolean isFfmpegInstalled(Activity activity) {
		return readFlag(activity, "is_ffmpeg_installed");
	}
	
	public synchronized static void setFirstRender(Activity activity, boolean flagValue) {
		setFlag(activity, "first_render", flagValue);
	}
	
	public static boolean isFirstRender(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
		// Defaults to true, so a call made before setFirstRender has ever run reports a first
		// render.
		return settings.getBoolean("first_render", true);
	}
	
}
