package com.norbera.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the Twitter service with the user's credentials (defines TWITTER_VERIFY_URL and
 * TWITTER_POST_URL). Both block: call them off the UI thread.
 */
public class TwitterUtility
{
	/**
	 * True when the service accepts user and pass.
	 */
	public static boolean GetTwitterAccess(Context context, String user, String pass)
	{
		return Call(ApplicationData.GetDefine(context, "TWITTER_VERIFY_URL"), user, pass, null);
	}

	/**
	 * Posts text as a tweet of user; true when the service took it.
	 */
	public static boolean SendTweet(Context context, String user, String pass, String text)
	{
		try
		{
			return Call(ApplicationData.GetDefine(context, "TWITTER_POST_URL"), user, pass,
					"status=" + URLEncoder.encode(text, "UTF-8"));
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return false;
		}
	}

	/**
	 * GET url, or POST body when it is not null, with basic authentication; true on HTTP 200.
	 */
	private static boolean Call(String url, String user, String pass, String body)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			String auth = Base64.encodeToString((user + ":" + pass).getBytes("UTF-8"), Base64.NO_WRAP);
			conn.setRequestProperty("Authorization", "Basic " + auth);
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			if (ApplicationData.EP_DEBUG) Log.i("TwitterUtility", url + ": " + code);
			return code == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			Log.e("TwitterUtility", "Unable to reach " + url + ": " + e.getLocalizedMessage());
			return false;
		}
	}
}
