/*
 * Fetches version info from the update server's version endpoint on a background thread and acts
 * on it on the UI thread. doInBackground checks for a connected network and sends a POST. It
 * returns the body, or runs the fallback and returns null. onPostExecute parses the JSON and may
 * redirect UpdateChecker.updateUrl to the reply's url. It then either starts the APK download at
 * once or passes version and text to UpdateChecker.checkVersion.
 */
package com.elranor.support;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckTask extends AsyncTask<Void, Void, String>
{
	final int currentVersion;
	final Activity activity;
	final Runnable fallback;
	/**
	 * When true, the reply's version and text are ignored and the download starts without asking.
	 */
	final boolean forceDialog;
	final Runnable onAccept;
	final Runnable onLatest;
	
	VersionCheckTask(Activity activity, Runnable fallback, boolean showDialog, Runnable onAccept, Runnable onLatest, int currentVersion)
	{
		this.activity = activity;
		this.fallback = fallback;
		this.forceDialog = showDialog;
		this.onAccept = onAccept;
		this.onLatest = onLatest;
		this.currentVersion = currentVersion;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		// check if internet is available first
		boolean isConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected network is enough. With none, the fallback runs and no request is sent.
		for (NetworkInfo info: connectivity.getAllNetworkInfo())
			if (info.getState() == NetworkInfo.State.CONNECTED)
				isConnected = true;
		if (!isConnected)
		{
			// The fallback runs here on the background thread, not on the UI thread, so it must
			// not touch views directly.
			fallback.run();
			return null;
		}

		try
		{
			HttpPost httpPost = new HttpPost(UpdateChecker.downloadFolder() + "version");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity responseEntity = response.getEntity();

			if (responseEntity != null)
			{
				BufferedReader isReader = new BufferedReader(new InputStreamReader(responseEntity.getContent()));
				StringBuilder responseBuilder = new StringBuilder();
				String line = null;
				while ((line = isReader.readLine()) != null)
					responseBuilder.append(line);
				isReader.close();
				return responseBuilder.toString();
			}
		}
		catch (Exception e)
		{
		}
		fallback.run();
		return null;
	}

	@Override
	protected void onPostExecute(String versionInfo)
	{
		// Null means the fallback already ran in doInBackground, so nothing more is done.
		if (versionInfo == null)
		{
			return;
		}
		
		try
		{
			JSONObject json = new JSONObject(versionInfo);
			// getString throws when url is absent, so such a reply is dropped before any download.
			// Normalizing resolves dot segments, so a path that climbs out of the download folder
			// fails the prefix test.
			String url = json.getString("url");
			// the hardcoded URL is updated only to an APK in the update server's download folder
			if (URI.create(url).normalize().toString().startsWith(UpdateChecker.downloadFolder()))
				UpdateChecker.updateUrl = url;
			// A missing version or text throws JSONException, and a malformed url makes URI.create
			// throw IllegalArgumentException. Either one ends the handler without running the
			// fallback.
			if (forceDialog)
				UpdateChecker.startDownload(activity);
			else
				UpdateChecker.checkVersion(activity, json.getInt("version"), json.getString("text"), onAccept, onLatest, fallback, currentVersion);
		}
		catch (JSONException | IllegalArgumentException ignored)
		{
		}
	}
}
