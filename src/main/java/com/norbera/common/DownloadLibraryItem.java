package com.norbera.common;

import java.io.File;

/**
 * One file of a DownloadLibrary: the URL it comes from and the local path it is stored at.
 */
public class DownloadLibraryItem {
	DownloadLibrary library = null;
	String url = "";
	String filePath = "";
	String type = "";
	volatile boolean local = false;
	volatile boolean downloading = false;

	DownloadLibraryItem(DownloadLibrary library, String url, String filePath, String type)
	{
		this.library = library;
		this.url = url;
		this.filePath = filePath;
		this.type = type;
	}

	public String GetURL()
	{
		return url;
	}

	/**
	 * The path the file is (or will be) stored at.
	 */
	public String GetFilePath()
	{
		return filePath;
	}

	public String GetType()
	{
		return type;
	}

	/**
	 * true when the file has been downloaded and is still there.
	 */
	public boolean GetLocal()
	{
		return local && new File(filePath).exists();
	}

	/**
	 * Queues the download of this item; the library's handlers hear of the result. Harmless when
	 * the download already runs. false when it cannot be started.
	 */
	public boolean Download()
	{
		if (library == null)
			return false;
		return library.Queue(this);
	}
}
