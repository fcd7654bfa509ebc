/*
 * Downloads the update APK from UpdateChecker.updateUrl into the given file on a background
 * thread, shows percentage progress in the supplied dialog, and opens the package installer on
 * success. The AsyncTask callbacks run in order. onPreExecute shows the dialog. doInBackground
 * streams the body in 1 MiB chunks and publishes percentages, which onProgressUpdate applies to
 * the dialog. onPostExecute dismisses the dialog and starts the install intent only when the
 * download returned true.
 */
package com.elranor.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloadTask extends AsyncTask<Void, Long, Boolean>
{
	final ProgressDialog progressDialog;
	final File apkFile;
	final Activity activity;
	
	ApkDownloadTask(ProgressDialog progressDialog, File apkFile, Activity activity)
	{
		this.progressDialog = progressDialog;
		this.apkFile = apkFile;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog.show();
		// Keeps the screen on while the dialog is showing, so the device does not sleep during a
		// long download.
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		int bufferSize = 1024 * 1024;
		byte[] buffer = new byte[bufferSize];
		try
		{
			FileOutputStream fos = new FileOutputStream(apkFile);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(UpdateChecker.updateUrl).openConnection();
			urlConnection.connect();

			long downloaded = 0;
			// getContentLength yields -1 when the server sends no length. The total > 0 test below
			// then skips percentage updates instead of dividing by a non-positive number.
			long total = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) != -1)
			{
				// Progress is the cumulative byte count scaled to 0..100. For example, 524288 of
				// 2097152 bytes gives 100 * 524288 / 2097152 = 25.
				downloaded += bufferLength;
				fos.write(buffer, 0, bufferLength);
				if (total > 0)
					publishProgress(100 * downloaded / total);
			}
			// -1 marks the end of the download
			publishProgress((long) -1);
			inputStream.close();
			fos.close();
			urlConnection.disconnect();
			return true;
		} 
		catch (Exception e)
		{
			// toasts need the UI thread
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(activity, "Update failed.", Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress)
	{
		for (long value: progress)
		{
			// The -1 sentinel fills the bar and switches it to indeterminate while the last steps
			// run.
			if (value != -1)
				progressDialog.setProgress((int) value);
			else
			{
				progressDialog.setProgress(100);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Just a moment...");
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// The dialog is dismissed in both outcomes. A failure was already reported by the toast
		// from doInBackground, so nothing more happens here.
		progressDialog.dismiss();
		if (!result)
			return;
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the APK MIME type makes the system hand the download to its package
		// installer.
		installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		activity.startActivity(installIntent);
	}
}
