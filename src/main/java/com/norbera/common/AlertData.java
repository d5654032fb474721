/*
 * Loads alert XML into a lazily created AlertXml and tells its AlertDataHandler when parsing has
 * run. A stored alert.xml is preferred, with the bundled asset data/alert.xml as fallback. A
 * finished download reparses the stored file, and a failed one falls back to ReadAlertData.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AlertData extends XmlData implements UrlFileStoreHandler
{
	private AlertDataHandler		    handler = null;	
	private AlertXml					alertXml = null;

	public AlertData(Context c, AlertDataHandler h)
	{
		super(c);
		
		handler = h;
	}
	
	/**
	 * Created on first use, so the parse methods and callers share one instance.
	 */
	AlertXml GetAlertXml()
	{
		if (alertXml == null)
		{
			alertXml = new AlertXml(null, "alert");
		}
		return alertXml;
	}
	
	int GetNumItems()
	{
		return alertXml.GetNumItems();
		
	}
	
	/**
	 * Returns false when the asset cannot be opened; the handler gets AlertDataUpdateFailed only
	 * when the asset stream is null, not on an IOException.
	 */
	public boolean ReadAlertData()
	{
		boolean ret = true;
		
		alertXml = GetAlertXml();
		
		InputStream inputStream = OpenFileInputStream(context, "alert.xml");		
		if (inputStream != null)
		{
	        Log.d("AlertData", "ReadAlertData - attempting to retrieve stored alert.xml");
			alertXml.parseXmlFile(inputStream, true);
			handler.AlertDataUpdate(context);
		}
		else
		{
			AssetManager manager = context.getAssets();
			
			try {
				
				inputStream = manager.open("data/alert.xml");
				if (inputStream != null)
				{
			        Log.d("AlertData", "ReadAlertData - attempting to retrieve stored alert.xml");
					alertXml.parseXmlFile(inputStream, true);
					handler.AlertDataUpdate(context);
				}
				else
				{
			        Log.d("AlertData", "ReadAlertData - no stored alert.xml");
					handler.AlertDataUpdateFailed();
					ret = false;
				}
				
			} catch (IOException e) {
				Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
				ret = false;
			}		
		}
		return ret;
	}
	
	/**
	 * Reparses the stored alert.xml after a download and notifies the handler.
	 */
	@Override
	public void UrlFileUpdate(String url, String path, String name) {
		
		alertXml = GetAlertXml();
		
		InputStream is = OpenFileInputStream(context, "alert.xml");		
		alertXml.parseXmlFile(is, true);
		handler.AlertDataUpdate(context);
	}

	@Override
	public void UrlFileUpdateFailed(String url, int result) {
		ReadAlertData();
	}
}
