package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a URL into a local file (HTTP auth when a user is set). Return codes are NetworkStream's.
 */
public class NetworkFile
{
	private String user = "";
	private String pass = "";

	public void SetAuthentication(String user, String pass, boolean bReserved)
	{
		this.user = (user == null ? "" : user);
		this.pass = (pass == null ? "" : pass);
	}

	public int ReadFileFromNetwork(String url, String localFullPath, Context context)
	{
		return ReadFileFromNetwork(url, localFullPath, context, user, pass, false);
	}

	public int ReadFileFromNetwork(String url, String localFullPath, Context context, String user, String pass, boolean bReserved)
	{
		NetworkStream networkStream = new NetworkStream();
		networkStream.SetAuthentication(user == null ? "" : user, pass == null ? "" : pass);
		InputStream[] is = new InputStream[1];
		int val = networkStream.ReadStreamFromNetwork(url, is, context);
		if (val != NetworkStream.SUCCESS)
			return val;
		OutputStream os = null;
		try
		{
			// a new event's folder is made with its first file
			new java.io.File(localFullPath).getParentFile().mkdirs();
			os = new FileOutputStream(localFullPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is[0].read(buf)) != -1)
				os.write(buf, 0, n);
		}
		catch (IOException e)
		{
			Log.e("NetworkFile", "ReadFileFromNetwork: " + url + " " + e.getLocalizedMessage());
			val = NetworkStream.IO_EXCEPTION;
		}
		finally
		{
			try
			{
				is[0].close();
				if (os != null) os.close();
			}
			catch (IOException e)
			{
			}
		}
		return val;
	}
}
