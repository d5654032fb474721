/*
 * Fetches a tweet search and renders it as HTML. Request runs Fetch on a new thread: Fetch
 * downloads url through NetworkStream, reads the whole body and parses the JSON "results" array.
 * The outcome is then posted to the main looper. There a null result calls TwitterDataUpdateFailed
 * and keeps the previous items, while a list replaces items before TwitterDataUpdate is called.
 * items is assigned only in that posted runnable, so GetNumTwitterItems and GetTwitterItemsAsHtml
 * see new tweets only after the handler has been told.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The tweets of a Twitter search (define TWITTER_SEARCH_URL): the reply's JSON "results", each
 * with from_user, from_user_name, profile_image_url, created_at and text, shown as one HTML page.
 */
public class TwitterData
{
	private Context context;
	private TwitterDataHandler handler;
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();

	public TwitterData(Context context, TwitterDataHandler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Fetches url in the background; the handler hears of the result on the UI thread.
	 */
	public void Request(final String url)
	{
		new Thread(new Runnable() {
			public void run()
			{
				// Runs on the worker thread. null stands for any network, read or parse failure.
				final ArrayList<JSONObject> result = Fetch(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run()
					{
						if (result == null)
							handler.TwitterDataUpdateFailed();
						else
						{
							items = result;
							handler.TwitterDataUpdate(context);
						}
					}
				});
			}
		}).start();
	}

	private ArrayList<JSONObject> Fetch(String url)
	{
		// One-element array that ReadStreamFromNetwork fills with the opened stream.
		InputStream[] is = new InputStream[1];
		if (new NetworkStream().ReadStreamFromNetwork(url, context, is, "", "") != NetworkStream.SUCCESS)
			return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is[0].read(buf)) != -1)
				out.write(buf, 0, n);
			is[0].close();

			// A missing "results" key, malformed JSON or a read error all land in the catch block
			// and return null, like a network failure.
			JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("results");
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < results.length(); i++)
				list.add(results.getJSONObject(i));
			if (ApplicationData.EP_DEBUG) Log.i("TwitterData", "Tweets: " + list.size());
			return list;
		}
		catch (Exception e)
		{
			Log.e("TwitterData", "Unable to read tweets: " + e.getLocalizedMessage());
			return null;
		}
	}

	public int GetNumTwitterItems()
	{
		return items.size();
	}

	/**
	 * One row per tweet: the author's picture, name, time and text (links made clickable).
	 */
	public String GetTwitterItemsAsHtml()
	{
		StringBuilder html = new StringBuilder("<html><body style=\"margin:0\"><table width=\"100%\" cellspacing=\"0\">");
		for (JSONObject item : items)
		{
			// Falls back to the from_user handle when from_user_name is absent.
			String name = item.optString("from_user_name", item.optString("from_user"));
			String text = TextUtils.htmlEncode(item.optString("text")).replaceAll("(https?://\\S+)", "<a href=\"$1\">$1</a>");
			html.append("<tr><td valign=\"top\" width=\"56\"><img src=\"")
				.append(TextUtils.htmlEncode(item.optString("profile_image_url")))
				.append("\" width=\"48\" height=\"48\"/></td><td style=\"border-bottom:1px solid #ccc\"><b>")
				.append(TextUtils.htmlEncode(name)).append("</b> @").append(TextUtils.htmlEncode(item.optString("from_user")))
				.append("<br/><small>").append(TextUtils.htmlEncode(item.optString("created_at"))).append("</small><br/>")
				.append(text).append("</td></tr>");
		}
		html.append("</table></body></html>");
		return html.toString();
	}

	public String GetTwitterNoItemsFoundAsHtml()
	{
		return "<html><body>No tweets found.</body></html>";
	}
}
