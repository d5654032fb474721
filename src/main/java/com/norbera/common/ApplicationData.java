/*
 * Keeps the app-wide state in static fields and builds each part on first use: the defines from
 * the asset defines.xml, the settings in the private "settings" preferences, the current event id
 * and the files folder, then the event package (ManifestDownload), its database, the typed tables
 * and the XML documents. Each of these stays cached until Reset clears it. Many static calls pass
 * their Context through Remember, which records the files folder and keeps the first non-null
 * context as the fallback for later calls that pass null. Get builds the one instance whose public
 * fields copy the defines once. Run starts the package timer; Exit and RestartApp stop the timers,
 * close the database and empty the caches so the next calls rebuild them.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's shared state: its defines (asset defines.xml), settings, the current event (confid)
 * and its folder, the event package's files, database, tables and XML documents, the user profile
 * and the shared libraries. Get(Context) gives the instance that holds the defines as fields.
 */
public class ApplicationData
{
	/**
	 * When true, the package update steps are written to the info log.
	 */
	public static boolean EP_DEBUG = false;
	public static String EVENT_PILOT_VERSION = "1.0";
	public static boolean bExceptionDialogShown = false;
	/**
	 * RestartApp sets this back to false.
	 */
	public static boolean exitApplication = false;

	/** The origin of the server URLs in defines.xml; the setting "server" replaces it. */
	static final String DEFINES_ORIGIN = "http://127.0.0.1:8642";

	/**
	 * Null until the first GetDefine that has a context; Exit sets it null again, so the next
	 * GetDefine re-reads defines.xml and the server setting.
	 */
	private static HashMap<String, String> defines = null;
	/**
	 * The setting "server", "" when unset. LoadDefines reads it and SetSettingString keeps it in
	 * step, so GetServerURL needs no context.
	 */
	private static String server = "";
	/**
	 * The root of the event folders, updated by every Remember that gets a non-null context.
	 */
	private static String filesDir = null;
	/**
	 * "" means not yet resolved; GetCurrentConfid fills it on demand and Exit clears it.
	 */
	private static String currentConfid = "";
	/**
	 * The fallback for calls that pass a null context: the first non-null context remembered,
	 * unless SetApplicationContext replaces it.
	 */
	private static Context applicationContext = null;
	private static ApplicationData instance = null;

	private static ManifestDownload manifestDownload = null;
	/**
	 * The server check started by RestartManifestDownload, kept so that Reset can stop its timer.
	 */
	private static ManifestDownload updateDownload = null;
	private static NorbeRaDatabase database = null;
	/**
	 * Cache keyed by table name; "user" is never stored here because GetTable takes it from the
	 * user profile.
	 */
	private static HashMap<String, NorbeRaTable> tables = new HashMap<String, NorbeRaTable>();
	/**
	 * Keyed by "layout", "activity", "categories", "exhcategories", "timeblocks", "maps" and
	 * "contacts". Each getter casts the entry to its own type, so a key must always hold that
	 * type.
	 */
	private static HashMap<String, NorbeRaXml> xmls = new HashMap<String, NorbeRaXml>();
	private static UserProfile userProfile = null;

	/**
	 * Instance fields live only as long as instance; Reset drops instance, so these are built
	 * again afterwards.
	 */
	private JournalManager journalManager = null;
	private DownloadLibrary imageLibrary = null;
	private DownloadLibrary downloadLibrary = null;

	/**
	 * Each boolean is true only when its define is exactly "true", case-sensitive; a missing
	 * define, "True" or "1" all give false.
	 */
	public boolean EP_HIDE_DID_YOU_KNOW;
	public boolean EP_APP_TESTMODE;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
	public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
	public boolean EP_HIDE_SCHEDULE_BUTTON;
	public boolean EP_HIDE_NEAR_ME;
	public boolean EP_HIDE_NOW_BANNERS;
	public boolean EP_ENABLE_PERSONALIZED_SCHEDULE;
	public boolean EP_ENABLE_SESSION_FILTERING;
	public boolean EP_ENABLE_SPEAKERS_FILTERING;
	public boolean EP_ENABLE_MEMBERS_FILTERING;
	public boolean EP_ENABLE_MEDIA_FILTERING;
	public boolean EP_ENABLE_DOWNLOADABLE_APP;
	public String EP_BACKGROUND_COLOR;
	public String EP_FOREGROUND_COLOR;
	public String EP_SUBSESSION_TITLE;
	public String EP_SESSION_FILTER_URN;
	public String EP_APP_PASSWORD_TOKEN_URL;
	public int BANNER_COLOR;
	public int SECONDARY_COLOR;

