/*
 * Builds a multipart body of form fields plus the data as an XML file part, posts it on a new
 * thread, and reports to the handler on the activity's UI thread. Request only checks its
 * arguments and starts Post. On an exception the handler gets only HttpPostFileSentError.
 * Otherwise it gets HttpPostFileSent, then exactly one of received, login or received-error,
 * chosen by the HTTP status.
 */
package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts form fields plus the data as a file part (multipart/form-data) in the background; the
 * handler is told on the UI thread.
 */
public class HttpPostFileUpload
{
	/**
	 * Passed only to HttpPostFileDisplayLogin on a 401; the POST itself goes to the url given to
	 * Request.
	 */
	private String url;
	private String data;
	private String partName;
	private HttpPostFileHandler handler;

	public HttpPostFileUpload(String url, String urn, String data, String partName, HttpPostFileHandler handler)
	{
		this.url = url;
		this.data = data;
		this.partName = partName;
		this.handler = handler;
	}

	/** Starts the POST of the fields and the data to url; false when it could not start. */
	public boolean Request(final Activity activity, final String url, final ArrayList<String> fields, final ArrayList<String> vals)
	{
		// Returns false without starting a thread.
		if (url == null || url.equals("") || activity == null)
			return false;
		new Thread(new Runnable()
		{
			public void run()
			{
				Post(activity, url, fields, vals);
			}
		}).start();
		return true;
	}

	private void Post(Activity activity, String url, ArrayList<String> fields, ArrayList<String> vals)
	{
		// The boundary separates the parts, and the final one ends with "--".
		String boundary = "----NorbeRaBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		int code;
		String body = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			// Fields and vals are paired by index, so vals needs at least as many entries; a null
			// value is sent as empty.
			for (int i = 0; i < fields.size(); i++)
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields.get(i))
					.append("\"\r\n\r\n").append(vals.get(i) == null ? "" : vals.get(i)).append("\r\n");
			// The file part uses partName both as its name and as the file name: "survey" is sent
			// as "survey.xml".
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(partName)
				.append("\"; filename=\"").append(partName).append(".xml\"\r\nContent-Type: text/xml\r\n\r\n")
				.append(data).append("\r\n--").append(boundary).append("--\r\n");
			// The body is encoded before connecting so its exact byte length is known for
			// fixed-length streaming.
			byte[] bytes = sb.toString().getBytes("UTF-8");

			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream os = conn.getOutputStream();
			os.write(bytes);
			os.close();
			code = conn.getResponseCode();
			// The body is read only on 200; any other status leaves it null.
			if (code == 200)
			{
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1)
					bos.write(buf, 0, n);
				is.close();
				body = bos.toString("UTF-8");
			}
		}
		catch (Exception e)
		{
			Log.e("HttpPostFileUpload", "Post failed: " + url + " " + e.getLocalizedMessage());
			// Any exception, including a timeout, becomes IO_EXCEPTION.
			code = NetworkStream.IO_EXCEPTION;
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
		final int result = code;
		final String text = body;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A failed send skips HttpPostFileSent.
				if (result == NetworkStream.IO_EXCEPTION)
				{
					handler.HttpPostFileSentError(result);
					return;
				}
				// Any HTTP status counts as sent before the response is handled.
				handler.HttpPostFileSent();
				if (result == 200)
					handler.HttpPostFileReceived(text);
				else if (result == 401)
					handler.HttpPostFileDisplayLogin(HttpPostFileUpload.this.url);
				else
					handler.HttpPostFileReceivedError(result);
			}
		});
	}
}
