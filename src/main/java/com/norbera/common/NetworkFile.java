package com.norbera.common;

import android.content.Context;

import java.io.InputStream;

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
		// a new event's folder is made with its first file
		boolean bOK = EPUtility.Copy(is[0], localFullPath);
		EPUtility.Close(is[0]);
		return (bOK ? val : NetworkStream.IO_EXCEPTION);
	}
}