	/**
	 * Reads every define once. A later reload of the defines reaches these fields only through a
	 * new instance, which Get builds after Reset. The colors are stored without "#", so a define
	 * "1A2B3C" is parsed as "#1A2B3C"; an empty or malformed value makes Color.parseColor throw
	 * IllegalArgumentException out of the constructor.
	 */
	private ApplicationData(Context context)
	{
		EP_HIDE_DID_YOU_KNOW = IsTrue(context, "EP_HIDE_DID_YOU_KNOW");
		EP_APP_TESTMODE = IsTrue(context, "EP_APP_TESTMODE");
		EP_HIDE_ALL_LIKE_HANDOUTS = IsTrue(context, "EP_HIDE_ALL_LIKE_HANDOUTS");
		EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = IsTrue(context, "EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
		EP_HIDE_SCHEDULE_BUTTON = IsTrue(context, "EP_HIDE_SCHEDULE_BUTTON");
		EP_HIDE_NEAR_ME = IsTrue(context, "EP_HIDE_NEAR_ME");
		EP_HIDE_NOW_BANNERS = IsTrue(context, "EP_HIDE_NOW_BANNERS");
		EP_ENABLE_PERSONALIZED_SCHEDULE = IsTrue(context, "EP_ENABLE_PERSONALIZED_SCHEDULE");
		EP_ENABLE_SESSION_FILTERING = IsTrue(context, "EP_ENABLE_SESSION_FILTERING");
		EP_ENABLE_SPEAKERS_FILTERING = IsTrue(context, "EP_ENABLE_SPEAKERS_FILTERING");
		EP_ENABLE_MEMBERS_FILTERING = IsTrue(context, "EP_ENABLE_MEMBERS_FILTERING");
		EP_ENABLE_MEDIA_FILTERING = IsTrue(context, "EP_ENABLE_MEDIA_FILTERING");
		EP_ENABLE_DOWNLOADABLE_APP = IsTrue(context, "EP_ENABLE_DOWNLOADABLE_APP");
		EP_BACKGROUND_COLOR = GetDefine(context, "EP_BACKGROUND_COLOR");
		EP_FOREGROUND_COLOR = GetDefine(context, "EP_FOREGROUND_COLOR");
		EP_SUBSESSION_TITLE = GetDefine(context, "EP_SUBSESSION_TITLE");
		EP_SESSION_FILTER_URN = GetDefine(context, "EP_SESSION_FILTER_URN");
		EP_APP_PASSWORD_TOKEN_URL = GetDefine(context, "EP_APP_PASSWORD_TOKEN_URL");
		BANNER_COLOR = Color.parseColor("#" + GetDefine(context, "BANNER_COLOR"));
		SECONDARY_COLOR = Color.parseColor("#" + GetDefine(context, "SECONDARY_COLOR"));
	}

	/**
	 * The context is used only when the instance is first built; later calls return the cached
	 * instance whatever context they pass.
	 */
	public static ApplicationData Get(Context context)
	{
		if (instance == null)
			instance = new ApplicationData(context);
		return instance;
	}

	private static boolean IsTrue(Context context, String key)
	{
		return GetDefine(context, key).equals("true");
	}

	//******************************************************************************************** defines and settings
	private static void Remember(Context context)
	{
		// Every non-null context updates filesDir, but only the first one becomes
		// applicationContext.
		if (context != null)
			filesDir = context.getFilesDir().getAbsolutePath();
		if (context != null && applicationContext == null)
			applicationContext = context;
	}

	/**
	 * The define's value, "" when it has none. Read once from the asset defines.xml, through the
	 * app's context when one is set (a screen's field initializer passes one that is not ready yet).
	 */
	public static String GetDefine(Context context, String key)
	{
		// Loading waits until some context exists. With neither a remembered nor a given context
		// the method returns "" and leaves defines null, so a later call tries again.
		if (defines == null)
		{
			if (applicationContext != null) context = applicationContext;
			if (context == null) return "";
			LoadDefines(context);
		}
		String val = defines.get(key);
		// Values that start with the defines origin are rewritten to the server setting. With
		// server S, the value DEFINES_ORIGIN + "/doc/" comes back as S + "/doc/".
		return (val == null ? "" : GetServerURL(val));
	}

	/** The url with the defines' server origin replaced by the setting "server", when that is set. */
	public static String GetServerURL(String url)
	{
		// Only a prefix is replaced: an empty server setting or a URL on another origin passes
		// through unchanged, and null stays null.
		if (url != null && !server.equals("") && url.startsWith(DEFINES_ORIGIN))
			url = server + url.substring(DEFINES_ORIGIN.length());
		return url;
	}

	private static void LoadDefines(Context context)
	{
		// Remember runs first, so filesDir and the fallback context are set before the settings
		// are read.
		Remember(context);
		defines = new HashMap<String, String>();
		server = GetSettingString("server", context);
		// defines is already an empty map here, so a failed read is not retried, and every define
		// then reads as "" until Exit clears the map.
		try
		{
			InputStream is = context.getAssets().open("defines.xml");
			NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName("Define");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element e = (Element)nl.item(i);
				// A later Define with the same name overwrites an earlier one, and a missing
				// attribute gives "" under DOM getAttribute.
				defines.put(e.getAttribute("name"), e.getAttribute("value"));
			}
			is.close();
		}
		catch (Exception e)
		{
			Log.e("ApplicationData", "Unable to read defines.xml: " + e.getLocalizedMessage());
		}
	}

