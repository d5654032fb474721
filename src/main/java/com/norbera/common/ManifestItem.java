/*
 * Describes one file of the event package by its name, build version and extension, which together
 * give its file name. It downloads the file with NetworkFile, either from its own URL or from a
 * base URL.
 */
package com.norbera.common;

import android.content.Context;

/**
 * One file of the event package: name_vers.type in the event folder.
 */
public class ManifestItem
{
	public enum ManifestType { ManifestTypeXml, ManifestTypeIdx, ManifestTypePng, ManifestTypeDb }

	private String name;
	private int buildVersion;
	private String type;
	private String url;
	private String confid = "";

	ManifestItem(String name, int buildVersion, String type, String url)
	{
		this.name = name;
		this.buildVersion = buildVersion;
		this.type = type;
		// A null URL is stored as empty, which makes DownloadFile use urlBase.
		this.url = (url == null ? "" : url);
	}

	public String GetName()
	{
		return name;
	}

	public String GetFileName()
	{
		// For example, name agenda, version 12 and type xml give agenda_12.xml.
		return name + "_" + buildVersion + "." + type;
	}

	public ManifestType GetType()
	{
		// Any extension other than jet, idx or png, xml included, counts as XML.
		if (type.equals("jet")) return ManifestType.ManifestTypeDb;
		if (type.equals("idx")) return ManifestType.ManifestTypeIdx;
		if (type.equals("png")) return ManifestType.ManifestTypePng;
		return ManifestType.ManifestTypeXml;
	}

	public void SetBuildVersion(int buildVersion)
	{
		this.buildVersion = buildVersion;
	}

	public void SetConfid(String confid)
	{
		this.confid = confid;
	}

	public String GetConfid()
	{
		return confid;
	}

	/** Downloads the item from its own url, else from urlBase + its file name, to localFullPath. */
	public boolean DownloadFile(String localFullPath, String urlBase, Context context)
	{
		// With urlBase ending in a slash, the example above reads from urlBase followed by
		// agenda_12.xml.
		String from = (url.equals("") ? urlBase + GetFileName() : url);
		NetworkFile networkFile = new NetworkFile();
		networkFile.SetAuthentication(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2(), false);
		return networkFile.ReadFileFromNetwork(from, localFullPath, context) == NetworkStream.SUCCESS;
	}
}
