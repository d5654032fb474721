package com.norbera.common;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import android.util.Log;

/**
 * Posts a form to a server script in the background; the reply is not used.
 */
public class PhpHelper
{
	public PhpHelper()
	{
	}

	/**
	 * Posts names[i]=values[i] to url on its own thread; false when the request could not be made.
	 */
	public boolean RequestAsync(final String url, ArrayList<String> names, ArrayList<String> values)
	{
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int idx = 0; idx < names.size(); idx++)
		{
			form.add(new BasicNameValuePair(names.get(idx), values.get(idx)));
		}
		final HttpPost post;
		try
		{
			post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		}
		catch (Exception e)
		{
			Log.e("PhpHelper", "RequestAsync " + url + ": " + e.getLocalizedMessage());
			return false;
		}
		new Thread(new Runnable() {
			public void run() {
				try
				{
					HttpResponse response = new DefaultHttpClient().execute(post);
					EntityUtils.consume(response.getEntity());
					if (ApplicationData.EP_DEBUG) Log.i("PhpHelper", url + ": " + response.getStatusLine().getStatusCode());
				}
				catch (Exception e)
				{
					Log.e("PhpHelper", "RequestAsync " + url + ": " + e.getLocalizedMessage());
				}
			}
		}).start();
		return true;
	}
}