	private static SharedPreferences Settings(Context context)
	{
		// A null context falls back to the remembered one; all settings share the one private
		// preferences file "settings".
		if (context == null) context = applicationContext;
		Remember(context);
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The stored setting, "" when unset. */
	public static String GetSettingString(String key, Context context)
	{
		return Settings(context).getString(key, "");
	}

	public static void SetSettingString(String key, String val, Context context)
	{
		// commit writes synchronously. A change to "server" also updates the cached origin at
		// once, so GetDefine and GetServerURL use it without reloading the defines.
		Settings(context).edit().putString(key, val).commit();
		if (key.equals("server"))
			server = (val == null ? "" : val);
	}

	public static boolean GetSettingBool(String key, Context context)
	{
		return Settings(context).getBoolean(key, false);
	}

	public static void SetSettingBool(String key, boolean val, Context context)
	{
		Settings(context).edit().putBoolean(key, val).commit();
	}

	/** The stored user name for a credential id ("urn:norbera:udent:..."), "" when none. */
	public static String GetUsername(Context context, String identifier)
	{
		// Credentials are stored as plain settings under the keys identifier + ":username" and
		// identifier + ":password".
		return GetSettingString(identifier + ":username", context);
	}

	public static String GetPassword(Context context, String identifier)
	{
		return GetSettingString(identifier + ":password", context);
	}

	public static void SetUsername(Context context, String identifier, String val)
	{
		// null is stored as "", so the getters never see a missing key after a set.
		SetSettingString(identifier + ":username", val == null ? "" : val, context);
	}

	public static void SetPassword(Context context, String identifier, String val)
	{
		SetSettingString(identifier + ":password", val == null ? "" : val, context);
	}

	/** The key of the app's encrypted documents, made from the setting "document_key". */
	public static Key EncryptionKey()
	{
		try
		{
			// SHA-256 of the setting's UTF-8 bytes gives 32 bytes, and the first 16 become an
			// AES-128 key. The null context makes Settings use the remembered application context;
			// any exception returns null, which callers must handle.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(GetSettingString("document_key", null).getBytes("UTF-8"));
			return new SecretKeySpec(hash, 0, 16, "AES");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	//******************************************************************************************** contexts
	public static void SetApplicationContext(Context context)
	{
		// Unlike Remember, this replaces the fallback context unconditionally, then updates
		// filesDir.
		applicationContext = context;
		Remember(context);
	}

	public static Context GetApplicationContext()
	{
		return applicationContext;
	}

	public static void SetCurrentContext(Context context)
	{
		// Only records filesDir, and the fallback context if none is set yet.
		Remember(context);
	}

	//******************************************************************************************** event and its folder
	public static void SetCurrentConfid(String confid, Context context)
	{
		Remember(context);
		// Held in memory only, not written to the settings. The package, database, tables and XML
		// documents already cached stay as they are until Reset.
		currentConfid = confid;
	}

	/** The event set with SetCurrentConfid, else the setting "confid", else the define EP_PROJECT_NAME. */
	public static String GetCurrentConfid(Context context)
	{
		// Resolved once and then cached. For example, with no setting and EP_PROJECT_NAME "expo"
		// the result is "expo". When both are empty the field stays "", so the next call tries
		// again.
		if (currentConfid.equals(""))
		{
			if (context == null) context = applicationContext;
			if (context == null) return "";
			currentConfid = GetSettingString("confid", context);
			if (currentConfid.equals(""))
				currentConfid = GetDefine(context, "EP_PROJECT_NAME");
		}
		return currentConfid;
	}

	public String GetPrimaryConfid(Context context)
	{
		// Reads the define directly and ignores both the setting and SetCurrentConfid.
		return GetDefine(context, "EP_PROJECT_NAME");
	}

	public static boolean IsProof(Context context)
	{
		// A substring test: any MANIFEST_URL_LOCATION containing "proof" counts.
		return GetDefine(context, "MANIFEST_URL_LOCATION").contains("proof");
	}

	/** The folder that holds the event folders (sub appended when given). */
	public static String GetExternalPath(String sub)
	{
		// An empty sub gives filesDir itself; sub "a" gives filesDir + "/a".
		return filesDir + (sub.equals("") ? "" : "/" + sub);
	}

	public static boolean ExternalDriveAvailable()
	{
		return true;
	}

	/** The full path of name in the event folder of confid; the folder path ends with "/". */
	public static String GetLocalPath(Context context, String name, String confid)
	{
		Remember(context);
		// For confid "expo" and name "ad.xml" this gives filesDir + "/expo/ad.xml".
		return filesDir + "/" + confid + "/" + name;
	}

	public static String GetLocalPath(Context context, String name)
	{
		return GetLocalPath(context, name, GetCurrentConfid(context));
	}

	public static String GetLocalPath(String name)
	{
		// Depends on a context remembered earlier for both the confid and filesDir.
		return GetLocalPath(null, name, GetCurrentConfid(null));
	}

	public static String GetLocalPath(String name, String confid)
	{
		return GetLocalPath(null, name, confid);
	}

	public static void CreateEventDirectory(Context context, String confid)
	{
		// mkdirs also creates any missing parent folders; its result is ignored.
		new File(GetLocalPath(context, "", confid)).mkdirs();
	}

	public static FileInputStream OpenFileInput(Context context, String name, String confid) throws FileNotFoundException
	{
		File file = new File(GetLocalPath(context, name, confid));
		// A missing file gives null instead of FileNotFoundException; the caller closes the stream
		// it gets.
		return (file.exists() ? new FileInputStream(file) : null);
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = (cm == null ? null : cm.getActiveNetworkInfo());
		return info != null && info.isConnected();
	}

	public String GetDomain(Context context)
	{
		return GetDefine(context, "ROOT_DOMAIN");
	}

	//******************************************************************************************** the event package
	/** The event package of the current event (re-read while it lists no file). */
	public static ManifestDownload GetManifestDownload(Context context)
	{
		// Rebuilt whenever the cached package lists no file, so an event whose package is not yet
		// on disk is read again on every call.
		if (manifestDownload == null || manifestDownload.GetNumFilesInManifest() == 0)
			manifestDownload = new ManifestDownload(context, new ApplicationDataHelper(), true, GetCurrentConfid(context));
		return manifestDownload;
	}

	public static ManifestDownload GetManifestDownload(Context context, String packageName)
	{
		// packageName is ignored; the current event's package is returned.
		return GetManifestDownload(context);
	}

	/** The package of the project idx of the events list, not started. */
	public static ManifestDownload GetManifestForEventDownload(Activity activity, ManifestDownloadHandler handler, ProjectsXml projectsXml, int idx)
	{
		ManifestDownload md = new ManifestDownload(activity, handler, false, projectsXml.GetProjectConfid(idx));
		// With ROOT_DOMAIN D, path p and master state s, the URL is D +
		// "doc/clients/p/s/manifest.xml", so D must end with "/".
		md.SetURL(Get(activity).GetDomain(activity) + "doc/clients/" + projectsXml.GetProjectPath(idx) + "/"
				+ projectsXml.GetProjectMasterState(idx) + "/manifest.xml");
		return md;
	}

	/** Checks the event server for a newer package (define MANIFEST_URL_LOCATION). */
	public static void RestartManifestDownload()
	{
		String location = GetDefine(applicationContext, "MANIFEST_URL_LOCATION");
		// GetDefine tolerates a null context by returning "" before defines load; nothing starts
		// without both a remembered context and a location.
		if (applicationContext == null || location.equals(""))
			return;
		updateDownload = new ManifestDownload(applicationContext, new ApplicationDataHelper(), true, GetCurrentConfid(applicationContext));
		// The location is used as a prefix, so it must end with "/" for "manifest.xml" to land
		// inside its folder.
		updateDownload.SetURL(location + "manifest.xml");
		// Its callbacks go to a fresh ApplicationDataHelper.
		updateDownload.execute();
	}

	/** A package update ended: when it brought new content, the user and the screens are told. */
	public static void DownloadManifestContent(boolean bUpdated, String name, Object object, boolean bNotify, Object object2)
	{
		// Only an update that brought content and asked for notification does anything; name and
		// both objects are ignored.
		if (bUpdated && bNotify && applicationContext != null)
		{
			NorbeRaLaunchFactory.LaunchProgramUpdatedActivity(applicationContext, bUpdated);
			if (EP_DEBUG) Log.i("ApplicationData", "Sending manifest updated notification");
			Intent intent = new Intent();
			intent.setAction("ativ.software.custom.intent.action.MANIFEST_UPDATE");
			// setPackage limits delivery to this app's own receivers.
			intent.setPackage(applicationContext.getPackageName());
			applicationContext.sendBroadcast(intent);
		}
	}

	public static void DownloadUpdate(int perc)
	{
		// Progress is only logged, and only in debug mode.
		if (EP_DEBUG) Log.i("ApplicationData", "DownloadUpdate: " + perc);
	}

	/** Starts the background work once the tabs are up: the package update check, in 10 s and then every 10 s. */
	public static void Run(Activity activity)
	{
		// The activity becomes the fallback context before the package is read with it.
		SetApplicationContext(activity);
		GetManifestDownload(activity).TimerRestart(10000);
	}

	/** The full local path of the manifest item name, "" when the manifest has none. */
	static String GetItemPath(Context context, String name)
	{
		ManifestItem item = GetManifestDownload(context).GetItem(name);
		// The manifest names the file; the path is inside the current event folder.
		return (item == null ? "" : GetLocalPath(context, item.GetFileName()));
	}

	public static NorbeRaDatabase GetDatabase(Context context)
	{
		// A closed database is reopened from the manifest's "event" item.
		if (database == null || !database.IsOpen())
		{
			ManifestItem item = GetManifestDownload(context).GetItem("event");
			if (item == null)
			{
				Log.e("ApplicationData", "No event database in the manifest");
				// Returns the old value, which may be null or closed.
				return database;
			}
			database = new NorbeRaDatabase(item, item.GetFileName(), false);
			database.OpenFile(context);
		}
		return database;
	}

	/** The shared table of this name, null for an unknown name. */
	public static NorbeRaTable GetTable(Context context, String name)
	{
		NorbeRaTable table = tables.get(name);
		if (table != null)
			return table;
		// "user" goes to the profile's table each time and is never cached.
		if (name.equals("user"))
			return GetUserProfile(context).GetTable();
		// The database is opened even for a name that is not listed below.
		NorbeRaDatabase db = GetDatabase(context);
		if (name.equals("agenda")) table = new AgendaTable(db, name);
		else if (name.equals("speakers")) table = new SpeakerTable(db, name);
		else if (name.equals("members")) table = new MembersTable(db, name);
		else if (name.equals("exhibitors")) table = new ExhibitorsTable(db, name);
		else if (name.equals("org")) table = new OrgTable(db, name);
		else if (name.equals("media")) table = new MediaTable(db, name);
		else if (name.equals("mediaext")) table = new MediaExtTable(db, name);
		else if (name.equals("maps")) table = new MapsTable(db, name);
		// An unknown name yields null and is not cached.
		if (table != null)
			tables.put(name, table);
		return table;
	}

	/** The one UserProfile; it keeps the Activity it is made with (the given one, else the app's). */
	public static UserProfile GetUserProfile(Context context)
	{
		if (userProfile == null)
			userProfile = new UserProfile(context instanceof Activity ? context : applicationContext);
		return userProfile;
	}

	public static UserProfile GetUserProfile()
	{
		return GetUserProfile(null);
	}

	//******************************************************************************************** event XML documents
	public static LayoutXml GetLayoutXml(Context context)
	{
		// Each document getter works like this one: the item path is resolved once, "" when the
		// manifest lacks the item, and the object stays cached until Reset.
		LayoutXml xml = (LayoutXml)xmls.get("layout");
		if (xml == null)
			xmls.put("layout", xml = new LayoutXml(GetItemPath(context, "layout")));
		return xml;
	}

	public static DefinesXml GetActivityXml(Context context)
	{
		DefinesXml xml = (DefinesXml)xmls.get("activity");
		if (xml == null)
			xmls.put("activity", xml = new DefinesXml(GetItemPath(context, "activity")));
		return xml;
	}

	public static DefinesXml GetDefinesXml(Context context)
	{
		// Same cached object as GetActivityXml, under the key "activity".
		return GetActivityXml(context);
	}

	public static CategoriesXml GetCategoriesXml(Context context)
	{
		CategoriesXml xml = (CategoriesXml)xmls.get("categories");
		if (xml == null)
			xmls.put("categories", xml = new CategoriesXml(GetItemPath(context, "categories")));
		return xml;
	}

	public static ExhCategoriesXml GetExhCategoriesXml(Context context)
	{
		ExhCategoriesXml xml = (ExhCategoriesXml)xmls.get("exhcategories");
		if (xml == null)
			xmls.put("exhcategories", xml = new ExhCategoriesXml(GetItemPath(context, "exhcategories")));
		return xml;
	}

	public static TimeBlockXml GetTimeBlockXml(Context context)
	{
		TimeBlockXml xml = (TimeBlockXml)xmls.get("timeblocks");
		if (xml == null)
			xmls.put("timeblocks", xml = new TimeBlockXml(GetItemPath(context, "timeblocks")));
		return xml;
	}

	public static MapsXml GetMapsXml(Context context)
	{
		MapsXml xml = (MapsXml)xmls.get("maps");
		if (xml == null)
			xmls.put("maps", xml = new MapsXml(GetItemPath(context, "maps")));
		return xml;
	}

	/** The contacts document, one shared instance; its edits are saved to the same local file. */
	public static ContactsXml GetContactsXml(Context context)
	{
		ContactsXml xml = (ContactsXml)xmls.get("contacts");
		if (xml == null)
			xmls.put("contacts", xml = new ContactsXml(GetItemPath(context, "contacts")));
		return xml;
	}

	public String GetLayoutTitle(Context context, String activityName)
	{
		String title = GetLayoutXml(context).GetLayout().GetLayoutTitleFromActivityName(activityName);
		// A layout without a title for this activity gives "".
		return (title == null ? "" : title);
	}

	//******************************************************************************************** shared managers
	public JournalManager GetJournalManager(Activity activity, JournalManagerHandler handler)
	{
		// Later calls pass their activity and handler to SetHandler instead of building another
		// manager.
		if (journalManager == null)
			journalManager = new JournalManager(activity, handler);
		else
			journalManager.SetHandler(activity, handler);
		return journalManager;
	}

	public DownloadLibrary GetImageLibrary(Context context)
	{
		// Built with the first caller's context under the name "images"; later contexts are
		// ignored, and the same holds for "downloads".
		if (imageLibrary == null)
			imageLibrary = new DownloadLibrary(context, "images");
		return imageLibrary;
	}

	public DownloadLibrary GetDownloadLibrary(Context context)
	{
		if (downloadLibrary == null)
			downloadLibrary = new DownloadLibrary(context, "downloads");
		return downloadLibrary;
	}

	public static RemoteScheduleManager GetRemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean bSession)
	{
		// Not cached: each call returns a new manager.
		return new RemoteScheduleManager(activity, handler, bSession);
	}

	//******************************************************************************************** resources and images
	public static int GetResourceByName(String name, String type, Context context)
	{
		// getIdentifier returns 0 when no resource matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The drawable of this name (lower case, "@" as "_", no ".png"), 0 when there is none. */
	public static int GetDrawableResource(String name, Context context)
	{
		return GetResourceByName(name.replace(".png", "").replace('@', '_').toLowerCase(Locale.US), "drawable", context);
	}

	public static int GetDrawableResourceWithOptions(String name, Context context, boolean bStripExt)
	{
		// bStripExt is ignored; ".png" is always stripped.
		return GetDrawableResource(name, context);
	}

	public static int GetLayoutResource(String name, Context context)
	{
		return GetDrawableResource(name, context);
	}

	public int GetBannerColor()
	{
		return BANNER_COLOR;
	}

	/** The asset image path (".png" added when it has no extension), null when missing. */
	public static Bitmap GetBitmapFromAssetImages(String path, Context context)
	{
		Bitmap bitmap = EPUtility.CreateBitmapFromAssets(context, path);
		// For example "images/logo" is tried first as given, then as "images/logo.png".
		if (bitmap == null && !path.endsWith(".png"))
			bitmap = EPUtility.CreateBitmapFromAssets(context, path + ".png");
		return bitmap;
	}

	/** The drawable of this name, else the image asset images/name.png; null when neither exists. */
	public static Bitmap GetBitmap(String name, Context context)
	{
		int id = GetDrawableResource(name, context);
		// A bundled drawable takes precedence over an asset image of the same name.
		if (id != 0)
			return BitmapFactory.decodeResource(context.getResources(), id);
		return GetBitmapFromAssetImages("images/" + name, context);
	}

	public static Bitmap GetStaticEventBitmap(String name, Context context)
	{
		return GetBitmap(name, context);
	}

	public static Bitmap GetBitmapFromPath(String path, Context context)
	{
		return BitmapFactory.decodeFile(path);
	}

	public static void AddImageToImageView(Context context, ImageView iv, String assetPath)
	{
		// The asset comes first; otherwise the same relative path is tried in the current event
		// folder.
		Bitmap bitmap = EPUtility.CreateBitmapFromAssets(context, assetPath);
		if (bitmap == null)
			bitmap = BitmapFactory.decodeFile(GetLocalPath(context, assetPath));
		if (bitmap != null)
			iv.setImageBitmap(bitmap);
	}

	/** The event's downloaded copy of relPath (in its folder), "" when absent. */
	public String GetEventImagePath(Context context, String relPath)
	{
		String path = GetLocalPath(context, relPath);
		return (new File(path).exists() ? path : "");
	}

	public String GetEventStaticImagePath(Context context, String fileName)
	{
		return GetEventImagePath(context, "event_static_images/" + fileName);
	}

	/** The png item of the manifest with this name, else the image asset images/name.png; null when neither exists. */
	public static PngFile GetPng(String name, Context context)
	{
		String path = GetItemPath(context, name);
		if (!path.equals("") && new File(path).exists())
			return new PngFile(path);
		// The asset is decoded only to test that it exists; the PngFile gets the relative asset
		// path.
		if (EPUtility.CreateBitmapFromAssets(context, "images/" + name + ".png") != null)
			return new PngFile("images/" + name + ".png");
		return null;
	}

	//******************************************************************************************** schedule
	private static PendingIntent NotificationIntent(Activity activity, Intent intent, String id)
	{
		// The request code is id.hashCode(), so the same id always maps to the same PendingIntent,
		// and FLAG_UPDATE_CURRENT replaces its extras.
		return PendingIntent.getActivity(activity, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** An alarm at the start of a personal meeting; id is its date, start and stop run together. */
	public static void SetLocationNotification(Activity activity, Intent intent, String id)
	{
		try
		{
			// The first 18 characters are the 10-character yyyy-MM-dd date followed by the
			// 8-character HH:mm:ss start, read in the device's time zone. A shorter id throws, and
			// the error is caught and logged.
			Date start = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.US).parse(id.substring(0, 18));
			AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, start.getTime(), NotificationIntent(activity, intent, id));
		}
		catch (Exception e)
		{
			Log.e("ApplicationData", "SetLocationNotification: " + id + " " + e.getLocalizedMessage());
		}
	}

	public static void RemoveScheduledLocalNotification(Activity activity, String id)
	{
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// cancel matches only when the request code and the intent's component, action and data
		// agree, so only alarms whose intent targeted the calling activity's class are found.
		am.cancel(NotificationIntent(activity, new Intent(activity, activity.getClass()), id));
	}

	private static String IcsTime(String date2, String time)
	{
		// "yyyy-MM-dd" and "HH:mm:ss" become "yyyyMMddTHHmmss", a local time with no zone.
		return date2.replace("-", "") + "T" + time.replace(":", "");
	}

	static String IcsEvent(String uid, String date2, String start, String stop, String title, String location, String organizer)
	{
		// Each property line ends with CRLF, as iCalendar requires.
		return "BEGIN:VEVENT\r\nUID:" + uid + "\r\nDTSTART:" + IcsTime(date2, start) + "\r\nDTEND:" + IcsTime(date2, stop)
				+ "\r\nSUMMARY:" + title + "\r\nLOCATION:" + location + "\r\nORGANIZER:" + organizer + "\r\nEND:VEVENT\r\n";
	}

	/** The user's scheduled sessions and (bPersonal) meetings as iCalendar text; "" when there are none. */
	public String CreateICS_FromSchedule(Activity activity, UserProfile userProfile, AgendaTable agendaTable, String username, String orgName,
			String confName, boolean bSessions, boolean bPersonal)
	{
		String events = "";
		if (bSessions)
		{
			ArrayList<String> ids = new ArrayList<String>();
			int num = userProfile.GetFieldArrayFromType("agenda", "schedule", ids);
			String quoted = "";
			for (int i = 0; i < num; i++)
				quoted += (i == 0 ? "'" : ",'") + ids.get(i).replace("'", "''") + "'";
			ArrayList<TableData> list = new ArrayList<TableData>();
			// The list is pre-filled with one empty AgendaData per id for GetListFromIds to fill;
			// num then becomes the count it filled, and the query is skipped when there are no
			// ids.
			for (int i = 0; i < num; i++)
				list.add(new AgendaData());
			num = (num == 0 ? 0 : agendaTable.GetListFromIds(quoted, list, false));
			for (int i = 0; i < num; i++)
			{
				AgendaData a = (AgendaData)list.get(i);
				events += IcsEvent(a.GetId() + "@" + confName, a.GetDate(), a.GetStart(), a.GetStop(), a.GetTitle(), a.GetLocation(), username);
			}
		}
		if (bPersonal)
		{
			ArrayList<TableData> items = new ArrayList<TableData>();
			// Offers 50 empty slots for GetItemArrayFromTable to fill; num is the count it
			// reports.
			for (int i = 0; i < 50; i++)
				items.add(new UserProfileItem());
			int num = userProfile.GetItemArrayFromTable("pschedule", items);
			for (int i = 0; i < num; i++)
			{
				UserProfileItem p = (UserProfileItem)items.get(i);
				// Passes type as the date, tid as the start, idx as the stop and val as the title;
				// the UID joins those three with confName.
				events += IcsEvent(p.GetType() + p.GetTid() + p.GetIdx() + "@" + confName, p.GetType(), p.GetTid(), p.GetIdx(), p.GetVal(), "", username);
			}
		}
		// No sessions and no meetings give "" rather than an empty calendar.
		if (events.equals(""))
			return "";
		return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//" + orgName + "//" + confName + "//EN\r\n" + events + "END:VCALENDAR\r\n";
	}

	//******************************************************************************************** ending
	private static void Reset()
	{
		// Each timer is stopped before its owner is dropped, then the database is closed and every
		// cache is emptied. Defines, server and confid survive, so RestartApp keeps the same
		// event.
		if (updateDownload != null)
			updateDownload.TimerStop();
		if (manifestDownload != null)
			manifestDownload.TimerStop();
		if (userProfile != null)
			userProfile.TimerStop();
		if (database != null)
			database.Close();
		manifestDownload = null;
		updateDownload = null;
		database = null;
		userProfile = null;
		tables.clear();
		xmls.clear();
		instance = null;
	}

	/** Ends the background work, closes the event data and forgets the event before the process ends. */
	public static void Exit()
	{
		// Exit also clears the defines, the server and the confid, so the next use reloads them
		// from the assets and settings.
		Reset();
		defines = null;
		server = "";
		currentConfid = "";
	}

	/** Drops the loaded event data so that the restarted app reads the current package. */
	public static void RestartApp(Activity activity)
	{
		// Keeps the defines and the current event, unlike Exit.
		Reset();
		exitApplication = false;
	}
}
