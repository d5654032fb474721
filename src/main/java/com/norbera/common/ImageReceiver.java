package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image without storing it: the constructor starts the fetch on its own thread and,
 * once the image is decoded, hands an ImageDisplayer for the view to the callback (or, without a
 * callback, posts it to the view). A failed fetch leaves the view as it is.
 */
public class ImageReceiver implements Runnable {
	String url;
	ImageReceivedCallback receivedCallback;
	ImageView imageView;

	public ImageReceiver(String url, ImageReceivedCallback receivedCallback, ImageView imageView)
	{
		this.url = url;
		this.receivedCallback = receivedCallback;
		this.imageView = imageView;
		Thread thread = new Thread(this, "ImageReceiver");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run()
	{
		Bitmap bmp = null;
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(ApplicationData.GetServerURL(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			Log.e("ImageReceiver", "Unable to fetch " + url + ": " + e.getLocalizedMessage());
		}
		catch (OutOfMemoryError e)
		{
			Log.e("ImageReceiver", "OutOfMemoryError: " + e.getLocalizedMessage());
		}
		if (bmp == null)
			return;
		ImageDisplayer displayer = new ImageDisplayer(bmp, imageView);
		if (receivedCallback != null)
			receivedCallback.onImageReceived(displayer);
		else if (imageView != null)
			imageView.post(displayer);
	}
}
