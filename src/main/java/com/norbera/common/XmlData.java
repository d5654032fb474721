package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the data that comes as an XML file: the local copy in the event folder, refreshed from
 * a URL by Request.
 */
public class XmlData
{
	protected Context context;

	public XmlData(Context context)
	{
		this.context = context;
	}

	/** The local file fileName of the current event, null when it is missing. */
	public InputStream OpenFileInputStream(Context context, String fileName)
	{
		try
		{
			return ApplicationData.OpenFileInput(context, fileName, ApplicationData.GetCurrentConfid(context));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Downloads url in the background into the local file named as its last path part, then
	 * tells this object, when it is a UrlFileStoreHandler, on the UI thread.
	 */
	public boolean Request(final String url)
	{
		if (url == null || url.equals(""))
			return false;
		final String name = url.substring(url.lastIndexOf('/') + 1);
		final String path = ApplicationData.GetLocalPath(context, name);
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				final int result = new NetworkFile().ReadFileFromNetwork(url, path + ".tmp", context);
				if (result == NetworkStream.SUCCESS)
					new File(path + ".tmp").renameTo(new File(path));
				uiHandler.post(new Runnable()
				{
					public void run()
					{
						if (!(XmlData.this instanceof UrlFileStoreHandler))
							return;
						UrlFileStoreHandler h = (UrlFileStoreHandler)XmlData.this;
						if (result == NetworkStream.SUCCESS)
							h.UrlFileUpdate(url, path, name);
						else
							h.UrlFileUpdateFailed(url, result);
					}
				});
			}
		}).start();
		return true;
	}
}
