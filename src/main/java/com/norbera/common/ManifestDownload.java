/*
 * Keeps a device's copy of versioned content files in step with an XML manifest that lists each
 * item by name, version and type, and installs newer builds from a server. The constructor fills
 * manifestList from manifest.xml in local storage, or from the bundled data/manifest.xml asset
 * when that fails. When run as an AsyncTask, doInBackground compares the remote and local manifest
 * versions and, for a newer build, downloads package_<build>.zip beside the manifest URL. It
 * unzips the package, confirms every listed file is present and only then replaces manifest.xml.
 * onPostExecute reports the outcome to the ManifestDownloadHandler and, while the static timer
 * flag is set, posts a delayed task that asks ApplicationData to start the next check.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ManifestDownload extends AsyncTask<URL, Context, String> implements UrlFileStoreHandler
{
	/**
	 * Static, so every instance shares it: it starts true, so the first onPostExecute schedules a
	 * re-check, and TimerStop on any instance switches the re-check off for all of them.
	 */
	private static boolean mTimerStarted = true;
	private long mStartTime = 0;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so an instance must be built
	 * on a thread that has one (such as the UI thread), or the constructor throws; the delayed
	 * TimerUpdate runs on that same thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Items appear in manifest order; ParseManifestForContent rebuilds the list, and GetItem(int),
	 * CopyAssetToLocal and CleanupManifestFiles index into it.
	 */
	private List<ManifestItem> manifestList;
	private ManifestDownloadHandler handler;
	
	/**
	 * Reset by ParseManifestForContent and bumped by AddManifestItem; GetNumFilesInManifest
	 * reports manifestList.size() instead of this counter.
	 */
	private int numFilesInManifest = 0;
	/**
	 * Byte size of the package from a HEAD request. It is 0 until doInBackground fetches it, and
	 * it becomes a fixed nonzero fallback when every attempt yields 0.
	 */
	private long packageContentLength = 0;
	/**
	 * Build number of the package being fetched; GetPackageFileSize uses it to find the partly
	 * written zip, so comparing that size with GetPackageDownloadSize gives download progress.
	 */
	private int remoteVersionDownloading = 0;	
	
	/**
	 * Must be set with SetURL before execute: doInBackground reads this field rather than its URL
	 * arguments, and derives the package location by removing "manifest.xml" from it.
	 */
	private String 	url 		= "";
	/**
	 * Selects a per-configuration storage directory; an empty value means the default path from
	 * GetLocalPath.
	 */
	private String	confid		= "";
	private boolean bNotifications = true;
	
	private Context 		context 				= null;
	/**
	 * These stay -1 until a Manifest tag is parsed; buildVersion is what GetManifestVersion
	 * returns and the exclusive upper bound of the builds CleanupManifestFiles removes.
	 */
	private int             buildVersion            = -1;
	private int             minorVersion            = -1;
	private int				majorVersion            = -1;

	private boolean         updateInProgress        = false;
	/**
	 * Cleared when ParseManifestForContent fails to create an item. The flag below is cleared by
	 * any parse, validation or download failure in ParseManifestForDownload and gates whether that
	 * method marks the update finished.
	 */
	private boolean         bEnoughFilesAvailableToRun    = true;
	private boolean			bEnoughNewFilesAvailableToRun = true;
	/**
	 * Set by doInBackground once the new manifest is installed; onPostExecute passes it to the
	 * handler as the success value.
	 */
	private boolean			bUpdateFinished         = false;

	/**
	 * Posted by TimerStart and TimerRestart; it runs TimerUpdate after the delay.
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		public void run()
		{
			TimerUpdate();
		}
	};
	
	/**
	 * confid must not be null, since equals is called on it. bStart chooses whether the manifest
	 * is parsed right away or left empty until a later parse.
	 */
	public ManifestDownload(Context context, ManifestDownloadHandler handler, boolean bStart, String confid)
	{
		this.handler = handler;
		this.context = context;
		this.bUpdateFinished = false;
		// An empty confid falls back to the application's current configuration, so the same
		// object can serve the active configuration without the caller knowing its id.
		if (confid.equals(""))
			this.confid = ApplicationData.GetCurrentConfid(context);
		else
			this.confid = confid;
		this.manifestList = new ArrayList<ManifestItem>();

		// ParseManifestLocal returns -1 both when the file can't be opened and when no build
		// number was ever parsed, so either case falls back to the asset; ParseManifestForContent
		// clears the list first, so the fallback never duplicates items. If both fail, the list is
		// empty and the versions stay -1.
		if (bStart)
		{
			if (ParseManifestLocal() == -1)
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestLocal failed");
				if (ParseManifestResource() == -1)
				{
					if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestResource failed");
				}
			}
		}
	}
	
	/**
	 * 0 before doInBackground has sized the package.
	 */
	public long GetPackageDownloadSize()
	{
		return packageContentLength;
	}
	
	/**
	 * File.length() gives 0 while the zip does not exist yet, so this reads 0 before the download
	 * starts.
	 */
	public long GetPackageFileSize()
	{
		// The same two-step path choice recurs throughout: the default local path, replaced by the
		// configuration-specific one whenever confid is set.
		String sPath = ApplicationData.GetLocalPath("");
		if (!confid.equals(""))
			sPath = ApplicationData.GetLocalPath(context, "", confid);
		String sPackagePath = sPath+"/package_"+remoteVersionDownloading+".zip";
		File fFile = new File(sPackagePath);
		return fFile.length();
	}
	
	public void SetURL(String url)
	{
		this.url = url;
	}
	
	public void SetConfid(String confid)
	{
		this.confid = confid;
	}
	
	public void SetNotifications(boolean val)
	{
		this.bNotifications = val;
	}

	public int GetNumFilesInManifest()
	{
		return manifestList.size();
	}
	
	/**
	 * Gives "-1" when no manifest has been parsed.
	 */
	public String GetManifestVersion()
	{
		return String.valueOf(buildVersion);
	}

	public boolean ManifestExists(Context context)
	{
		boolean exists = ManifestItemFactory.FileExistsLocal("manifest.xml", context, confid);
		return exists;
	}

	/**
	 * Seeds local storage from the APK's data/ assets. It copies each manifest item, then
	 * manifest.xml, alert.xml and ad.xml, then expands three zip bundles. It returns false if any
	 * item or xml copy fails, but the remaining steps still run.
	 */
	public boolean CopyAssetToLocal(Activity activity)
	{
		boolean result = true;

		// The target directory is created from the activity's current configuration before any
		// copy, so the file writes below have somewhere to land.
		ApplicationData.CreateEventDirectory(context, ApplicationData.GetCurrentConfid(activity));
		int num = GetNumFilesInManifest();
		// With an empty manifest nothing is copied, not even manifest.xml, and the method still
		// returns true.
		if (num > 0)
		{
			for (int idx = 0; idx < num; idx++)
			{
				ManifestItem item= GetItem(idx);
				String assetPath = "data/"+item.GetFileName();
				// Database items may be stored zipped in the assets, so an unzip is tried first
				// and a plain copy is the fallback; any other type is only copied.
				if (item.GetType() == ManifestItem.ManifestType.ManifestTypeDb)
				{
					if (EPUtility.UnzipAssetToFile(activity, assetPath, item.GetFileName()))
					{
						if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully unzipped: "+item.GetFileName());
					}
					else if (EPUtility.CopyAssetToFile(activity, assetPath, item.GetFileName()))
					{
						if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully copied: "+item.GetFileName());
					}
					else
					{
						Log.e("ManifestDownload", "CopyAssetToLocal failed: "+assetPath+" "+item.GetFileName());
						result = false;
					}
				}
				else
				{
					if (EPUtility.CopyAssetToFile(activity, assetPath, item.GetFileName()))
					{
						if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully copied: "+item.GetFileName());
					}
					else
					{
						Log.e("ManifestDownload", "CopyAssetToLocal failed: "+assetPath+" "+item.GetFileName());
						result = false;
					}
				}
			}
			// manifest.xml is written after the items, so ManifestExists only turns true once
			// every item copy has been attempted.
			if (!EPUtility.CopyAssetToFile(activity, "data/manifest.xml", "manifest.xml"))
			{
		        Log.e("ManifestDownload", "Manifest CopyResourceToLocal failed");
				result = false;
			}
			if (!EPUtility.CopyAssetToFile(activity, "data/alert.xml", "alert.xml"))
			{
		        Log.e("ManifestDownload", "Alert CopyResourceToLocal failed");
				result = false;
			}
			if (!EPUtility.CopyAssetToFile(activity, "data/ad.xml", "ad.xml"))
			{
				Log.e("ManifestDownload", "Ad CopyResourceToLocal failed");
				result = false;
			}
			// The result of each bundle unzip is only logged on success; a failed unzip does not
			// change the returned result.
			if (EPUtility.UnzipAssetToFile(activity, "data/Downloads.zip", "", true))
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully unzipped: Downloads.lib");
			}
			if (EPUtility.UnzipAssetToFile(activity, "data/Images.zip", "", true))
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully unzipped: Images.lib");
			}
			if (EPUtility.UnzipAssetToFile(activity, "data/Journal.zip", "", true))
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Successfully unzipped: Journal.lib");
			}
		}
		return result;
	}
	
	/**
	 * No bounds check, so an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	private ManifestItem GetItem(int idx)
	{
		return manifestList.get(idx);
	}

	/**
	 * Linear scan that returns the first item whose GetName() matches exactly, or null when none
	 * does.
	 */
	public ManifestItem GetItem(String name)
	{
		if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "GetItem: "+name+" manifestList.size= "+manifestList.size());
		for (int idx = 0; idx < manifestList.size(); idx++)
		{
			if (manifestList.get(idx).GetName().equals(name))
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "GetItem: "+name);
				return manifestList.get(idx);
			}
		}
		return null;
	}

	/**
	 * For every build number n from 0 to buildVersion-1, deletes package_n.zip and each item's
	 * <name>_n.<ext>. For example, with buildVersion 3 and an Xml item named menu, it tries
	 * menu_0.xml, menu_1.xml and menu_2.xml. It returns true whenever the loop visits at least one
	 * item, not whether anything was deleted; with buildVersion -1 or 0 the loop is skipped and it
	 * returns false.
	 */
	public boolean CleanupManifestFiles()
	{
		boolean deleted = false;
		boolean result = false;
		
		if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Checking files for deletion");
		for (int versIdx = 0; versIdx < (buildVersion); versIdx++)
		{
			String sPath = ApplicationData.GetLocalPath("");
			if (!confid.equals(""))
				sPath = ApplicationData.GetLocalPath(context, "", confid);
			String sDeletePath = sPath+"/package_"+versIdx+".zip";
			File fFile = new File(sDeletePath);
			// delete() just returns false for a missing file, so builds that were never stored are
			// passed over quietly.
			if (fFile.delete())
			{
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Removed file: "+sDeletePath);
			}
			for (int fIdx = 0, numFiles = GetNumFilesInManifest(); fIdx < numFiles; fIdx++)
			{
				ManifestItem item = GetItem(fIdx);
				if (item != null)
				{
					result = true;
					
					String path = ApplicationData.GetLocalPath("");
					if (!confid.equals(""))
						path = ApplicationData.GetLocalPath(context, "", confid);
					String ext = "xml";
					// Maps the item type to the extension on disk: Db files use "jet", and any
					// type outside these four cases keeps "xml".
					switch (item.GetType())
					{
						case ManifestTypeXml:
							ext = "xml";
							break;
						case ManifestTypeIdx:
							ext = "idx";
							break;
						case ManifestTypePng:
							ext = "png";
							break;
						case ManifestTypeDb:
							ext = "jet";
							break;
					}
					String deletePath = path+"/"+item.GetName()+"_"+versIdx+"."+ext;
					File file = new File(deletePath);
					if (file.delete())
					{
						if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Removed file: "+deletePath);
						deleted = true;
					}
				}
			}
		}
		if (deleted)
			if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Old Manifest Files Deleted");
		return result;
	}
	
	/**
	 * Returns the build number parsed from the local manifest.xml, also filling manifestList. It
	 * returns -1 for a missing context, a missing file or an I/O error.
	 */
	private int ParseManifestLocal()
	{
		try
		{
			if (context != null)
			{
				FileInputStream fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
				if (fis == null)
				{
					return -1;
				}
				else
				{
					int ManVer = ParseManifestForContent(fis);
					fis.close();
					return ManVer;
				}
			}
			else
			{
				Log.e("ManifestDownload", "ParseManifestLocal() Invalid context");
				return -1;
			}
		}
		catch (FileNotFoundException e)
		{
			return -1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
	
	/**
	 * Reads only the version numbers and item count into the one-element arrays, leaving
	 * manifestList and the version fields untouched; doInBackground uses it so a check does not
	 * disturb the loaded content.
	 */
	private int ParseManifestLocalForVersion(int[] major, int[] minor, int[] numFiles)
	{
		try
		{
			if (context != null)
			{
				FileInputStream fis = ApplicationData.OpenFileInput(context, "manifest.xml", confid);
				if (fis == null)
				{
					return -1;
				}
				else
				{
					int ManVer = ParseManifest(fis, major, minor, numFiles);
					fis.close();
					return ManVer;
				}
			}
			else
			{
				Log.e("ManifestDownload", "ParseManifestLocal() Invalid context");
				return -1;
			}
		}
		catch (FileNotFoundException e)
		{
			return -1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/**
	 * Same as ParseManifestLocal, but reads the manifest bundled in the APK; the finally block
	 * closes the asset stream on every path.
	 */
	private int ParseManifestResource()
	{
		InputStream is = null;
		AssetManager mgr = context.getAssets();
		try
		{
			is = mgr.open("data/manifest.xml");
		    if (is == null) 
		    {
		    	Log.e("ManifestDownload", "--------- Bad Configuration -----------");
		    	Log.e("ManifestDownload", "Unable to retrieve manifest asset, ");
		    	Log.e("ManifestDownload", "make sure application has manifest and ");
		    	Log.e("ManifestDownload", "associated files");
		    	Log.e("ManifestDownload", "---------------------------------------");
		        return -1;
		    }
		    int version = ParseManifestForContent(is);
		    return version;
		}
		catch (IOException e)
		{
			Log.e("ManifestDownload", "Unable to open asset");
			return -1;
		}
		finally
		{
			if (is != null)
			{
				try { is.close(); } catch (IOException e) { }
			}
		}
	}
	
	/**
	 * Version-only read of the bundled manifest, used by doInBackground when the local manifest is
	 * unreadable.
	 */
	private int ParseManifestResourceForVersion(int[] major, int[] minor, int[] numFiles)
	{
		InputStream is = null;
		AssetManager mgr = context.getAssets();
		try
		{
			is = mgr.open("data/manifest.xml");
		    if (is == null) 
		    {
		    	Log.e("ManifestDownload", "openRawResource failed");
		        return -1;
		    }
		    int version = ParseManifest(is, major, minor, numFiles);
		    return version;
		}
		catch (IOException e)
		{
			Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
			return -1;
		}
		finally
		{
			if (is != null)
			{
				try { is.close(); } catch (IOException e) { }
			}
		}
	}
	
	/**
	 * A null item is returned without being added, so the list never holds nulls from this path.
	 */
	private ManifestItem CreateAndAddManifestItem(String name, int buildVersion, String type, String url)
	{
		ManifestItem item = CreateManifestItem(name, buildVersion, type, url);
		if (item != null)
			AddManifestItem(item);
		return item;
	}
	
	/**
	 * Builds the on-disk file name name_build.type, for example ("menu", 5, "xml") becomes
	 * "menu_5.xml", and stamps the build number onto the item.
	 */
	private ManifestItem CreateManifestItem(String name, int buildVersion, String type, String url)
	{
		ManifestItem item = ManifestItemFactory.CreateManifestItem(name+"_"+buildVersion+"."+type, url);
		item.SetBuildVersion(buildVersion);
		return item;
	}

	/**
	 * Always returns true; the counter tracks list growth.
	 */
	private boolean AddManifestItem(ManifestItem item)
	{
		if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "item.LoadFile() complete, adding to manifestList");
		manifestList.add(item);
		numFilesInManifest++;
		return true;
	}
	
	// Returns true only when every item listed in the manifest is already stored locally
	private boolean ParseManifestAllLocal(InputStream is)
	{
		// A null stream counts as "not all local".
		if (is == null)
		{
			Log.e("ManifestDownload", "Invalid is to parse manifest for local files");
			return false;
		}
		try
		{
			XmlPullParserFactory parserCreator = null;
			parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(is, null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.compareTo("Manifest") == 0)
						{
							try
							{
								// This writes the new manifest's versions into this object's
								// fields, so after doInBackground runs this check, buildVersion,
								// majorVersion and minorVersion describe the downloaded manifest
								// even when the check fails.
								String bv = parser.getAttributeValue(null, "build");
								buildVersion = Integer.parseInt(bv.trim());
								String mj = parser.getAttributeValue(null, "major");
								majorVersion = Integer.parseInt(mj.trim());
								String mn = parser.getAttributeValue(null, "minor");
								minorVersion = Integer.parseInt(mn.trim());
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest found: " + mj + "." + mn + "." + bv);
							}
							catch (Exception e)
							{
								Log.e("ManifestDownload", "Integer.parse exception");
							}
						}
						else if (tag.compareTo("Item") == 0)
						{
							String vers = parser.getAttributeValue(null, "vers");
							// A missing or non-numeric vers attribute throws here; the outer catch
							// turns that into false.
							int version = Integer.parseInt(vers);
							String item_name = parser.getAttributeValue(null, "s");
							String type = parser.getAttributeValue(null, "type");
							parser.getAttributeValue(null, "url");

							// The first file missing from local storage ends the scan with false;
							// the caller still closes the stream.
							if (!ManifestItemFactory.FileExistsLocal(item_name+"_"+version+"."+type, context, confid))
							{
								return false;
							}
						}
						break;

					default:
						break;
				}
				parserEvent = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			 Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());
			 return false;
		}
		catch (IOException e)
		{
			Log.e("ManifestDownload", "IOException" + e.getLocalizedMessage());
			return false;
		}
		catch (Exception e)
		{
			Log.e("ManifestDownload", "Exception" + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds manifestList from a manifest stream. Each Item is taken from local storage if its
	 * versioned file exists there, otherwise from the APK resources, otherwise as a version-0
	 * item. It returns the buildVersion field, which keeps its earlier value when the stream has
	 * no usable Manifest tag.
	 */
	private int ParseManifestForContent(InputStream is)
	{
		// Clearing first makes each parse a full replacement of the list rather than an append.
		manifestList.clear();
		numFilesInManifest = 0;

		try
		{
			XmlPullParserFactory parserCreator = null;
			parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(is, null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.compareTo("Manifest") == 0)
						{
							try
							{
                                String bv = parser.getAttributeValue(null, "build");
                                // trim() allows whitespace around the numbers. A parse failure is
                                // logged, and any of the three fields not yet reached keeps its
                                // previous value.
                                buildVersion = Integer.parseInt(bv.trim());
								String mj = parser.getAttributeValue(null, "major");
								majorVersion = Integer.parseInt(mj.trim());
								String mn = parser.getAttributeValue(null, "minor");
								minorVersion = Integer.parseInt(mn.trim());
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest found: " + mj + "." + mn + "." + bv);
							}
							catch (Exception e)
							{
								Log.e("ManifestDownload", "Integer.parse exception");
							}
						}
						else if (tag.compareTo("Item") == 0)
						{
							String vers = parser.getAttributeValue(null, "vers");
							int version = Integer.parseInt(vers);
							String item_name = parser.getAttributeValue(null, "s");
							String type = parser.getAttributeValue(null, "type");
							String item_url = parser.getAttributeValue(null, "url");
							// The lookup name joins the attributes: s="menu", vers="4", type="xml"
							// gives "menu_4.xml".
							if (ManifestItemFactory.FileExistsLocal(item_name+"_"+version+"."+type, context, confid))
							{
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Local: "+item_name);
								ManifestItem item = CreateAndAddManifestItem(item_name, version, type, item_url);
								item.SetConfid(confid);
								if (item == null)
								{
									bEnoughFilesAvailableToRun = false;
								}
							}
							else if (ManifestItemFactory.FileExistsResources(item_name+"_"+version+"."+type, context))
							{
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Resource: "+item_name);
								ManifestItem item = CreateAndAddManifestItem(item_name, version, type, item_url);
								item.SetConfid(confid);
								if (item == null)
								{
									bEnoughFilesAvailableToRun = false;
								}
							}
							else
							{
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ERROR ERROR ERROR ERROR: Retrieving "+item_name+"from raw/ version=0");
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Resource(0): "+item_name);
								// When neither copy of the file exists, the item falls back to
								// build 0, for example menu_0.xml, without checking that this file
								// exists.
								ManifestItem item = CreateAndAddManifestItem(item_name, 0, type, item_url);
								item.SetConfid(confid);
								if (item == null)
								{
									bEnoughFilesAvailableToRun = false;
								}
							}
						}
						break;

					default:
						break;
				}
				parserEvent = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			 // Parse errors are only logged, so the items added before the error stay in the list.
			 Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			Log.e("ManifestDownload", "IOException" + e.getLocalizedMessage());
		}
		catch (Exception e)
		{
			Log.e("ManifestDownload", "Exception" + e.getLocalizedMessage());
		}	
		return buildVersion;
	}

	/**
	 * Walks a manifest and makes sure each item is present and valid in storage, downloading any
	 * that are not. Progress goes to the handler from 0 up to 100 on full success. Created items
	 * are not added to manifestList, and any failure clears bEnoughNewFilesAvailableToRun, which
	 * keeps bUpdateFinished from being set.
	 */
	private void ParseManifestForDownload(InputStream is, Integer buildVersionResult, int totalFiles)
	{
		if (handler != null) handler.ManifestDownloadUpdate(0);

		int fileCnt = 0;
		XmlPullParser parser = null;
		int parserEvent = 0;
		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(is, null);
			parserEvent = parser.getEventType();
		}
		catch (XmlPullParserException e)
		{
			 Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());
			 bEnoughNewFilesAvailableToRun = false;
		}
		catch (Exception e)
		{
			 Log.e("ManifestDownload", "Exception: " + e.getLocalizedMessage());
			 bEnoughNewFilesAvailableToRun = false;
		}

		while (parserEvent != XmlPullParser.END_DOCUMENT)
		{
			switch (parserEvent)
			{
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.compareTo("Manifest") == 0)
					{
						String bv = parser.getAttributeValue(null, "build");
						String mj = parser.getAttributeValue(null, "major");
						String mn = parser.getAttributeValue(null, "minor");
						Integer.valueOf(Integer.parseInt(bv));
						if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest found: "+mj+"."+mn+"."+bv);
					}
					else if (tag.compareTo("Item") == 0)
					{
						String vers = parser.getAttributeValue(null, "vers");
						int version = Integer.parseInt(vers);
						String item_name = parser.getAttributeValue(null, "s");
						String type = parser.getAttributeValue(null, "type");
						String item_url = parser.getAttributeValue(null, "url");

						// replaceFirst takes a regular expression and removes the first match, for
						// example ".../app/manifest.xml" becomes ".../app/", the base that item
						// URLs are resolved against.
						String url_base = url.replaceFirst("manifest.xml", "");
						ManifestItem item = null;
						String path = ApplicationData.GetLocalPath(context, "");
						if (!confid.equals(""))
							path = ApplicationData.GetLocalPath(context, "", confid);
						String fileName = item_name+"_"+version+"."+type;
						boolean valid = false;
						// An existing file is reused only if it passes the validator for its type:
						// NorbeRaXml for xml, NorbeRaXmlIndexer for idx, NorbeRaDatabase for jet.
						// Any other type, or a failed check, falls through to a fresh download.
						if (ManifestItemFactory.FileExistsLocal(fileName, context, confid))
						{
							if (type.equals("xml") && NorbeRaXml.XmlValidate(path+fileName))
							{
								item = CreateManifestItem(item_name, version, type, item_url);
								if (item != null)
								{
									if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Local(not indexed): "+item_name);
									valid = true;
								}
								else
								{
									Log.e("ManifestDownload", "Unable to create manifest item: "+item_name);
								}
							}
							else if (type.equals("idx") && NorbeRaXmlIndexer.Validate(path+fileName))
							{
								item = CreateManifestItem(item_name, version, type, item_url);
								if (item != null)
								{
									if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Local(not indexed): "+item_name);
									valid = true;
								}
								else
								{
									Log.e("ManifestDownload", "Unable to create manifest item: "+item_name);
								}
							}
							else if (type.equals("jet") && NorbeRaDatabase.Validate(context, path+fileName))
							{
								item = CreateManifestItem(item_name, version, type, item_url);
								if (item != null)
								{
									if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Local(not indexed): "+item_name);
									valid = true;
								}
								else
								{
									Log.e("ManifestDownload", "****************************************");
									Log.e("ManifestDownload", "Unable to create manifest item: "+item_name);
									Log.e("ManifestDownload", "****************************************");
								}
							}
							else
							{
								Log.e("ManifestDownload", type+" Validate failed: "+item_name);
							}
						}
						else
						{
							if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest file does not exist: "+item_name+"_"+version+"."+type);
						}
						// The file is downloaded when it was missing or invalid. It counts as a
						// success only if DownloadFile reports true and the file then exists
						// locally.
						if (!valid)
						{
							if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "========== Download: "+item_name);
							item = CreateManifestItem(item_name, version, type, item_url);
							String fStoreFullPath = path+fileName;
							if (item.DownloadFile(fStoreFullPath, url_base, context))
							{
								if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestForDownload: DownloadFile success: "+path+"/"+item_name+"_"+version+"."+type);
								if (ManifestItemFactory.FileExistsLocal(fileName, context, confid))
								{
									// Percent is the number of items finished before this one:
									// fileCnt 3 of totalFiles 8 gives 3000/8 = 375, then 375/10 =
									// 37.
									if (handler != null) handler.ManifestDownloadUpdate((fileCnt*1000/totalFiles)/10);
									if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestForDownload: Download manifest item found: "+path+"/"+item_name+"_"+version+"."+type);
								}
								else
								{
									item = null;
									Log.e("ManifestDownload", "ParseManifestForDownload: Downloaded manifest item not found: "+path+"/"+item_name+"_"+version+"."+type);
								}
							}
							else
							{
								item = null;
								Log.e("ManifestDownload", "ParseManifestForDownload: Unable to download manifest item: "+path+"/"+item_name+"_"+version+"."+type);
							}
						}
						// A missing item clears the flag, but the loop goes on so every remaining
						// item is still tried.
						if (item == null)
						{
							bEnoughNewFilesAvailableToRun = false;
							Log.e("ManifestDownload", "ParseManifestForDownload: Manifest item missing");
						}
						fileCnt++;
					}
					break;

				default:
					break;
			}
			try
			{
				parserEvent = parser.next();
			}
			catch (XmlPullParserException e)
			{
				 Log.e("ManifestDownload", "XmlPullParserException" + e.getLocalizedMessage());
				 bEnoughNewFilesAvailableToRun = false;
			}
			catch (IOException e)
			{
				 Log.e("ManifestDownload", "IOException" + e.getLocalizedMessage());
				 bEnoughNewFilesAvailableToRun = false;
			}
		}
		// Only a run with no failure reports 100 and marks the update finished.
		if (bEnoughNewFilesAvailableToRun)
		{
			if (handler != null) handler.ManifestDownloadUpdate(100);
			bUpdateFinished = true;
			if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestForDownload: All Manifest items found and/or downloaded, success");
		}
	}
	
	/**
	 * Counts Item tags into numFiles and takes major and minor from the Manifest tag. It returns
	 * the build number, 0 when there is no Manifest tag, and -1 on XML or I/O errors. A
	 * non-numeric attribute throws NumberFormatException out to the caller.
	 */
	private int ParseManifest(InputStream is, int[] major, int[] minor, int[] numFiles)
	{
		int ret = 0;
		numFiles[0] = 0;
		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(is, null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.compareTo("Manifest") == 0)
						{
							String bv = parser.getAttributeValue(null, "build");
							String mj = parser.getAttributeValue(null, "major");
							String mn = parser.getAttributeValue(null, "minor");
							major[0] = Integer.parseInt(mj.trim());
							minor[0] = Integer.parseInt(mn.trim());
							ret = Integer.parseInt(bv.trim());
						}
						else if (tag.compareTo("Item") == 0)
						{
							numFiles[0]++;
						}
						break;

					default:
						break;
				}
				parserEvent = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			ret = -1;
		}
		catch (IOException e)
		{
			ret = -1;
		}
		return ret;
	}

	/**
	 * Fetches the manifest with the generated authentication parameters. It returns -1 when the
	 * network read isn't SUCCESS, and in that case the arrays keep their earlier contents.
	 */
	private int ParseManifestRemoteForVersion( String url, int[] major, int[] minor, int[] numFiles)
	{
		InputStream[] is = new InputStream[1];
		NetworkStream networkStream = new NetworkStream();
		String param1 = EPUtility.GenAuthParam1();
		String param2 = EPUtility.GenAuthParam2();
		networkStream.SetAuthentication(param1, param2);
		int val = networkStream.ReadStreamFromNetwork(url, is, context);
		if (val == NetworkStream.SUCCESS)
		{
			int version = ParseManifest(is[0], major, minor, numFiles);
			try
			{
				is[0].close();
			}
			catch (IOException e)
			{
				Log.e("ManifestDownload", "Failed to close inputstream");
			}
			is[0] = null;
			return version;
		}
		Log.e("ManifestDownload", "ParseManifestRemote("+ url +") InputStream == null");
		return -1;
	}

    public void UrlFileUpdate(String url, String path, String name)
    {    	
    }

    public void UrlFileUpdateFailed(String url, int result)
	{
		Log.d("ManifestDownload", "UrlFileUpdateFailed - Manifest download");    
	}
    
	/**
	 * Sends a HEAD request for the size. getContentLength() gives -1 when the server sends no
	 * length, and an IOException, including an error status raised by getInputStream(), yields 0.
	 */
	protected long GetRemoteFileSize(String urlStr)
	{
		HttpURLConnection conn = null;
		try
		{
			URL pkgURL = new URL(urlStr);
			conn = (HttpURLConnection)pkgURL.openConnection();
			conn.setRequestMethod("HEAD");
			conn.getInputStream();
			return conn.getContentLength();
		}
		catch (IOException e)
		{
			Log.e("ManifestDownload", "Unable to get content-length: " + e.getLocalizedMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return 0;
	}

    /**
     * Ignores its URL arguments and works from the url field. It decides whether a newer build
     * should be installed and, if so, downloads, unpacks and verifies the package. bUpdateFinished
     * records the outcome for onPostExecute.
     */
    @Override
    protected String doInBackground(URL... params)
    {
        try
        {
        	int[] remoteMajor = new int[1];
        	int[] remoteMinor = new int[1];
        	int[] remoteNumFiles = new int[1];
        	int[] localMajor = new int[1];
        	int[] localMinor = new int[1];
        	int[] localNumFiles = new int[1];
        	
            // If the network read fails, remoteVersion is -1, so the update test below cannot
            // pass, and the remote arrays stay 0.
            int remoteVersion = ParseManifestRemoteForVersion(url, remoteMajor, remoteMinor, remoteNumFiles);
            int localVersion = ParseManifestLocalForVersion(localMajor, localMinor, localNumFiles);
            if (localVersion == -1)
            {
            	localVersion = ParseManifestResourceForVersion(localMajor, localMinor, localNumFiles);
            }

            // Combines major and minor into one number: 2.5 becomes 2005 and 2.12 becomes 2012.
            // With a local 2.5 at build 5, a remote 2.5 at build 7 updates, but a remote 3.0
            // (3000) does not.
            int remoteTotalVersion = remoteMajor[0]*1000+remoteMinor[0];
            int localTotalVersion = localMajor[0]*1000+localMinor[0];
            
            // Only update to a newer build whose major.minor is not ahead of the installed one
            if ((remoteVersion > localVersion)&&(remoteTotalVersion <= localTotalVersion))
            {
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "**********************************************************");
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "remoteVersion("+remoteVersion+") > localVersion("+localVersion+")");
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "**********************************************************");
				
				// Recorded before the download so GetPackageFileSize can track the zip while it is
				// written.
				remoteVersionDownloading = remoteVersion;
				
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "ParseManifestForContent("+url+")");
				InputStream[] is = new InputStream[1];
				NetworkStream networkStream = new NetworkStream();
		        String param1 = EPUtility.GenAuthParam1();
		        String param2 = EPUtility.GenAuthParam2();
		        networkStream.SetAuthentication(param1, param2);
				// The manifest is read again; only its SUCCESS result gates the package step.
				int val = networkStream.ReadStreamFromNetwork(url, is, context);
				if (val == NetworkStream.SUCCESS)
				{
					if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "remote_manifest="+is);
					Integer buildVersionResult = Integer.valueOf(0);
								
					String path = ApplicationData.GetLocalPath(context, "");
					if (!confid.equals(""))
						path = ApplicationData.GetLocalPath(context, "", confid);
					String url_base = url.replaceFirst("manifest.xml", "");					
					// For remote build 7, package_7.zip is fetched from the manifest's directory
					// and saved as path/package_7.zip.
					String sPackage = path+"/package_"+remoteVersion+".zip";
					String sPackageURL = url_base+"package_"+remoteVersion+".zip";
					// Up to five HEAD attempts in all (one plus four retries) while the size reads
					// 0.
					packageContentLength = GetRemoteFileSize(sPackageURL);
					int count = 0;
					while ((packageContentLength == 0) && (count < 4))
					{
						packageContentLength = GetRemoteFileSize(sPackageURL);
						count++;
					}
					// The fallback keeps GetPackageDownloadSize nonzero once the download begins.
					if (packageContentLength == 0)
					{
						packageContentLength = 100000000;
						Log.e("ManifestDownload", "Invalid package content length: setting to: "+packageContentLength);
					}
					NetworkFile networkFile = new NetworkFile();
					networkFile.SetAuthentication(param1, param2, false);
					val = networkFile.ReadFileFromNetwork(sPackageURL, sPackage, context);
					if (val == NetworkStream.SUCCESS)
					{
						if (ManifestItemFactory.FileExistsLocal("package_"+remoteVersion+".zip", context, confid))
						{
							// The package is unpacked into the storage path and must contain
							// manifest_tmp.xml, which is read next; if that file is absent, the
							// FileNotFoundException is logged and no update is recorded.
							if (EPUtility.Unzip(path, "/package_"+remoteVersion+".zip"))
							{
								try
								{
									File file = new File(path+"/manifest_tmp.xml");
									InputStream remote_manifest = new FileInputStream(file);
									boolean allLocal = ParseManifestAllLocal(remote_manifest);
									remote_manifest.close();
									if (allLocal)
									{
										// manifest.xml is replaced only after every listed item is
										// confirmed on disk, so an incomplete package never
										// becomes the manifest used by later parses.
										EPUtility.CopyFileToFile(context, path+"/manifest_tmp.xml", path+"/manifest.xml");
										bUpdateFinished = true;
										updateInProgress = true;
									}
									else
									{
										Log.e("ManifestDownload", "Manifest check of all files local failed: "+path+"/manifest.xml");
									}
								}
								catch (FileNotFoundException e)
								{
									Log.e("ManifestDownload", "OpenFileWithFullPathInputStream failed: "+path);
								}
								catch (Exception e)
								{
									Log.e("ManifestDownload", "Exception: "+e.getLocalizedMessage());
								}
							}
							else
							{
								Log.e("ManifestDownload", "Unable to unzip package: "+sPackage);
							}
						}
						else
						{
							Log.e("ManifestDownload", "File does not exist: "+sPackage);
						}
					}
					else
					{
						Log.e("ManifestDownload", "File failed to download: "+sPackageURL);
					}
				}
				else
				{
					Log.e("ManifestDownload", "Failed to download: "+url);
				}
            }
            else
            {
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "**********************************************************");
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest Checked, local="+localVersion+" remote="+remoteVersion);
				if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "**********************************************************");
				// A major.minor mismatch is only logged; nothing is changed.
				if ((remoteMajor[0] != localMajor[0])||(remoteMinor[0] != localMinor[0]))
					if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Invalid Remote Manifest: "+localMajor[0]+"."+localMinor[0]+" does not equal "+remoteMajor[0]+"."+remoteMinor[0]);
            }
        }
        catch (Exception e)
        {
        	// Any unexpected exception leaves bUpdateFinished as it was, so onPostExecute reports
        	// failure unless the update was already recorded.
        	Log.e("ManifestDownload", "Manifest File Download Failed:" + e.getLocalizedMessage());
        }
        return "Done...";
    }
    
    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(String result)
    {
    	// Runs on the UI thread after doInBackground. The handler gets true only when the new
    	// manifest was installed; otherwise it gets false.
    	if ((handler != null)&&(bUpdateFinished))
    	{
    		if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Manifest download complete notify handler");
    		handler.ManifestDownloadFinished(true);
    	}
    	else if (handler != null)
    	{
			handler.ManifestDownloadFinished(false);
    	}

		// While the shared flag is set, the next check is scheduled 10000 ms (10 s) later.
		if (ManifestDownload.mTimerStarted)
		{
			TimerStart(10000);
		}
    }

    @Override
    protected void onPreExecute()
    {
    }
    
	/**
	 * Forwards the first value, trimmed and parsed as an integer, to the handler; a missing or
	 * non-numeric value is logged and dropped.
	 */
	protected void onProgressUpdate(String... values)
	{
		Log.e("ManifestDownload", "Progress update");
		if (handler != null)
		{
			try
			{
				handler.ManifestDownloadUpdate(Integer.parseInt(values[0].trim()));
			}
			catch (Exception e)
			{
				Log.e("ManifestDownload", "Integer.parse exception");
			}
		}
	}

    /**
     * Re-enables the shared flag for every instance and reschedules. Removing pending callbacks
     * first keeps at most one run queued on this instance's Handler.
     */
    void TimerRestart(int ms)
    {
		mTimerStarted = true;
		mStartTime = System.currentTimeMillis();
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}
	
	/**
	 * Schedules only while the shared flag is set; otherwise the request is logged and ignored.
	 */
	void TimerStart(int ms)
	{
		if (mTimerStarted)
		{
			mStartTime = System.currentTimeMillis();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, ms);
		}
		else
		{
			if (ApplicationData.EP_DEBUG) Log.i("ManifestDownload", "Unable to start manifest timer, suspended");
		}
	}
	
	boolean TimerStopped()
	{
		return !mTimerStarted;
	}
	
	/**
	 * Turns the timer off for all instances and cancels this instance's pending run; runs still
	 * queued by other instances reach TimerUpdate, see the cleared flag and do nothing.
	 */
	void TimerStop()
	{
		mTimerStarted = false;
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Runs on the Handler's thread when the delay expires; the flag check makes a stopped timer
	 * inert even if a run was already queued.
	 */
	void TimerUpdate()
	{
		if (mTimerStarted)
		{
			ApplicationData.RestartManifestDownload();
		}
	}
}
