package com.elranor.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

/**
 * Minimalistic self-updating.
 */
public class UpdateChecker
{
	static String updateUrl = downloadFolder() + "app.apk";
	
	static boolean updateDialogShowing = false;
	public static Runnable noOpAction = new NoOpRunnable();

	/**
	 * The update server's download folder; the update.server system property points it elsewhere.
	 */
	static String downloadFolder()
	{
		return System.getProperty("update.server", "http://updates.example") + "/download/";
	}

	/**
	 * Downloads latest APK into the app's external Downloads directory and launches its installer.
	 */
	public static void startDownload(Activity activity)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Downloading. Please wait.");
		progressDialog.setTitle("Updating");
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setProgressNumberFormat("%1d%%");
		progressDialog.setProgressPercentFormat(null);

		File downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File apkFile = new File(downloadsDir, "update.apk");

		new ApkDownloadTask(progressDialog, apkFile, activity).execute();
	}

	/**
	 * Shows update dialog if current version defined by user is lower than
	 * provided version argument.
	 * 
	 * @param currentVersion version defined by user
	 */
	public static void checkVersion(Activity activity, int version, String text, Runnable action, Runnable noUpdateAction, Runnable errorAction, int currentVersion)
	{
		if (version <= currentVersion)
			noUpdateAction.run();
		else
			showUpdateDialog(activity, text, action, errorAction);
	}

	/**
	 * Asks server for latest version and downloads it.
	 */
	public static void checkForUpdate(Activity activity, Runnable errorAction)
	{
		fetchLatestVersion(activity, noOpAction, noOpAction, errorAction, 0, true);
	}

	/**
	 * Asks server for latest version.
	 */
	public static void checkForUpdate(Activity activity, Runnable action, Runnable noUpdateAction, Runnable errorAction, int currentVersion)
	{
		fetchLatestVersion(activity, action, noUpdateAction, errorAction, currentVersion, false);
	}

	/**
	 * Asks server for latest available version info.
	 */
	public static void fetchLatestVersion(Activity activity, Runnable action, Runnable noUpdateAction, Runnable errorAction, int currentVersion, boolean showDialog)
	{
		if (!updateDialogShowing)
			new VersionCheckTask(activity, errorAction, showDialog, action, noUpdateAction, currentVersion).execute();
	}

	public static void showUpdateDialog(Activity activity, String changeLog, Runnable callback, Runnable cancelCallback)
	{
		updateDialogShowing = true;
		new AlertDialog
			.Builder(activity)
			.setTitle("Update available!")
			.setMessage(changeLog)
			.setPositiveButton("Ok", new UpdatePositiveListener(callback))
			.setNegativeButton("Maybe later", new UpdateNegativeListener(cancelCallback))
			.setCancelable(true)
			.setOnCancelListener(new UpdateCancelListener(cancelCallback))
			.setIcon(android.R.drawable.ic_dialog_info)
			.show();
	}
}
