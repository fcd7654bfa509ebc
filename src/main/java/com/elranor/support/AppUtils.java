/*
 * Groups helpers for numbers, text, files, assets and content URIs in a lazily created singleton
 * that also caches display metrics and the action bar height. initDisplayMetrics fills that cache
 * from an Activity, and getScreenWidth, getScreenHeight and getActionBarHeight read it afterwards.
 * getRealPath resolves a content URI to a filesystem path. It asks the provider for its data
 * column first; otherwise it copies the content into the external Pictures directory through
 * copyUriToCache, getPictureFile and md5.
 */
package com.elranor.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class AppUtils
{
	/**
	 * Null until initDisplayMetrics runs. getScreenWidth and getScreenHeight dereference it, so
	 * they need that call first.
	 */
	private DisplayMetrics displayMetrics = null;
	/**
	 * Stays 0 until initDisplayMetrics reads the theme's actionBarSize attribute.
	 */
	private int actionBarHeight = 0;
	private static AppUtils instance;
	
	private AppUtils()
	{
	}
	
	static
	{
		instance = null;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppUtils getInstance()
	{
		if (instance == null)
			instance = new AppUtils();
		return instance;
	}

	private String getUriPath(Context context, Uri uri)
	{
		return uri.getPath();
	}

	/**
	 * The copy is named by the md5 of the URI path, so one URI path always maps to one file. An
	 * existing file is reused without reading the stream. The result stays null when the resolver
	 * cannot open the URI.
	 */
	private String copyUriToCache(Context context, Uri uri)
	{
		String path = null;
		int bufferSize = 1024 * 1024;
		byte[] buffer = new byte[bufferSize];
		InputStream inputStream;
		
		ContentResolver cr = context.getContentResolver();
		try
		{
			inputStream = cr.openInputStream(uri);
			File targetFile = getPictureFile(context, md5(uri.getPath()));
			if (!targetFile.exists())
			{
				FileOutputStream fos = new FileOutputStream(targetFile);
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) != -1)
					fos.write(buffer, 0, bufferLength);
				fos.close();
				path = targetFile.getCanonicalPath();
			}
			else
				path = targetFile.getCanonicalPath();
			inputStream.close();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		return path;
	}

	/**
	 * Linear interpolation between ranges. For example, x = 5 from 0..10 onto 0..100 gives 5 / 10
	 * * 100 + 0 = 50. Inputs outside the source range land outside the target range.
	 */
	public float mapRange(float x, float in_min, float in_max, float out_min, float out_max)
	{
		return (x - in_min) / (in_max - in_min) * (out_max - out_min) + out_min;
	}

	/**
	 * Checks low before high. For example, clamp(15, 0, 10) returns 10 and clamp(-3, 0, 10)
	 * returns 0.
	 */
	public final int clamp(int value, int low, int high)
	{
		if (value < low)
			return low;
		else if (value > high)
			return high;
		else
			return value;
	}

	public int dpToPx(Context context, int dp)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Scales by the screen density and rounds. For example, 16 dp at density 2.0 becomes 32
		// px.
		int pixels = Math.round(dp * displayMetrics.density);
		return pixels;	
	}

	public File getThumbsDir(Context context)
	{
		// getDir creates the private directory when it is absent, so the returned directory
		// exists.
		return context.getDir("thumbs", Activity.MODE_PRIVATE);
	}

	/**
	 * Returns InputStream for specified asset file name. Returns null in case of
	 * errors.
	 */
	public InputStream openAsset(Context context, String fileName)
	{
		AssetManager assetManager = context.getAssets();
		InputStream asset = null;
		try
		{
			asset = assetManager.open(fileName);
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		return asset;
	}

	/**
	 * Extracts real path of content:// URI. Note: if no path is known, it copies the
	 * content into the external Pictures directory, named by the MD5 of the URI path,
	 * and returns the canonical path of that copy.
	 */
	public String getRealPath(Context context, Uri contentUri)
	{
		String path = null;
		String[] filePathColumn = {MediaStore.MediaColumns.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
		if (cursor == null)
			// no cursor: fall back to the URI path
			path = getUriPath(context, contentUri);
		else
		{
			// a provider without the column or the row knows no path either
			int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			if (columnIndex != -1 && cursor.moveToFirst())
				path = cursor.getString(columnIndex);
			cursor.close();
			if (path == null)
				path = copyUriToCache(context, contentUri);
		}
		return path;
	}

	/**
	 * Fills the cache on the first call only; later calls, even with another Activity, keep the
	 * first values.
	 */
	public void initDisplayMetrics(Activity activity)
	{
		if (displayMetrics == null)
		{
			displayMetrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);
			// Reads the action bar height from the theme
			int[] textSizeAttr = new int[]{android.R.attr.actionBarSize};
			TypedArray typedArray = activity.getTheme().obtainStyledAttributes(textSizeAttr);
			actionBarHeight = (int) typedArray.getDimension(0, 0);
			typedArray.recycle();
		}
	}

	/**
	 * Returns false without opening either file when both File objects compare equal by path, so a
	 * file is never copied onto itself. Otherwise it copies in 1 KiB blocks and lets I/O errors
	 * propagate to the caller.
	 */
	public boolean copyFile(File path, File newPath) throws IOException
	{
		if (path.compareTo(newPath) == 0)
			return false;
		InputStream in = new FileInputStream(path);
		OutputStream out = new FileOutputStream(newPath);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		in.close();
		out.close();
		return true;
	}

	public String[] readLines(InputStream asset)
	{
		String[] array = null;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));
			String line;
			String[] tmp = new String[100];
			int index = 0;
			while ((line = reader.readLine()) != null)
			{
				// A full buffer doubles in size, from 100 to 200 to 400 slots, and keeps the lines
				// already read.
				if (index == tmp.length)
				{
					int newSize = index << 1;
					String[] oldTmp = tmp;
					tmp = new String[newSize];
					System.arraycopy(oldTmp, 0, tmp, 0, oldTmp.length);
				}
				tmp[index++] = line;
			}
			reader.close();
			// Shrinks the result to exactly the number of lines read. After an I/O error the
			// method returns null instead.
			if (index == tmp.length)
				array = tmp;
			else
			{
				array = new String[index];
				System.arraycopy(tmp, 0, array, 0, array.length);
			}
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		return array;
	}

	public String[] splitWords(String text)
	{
		// Adds the no-break space U+00A0 to the ASCII whitespace, so words joined by it still
		// split.
		String splitters = " \t\n\r\f\u00A0";
		return tokenize(text, splitters);
	}

	public String[] tokenize(String text, String tokenizer)
	{
		StringTokenizer tokens = new StringTokenizer(text, tokenizer);
		// countTokens sizes the array exactly before the loop. StringTokenizer skips empty tokens,
		// so runs of separators add no empty strings.
		int tokenCount = tokens.countTokens();
		String[] words = new String[tokenCount];
		int index = 0;
		while (tokens.hasMoreTokens())
			words[index++] = tokens.nextToken();
		return words;
	}

	public int getActionBarHeight()
	{
		return actionBarHeight;
	}

	public File getCarrotsDir(Context context)
	{
		return context.getDir("carrots", Activity.MODE_PRIVATE);
	}

	public File getPictureFile(Context context, String fileName)
	{
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Appends .jpg to the name and places the file in the app's external Pictures directory.
		return new File(dir.getPath() + File.separator + fileName + ".jpg");
	}

	public String normalizeSpaces(String text)
	{
		// String.trim strips only characters up to U+0020, so no-break spaces are first turned
		// into plain spaces so that they are trimmed too.
		return text.replace('\u00A0', ' ').trim();
	}

	public int getScreenHeight()
	{
		return displayMetrics.heightPixels;
	}

	public String md5(String s)
	{
		String hash = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that charset.
			md.update(s.getBytes());
			StringBuilder hexString = new StringBuilder();
			for (byte b:md.digest())
			{
				// Masks each byte to 0..255 before conversion, so negative bytes do not produce
				// sign-extended hex.
				String str = Integer.toHexString(b & 0xFF);
				hexString.append(str);
			}
			hash = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return hash;
	}
	
	public int getScreenWidth()
	{
		return displayMetrics.widthPixels;
	}
}
