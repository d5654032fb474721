package com.norbera.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps files fetched from URLs in one folder under the event's local folder ("images" for the
 * image cache, "downloads" for documents). Items are known by their URL; a file stored by an
 * earlier run is found again under the same name. Downloads run on background threads, and the
 * registered handlers hear of each result on the UI thread. A slide show (a URL ending in ".xpub",
 * a zip) is unpacked into a folder and is itself a library of type "xpub": its files are its items,
 * known as the show's URL + "/" + their path in the zip.
 */
public class DownloadLibrary extends DownloadLibraryItem {
	static ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "DownloadLibrary");
			t.setDaemon(true);
			return t;
		}
	});

	HashMap<String, DownloadLibraryItem> items = new HashMap<String, DownloadLibraryItem>();
	ArrayList<DownloadLibraryHandler> handlers = new ArrayList<DownloadLibraryHandler>();
	DownloadLibrary parent = null;

	public DownloadLibrary(Context context, String folderName)
	{
		super(null, "", new File(ApplicationData.GetLocalPath(context, folderName)).getPath() + "/", "library");
		new File(filePath).mkdirs();
	}

	/**
	 * A slide show of the parent library, unpacked into folderPath.
	 */
	DownloadLibrary(DownloadLibrary parent, String url, String folderPath)
	{
		super(parent, url, folderPath, "xpub");
		this.parent = parent;
	}

	/**
	 * A folder of the external storage for files that other apps are to read (e.g. a mail
	 * attachment); no trailing "/".
	 */
	public static String GetExternalPath(String projectName)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), projectName);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * The local name of a URL: its hash and its last path segment, e.g. "1a2b3c4d_logo.png".
	 */
	String LocalPath(String url)
	{
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return filePath + Integer.toHexString(url.hashCode()) + "_" + name;
	}

	/**
	 * null when the URL is neither known nor stored.
	 */
	public synchronized DownloadLibraryItem GetItem(String url)
	{
		if (url == null)
			return null;
		DownloadLibraryItem item = items.get(url);
		if (item == null && parent != null)
		{
			// A file of this show, by its path in the zip.
			if (url.startsWith(this.url + "/") && new File(filePath + url.substring(this.url.length() + 1)).isFile())
			{
				item = new DownloadLibraryItem(null, url, filePath + url.substring(this.url.length() + 1), "");
				item.local = true;
				items.put(url, item);
			}
		}
		else if (item == null)
		{
			String path = LocalPath(url);
			if (new File(path).isFile())
				item = new DownloadLibraryItem(this, url, path, "");
			else if (new File(path).isDirectory())
				item = new DownloadLibrary(this, url, path + "/");
			if (item != null)
			{
				item.local = true;
				items.put(url, item);
			}
		}
		return item;
	}

	/**
	 * Adds the URL and queues its download. true when the item is (now) in the library.
	 */
	public synchronized boolean AddItem(String url)
	{
		if (url == null || !url.startsWith("http"))
			return false;
		DownloadLibraryItem item = GetItem(url);
		if (item == null)
		{
			if (url.toLowerCase().endsWith(".xpub"))
				item = new DownloadLibrary(this, url, LocalPath(url) + "/");
			else
				item = new DownloadLibraryItem(this, url, LocalPath(url), "");
			items.put(url, item);
		}
		if (!item.GetLocal())
			Queue(item);
		return true;
	}

	/**
	 * Forgets the local copy, so the next Download fetches it again.
	 */
	public synchronized void ResetItem(String url)
	{
		DownloadLibraryItem item = items.get(url);
		if (item != null)
		{
			new File(item.filePath).delete();
			item.local = false;
		}
	}

	public void Register(DownloadLibraryHandler handler)
	{
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public void UnRegister(DownloadLibraryHandler handler)
	{
		handlers.remove(handler);
	}

	synchronized boolean Queue(final DownloadLibraryItem item)
	{
		if (item.downloading)
			return true;
		item.downloading = true;
		executor.execute(new Runnable() {
			@Override
			public void run()
			{
				Fetch(item);
			}
		});
		return true;
	}

	void Fetch(DownloadLibraryItem item)
	{
		File file = new File(item.filePath);
		File part = new File(file.getPath() + ".part");
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(ApplicationData.GetServerURL(item.url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
			{
				conn.disconnect();
				Notify(2, item.url, 0, false);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				Log.e("DownloadLibrary", "HTTP " + code + " for " + item.url);
				Notify(1, item.url, 0, false);
				return;
			}
			long length = conn.getContentLength();
			file.getParentFile().mkdirs();
			if (length > 0 && length > file.getParentFile().getUsableSpace())
			{
				conn.disconnect();
				Notify(1, item.url, 0, true);
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long total = 0;
			int percent = 0;
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
				total += n;
				if (length > 0 && (int)(total * 100 / length) >= percent + 10)
				{
					percent = (int)(total * 100 / length);
					Notify(3, item.url, percent, false);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			if (item instanceof DownloadLibrary)
				Unzip(part, file);
			else
			{
				file.delete();
				if (!part.renameTo(file))
					throw new IOException("Unable to store " + item.filePath);
			}
			item.local = true;
			if (ApplicationData.EP_DEBUG)
				Log.i("DownloadLibrary", "Downloaded " + item.url + " to " + item.filePath);
			Notify(0, item.url, 100, false);
		}
		catch (IOException e)
		{
			part.delete();
			Log.e("DownloadLibrary", "Download failed " + item.url + ": " + e.getLocalizedMessage());
			String msg = String.valueOf(e.getMessage());
			Notify(1, item.url, 0, msg.contains("ENOSPC") || msg.contains("No space"));
		}
		finally
		{
			item.downloading = false;
		}
	}

	/**
	 * Unpacks a slide show into its folder and drops the zip.
	 */
	void Unzip(File zip, File folder) throws IOException
	{
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null)
		{
			if (entry.isDirectory() || entry.getName().contains(".."))
				continue;
			File f = new File(folder, entry.getName());
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
		}
		in.close();
		zip.delete();
	}

	/**
	 * Tells every registered handler, on the UI thread: 0 done, 1 failed, 2 refused, 3 progress.
	 */
	void Notify(final int what, final String url, final int percent, final boolean bNoSpace)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				// A copy, since handlers unregister from inside their callback.
				ArrayList<DownloadLibraryHandler> copy = new ArrayList<DownloadLibraryHandler>(handlers);
				for (DownloadLibraryHandler handler : copy)
				{
					if (what == 0)
						handler.DownloadLibraryUpdate(url);
					else if (what == 1)
						handler.DownloadLibraryUpdateFailed(url, bNoSpace);
					else if (what == 2)
						handler.DownloadLibraryAuthenticationError(url);
					else
						handler.DownloadLibraryUpdatePercent(url, percent);
				}
			}
		});
	}
}
