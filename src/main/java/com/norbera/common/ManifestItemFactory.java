package com.norbera.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes manifest items from their file names and tells where their files are.
 */
public class ManifestItemFactory
{
	/** name_vers.type, split at the last "_" and the last "."; a part that is missing reads as "" or 0. */
	public static ManifestItem CreateManifestItem(String fileName, String url)
	{
		int dot = fileName.lastIndexOf('.');
		String type = (dot < 0 ? "" : fileName.substring(dot + 1));
		String base = (dot < 0 ? fileName : fileName.substring(0, dot));
		int us = base.lastIndexOf('_');
		int vers = 0;
		if (us >= 0)
		{
			try
			{
				vers = Integer.parseInt(base.substring(us + 1));
				base = base.substring(0, us);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return new ManifestItem(base, vers, type, url);
	}

	public static boolean FileExistsLocal(String fileName, Context context, String confid)
	{
		return new File(ApplicationData.GetLocalPath(context, fileName, confid)).exists();
	}

	/** The bundled copy, the asset data/fileName, exists. */
	public static boolean FileExistsResources(String fileName, Context context)
	{
		try
		{
			InputStream is = context.getAssets().open("data/" + fileName);
			is.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
