package com.norbera.common;

import java.io.File;

import android.content.Context;

/**
 * The event's ads: Request fetches ad.xml from the server in the background into the event
 * folder, then tells the handler.
 */
public class AdData extends XmlData implements UrlFileStoreHandler
{
	private AdDataHandler handler = null;
	private AdXml adXml = null;

	public AdData(Context c, AdDataHandler h)
	{
		super(c);
		handler = h;
	}

	/**
	 * The ads that adData's request brought; until then (or without adData) the stored ad.xml,
	 * null when there is none.
	 */
	public static AdXml GetAdXml(Context context, AdData adData)
	{
		if (adData != null && adData.adXml != null)
		{
			return adData.adXml;
		}
		String path = ApplicationData.GetLocalPath(context, "ad.xml");
		return (new File(path).exists() ? new AdXml(path) : null);
	}

	@Override
	public void UrlFileUpdate(String url, String path, String name)
	{
		adXml = new AdXml(path);
		handler.AdDataUpdate(context);
	}

	@Override
	public void UrlFileUpdateFailed(String url, int result)
	{
		handler.AdDataUpdateFailed();
	}
}
