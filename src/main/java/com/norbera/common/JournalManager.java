package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The journal: volumes of issues, each issue a set of articles (rows of the "mediaext" table whose
 * mediaicon is the issue's url, grouped by their metaid1 category). The index comes from the
 * event folder (journal.xml, unpacked from the event package) and is refreshed from the server
 * (define JOURNAL_URL); the articles of an issue that the event database does not hold yet are
 * downloaded from the issue's url and stored in the "mediaext" table. Urls that are not http are
 * paths on the event's server (GetDomain).
 *
 * journal.xml: <Journal><Volume title year><Issue title url img/>...</Volume>...</Journal>
 * issue:       <Issue><Article id name type url img start stop pos category>description</Article>...</Issue>
 */
public class JournalManager
{
	private static final int MAX_ARTICLES = 200;

	private Activity activity = null;
	private JournalManagerHandler handler = null;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private boolean bUpdating = false;

	private ArrayList<String[]> volumes = new ArrayList<String[]>();				// title, year
	private ArrayList<ArrayList<String[]>> issues = new ArrayList<ArrayList<String[]>>();	// title, url, img

	public JournalManager(Activity activity, JournalManagerHandler handler)
	{
		SetHandler(activity, handler);
		ParseJournal(ReadFile(ApplicationData.GetLocalPath(activity, "journal.xml")));
	}

	public void SetHandler(Activity activity, JournalManagerHandler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	public int GetNumVolumes()
	{
		return volumes.size();
	}

	public int GetNumIssues(int vol)
	{
		if (vol < 0 || vol >= issues.size())
			return 0;
		return issues.get(vol).size();
	}

	public boolean GetVolumes(int vol, String[] title, String[] year)
	{
		if (vol < 0 || vol >= volumes.size())
			return false;
		title[0] = volumes.get(vol)[0];
		year[0] = volumes.get(vol)[1];
		return true;
	}

	public boolean GetIssue(int vol, int issue, String[] title, String[] url, String[] img)
	{
		if (issue < 0 || issue >= GetNumIssues(vol))
			return false;
		String[] val = issues.get(vol).get(issue);
		title[0] = val[0];
		url[0] = val[1];
		img[0] = AbsoluteURL(val[2]);
		return true;
	}

	/**
	 * numArticles is "0" while the issue's articles are not on the device.
	 */
	public boolean GetIssue(int vol, int issue, String[] title, String[] url, String[] img, String[] numArticles)
	{
		if (!GetIssue(vol, issue, title, url, img))
			return false;
		numArticles[0] = String.valueOf(GetNumArticles(url[0]));
		return true;
	}

	/**
	 * The volume and issue whose url is an article's mediaicon.
	 */
	public boolean FindIssue(String icon, int[] vol, int[] issue)
	{
		for (int v = 0; v < issues.size(); v++)
		{
			for (int i = 0; i < issues.get(v).size(); i++)
			{
				if (issues.get(v).get(i)[1].equals(icon))
				{
					vol[0] = v;
					issue[0] = i;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps each article id to the url of the issue it belongs to.
	 */
	public void FindIssuesWithIds(ArrayList<String> mediaIds, Map<String, String> issueUrls)
	{
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(activity, "mediaext");
		int[] vol = new int[1];
		int[] issue = new int[1];
		for (String id : mediaIds)
		{
			MediaData mediaData = new MediaData();
			if (mediaTable.GetTableData(id, mediaData) && FindIssue(mediaData.GetIcon(), vol, issue))
				issueUrls.put(id, mediaData.GetIcon());
		}
	}

	public int GetNumCategories(int vol, int issue)
	{
		return GetCategories(vol, issue).size();
	}

	public boolean GetCategory(int vol, int issue, int idx, String[] name)
	{
		ArrayList<String> categories = GetCategories(vol, issue);
		if (idx < 0 || idx >= categories.size())
			return false;
		name[0] = categories.get(idx);
		return true;
	}

	/**
	 * Appends the ids of the issue's articles in category; returns how many.
	 */
	public int GetArticlesIdList(String category, int vol, int issue, ArrayList<String> ids)
	{
		int num = 0;
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(activity, "mediaext");
		ArrayList<String> metaList = new ArrayList<String>();
		for (TableData data : GetArticles(vol, issue))
		{
			MediaData mediaData = (MediaData) data;
			metaList.clear();
			mediaData.GetMetaId1(metaList);
			// A filter of the issue screen (the table's where-in, e.g. the starred articles) leaves the others out
			if (metaList.contains(category) && (!mediaTable.WhereInSet() || mediaTable.whereInList.contains(mediaData.GetId())))
			{
				ids.add(mediaData.GetId());
				num++;
			}
		}
		return num;
	}

	/**
	 * Refreshes the index from the server, then fetches the articles of issues not on the device.
	 */
	public void OnResume()
	{
		if (bUpdating)
			return;
		bUpdating = true;

		final Context context = activity.getApplicationContext();
		final String indexUrl = AbsoluteURL(ApplicationData.GetDefine(context, "JOURNAL_URL"));
		new Thread(new Runnable() {
			public void run()
			{
				final byte[][] index = new byte[1][];
				final int result = Fetch(context, indexUrl, index);
				Post(new Runnable() {
					public void run()
					{
						if (result == NetworkStream.SUCCESS && ParseJournal(index[0]))
						{
							WriteFile(ApplicationData.GetLocalPath(context, "journal.xml"), index[0]);
							Notify(NetworkStream.SUCCESS);
						}
						else
							Notify(result);
						DownloadIssues(context);
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches, one after another, each issue that has no articles yet.
	 */
	private void DownloadIssues(final Context context)
	{
		final ArrayList<String> urls = new ArrayList<String>();
		for (ArrayList<String[]> vol : issues)
		{
			for (String[] issue : vol)
			{
				if (GetNumArticles(issue[1]) == 0)
					urls.add(issue[1]);
			}
		}
		if (urls.size() == 0)
		{
			bUpdating = false;
			return;
		}

		new Thread(new Runnable() {
			public void run()
			{
				for (final String url : urls)
				{
					final byte[][] data = new byte[1][];
					final int result = Fetch(context, AbsoluteURL(url), data);
					Post(new Runnable() {
						public void run()
						{
							if (result == NetworkStream.SUCCESS && StoreArticles(context, url, data[0]))
								Notify(NetworkStream.SUCCESS);
							else
								Notify(result == NetworkStream.SUCCESS ? NetworkStream.FILE_INVALID : result);
						}
					});
					if (result == NetworkStream.AUTHENTICATION_ERROR)
						break;
				}
				Post(new Runnable() {
					public void run()
					{
						bUpdating = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Writes the articles of one issue into the "mediaext" table, with its url as their mediaicon.
	 */
	private boolean StoreArticles(Context context, String issueUrl, byte[] data)
	{
		Document doc = Parse(data);
		if (doc == null)
			return false;

		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, "mediaext");
		String confid = ApplicationData.GetCurrentConfid(context);
		NodeList list = doc.getElementsByTagName("Article");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			String id = e.getAttribute("id");
			if (!mediaTable.AddItem(confid, id, e.getAttribute("name"), e.getAttribute("start"), e.getAttribute("stop"),
					e.getTextContent().trim(), e.getAttribute("type"), AbsoluteURL(e.getAttribute("url")), AbsoluteURL(e.getAttribute("img")),
					issueUrl, e.getAttribute("pos")))
				return false;
			ArrayList<String> category = new ArrayList<String>();
			category.add(e.getAttribute("category"));
			mediaTable.AddMetadata1(confid, id, category);
		}
		if (ApplicationData.EP_DEBUG) Log.i("JournalManager", "Stored " + list.getLength() + " articles of " + issueUrl);
		return true;
	}

	private int GetNumArticles(String issueUrl)
	{
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(activity, "mediaext");
		return mediaTable.GetNumItemsFromIdPrimaryTable("mediaicon", issueUrl);
	}

	private ArrayList<TableData> GetArticles(int vol, int issue)
	{
		ArrayList<TableData> list = new ArrayList<TableData>();
		String[] title = new String[1];
		String[] url = new String[1];
		String[] img = new String[1];
		if (GetIssue(vol, issue, title, url, img))
		{
			for (int i = 0; i < MAX_ARTICLES; i++)
				list.add(new MediaData());
			MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(activity, "mediaext");
			int num = mediaTable.GetItemFromId(0, MAX_ARTICLES, "mediaicon", url[0], list);
			list.subList(Math.max(num, 0), list.size()).clear();
		}
		return list;
	}

	private ArrayList<String> GetCategories(int vol, int issue)
	{
		ArrayList<String> categories = new ArrayList<String>();
		ArrayList<String> metaList = new ArrayList<String>();
		for (TableData data : GetArticles(vol, issue))
		{
			metaList.clear();
			((MediaData) data).GetMetaId1(metaList);
			for (String category : metaList)
			{
				if (!categories.contains(category))
					categories.add(category);
			}
		}
		return categories;
	}

	private boolean ParseJournal(byte[] data)
	{
		Document doc = Parse(data);
		if (doc == null)
			return false;

		ArrayList<String[]> newVolumes = new ArrayList<String[]>();
		ArrayList<ArrayList<String[]>> newIssues = new ArrayList<ArrayList<String[]>>();
		NodeList volList = doc.getElementsByTagName("Volume");
		for (int v = 0; v < volList.getLength(); v++)
		{
			Element vol = (Element) volList.item(v);
			newVolumes.add(new String[] { vol.getAttribute("title"), vol.getAttribute("year") });
			ArrayList<String[]> volIssues = new ArrayList<String[]>();
			NodeList issueList = vol.getElementsByTagName("Issue");
			for (int i = 0; i < issueList.getLength(); i++)
			{
				Element issue = (Element) issueList.item(i);
				volIssues.add(new String[] { issue.getAttribute("title"), issue.getAttribute("url"), issue.getAttribute("img") });
			}
			newIssues.add(volIssues);
		}
		volumes = newVolumes;
		issues = newIssues;
		return true;
	}

	/**
	 * Relative urls are paths on the event's server.
	 */
	private String AbsoluteURL(String url)
	{
		if (url == null || url.equals("") || EPUtility.IsHTTP(url))
			return url;
		return ApplicationData.Get(activity).GetDomain(activity) + url;
	}

	/**
	 * GET url into data[0]; a NetworkStream result code.
	 */
	private static int Fetch(Context context, String url, byte[][] data)
	{
		InputStream[] is = new InputStream[1];
		int result = new NetworkStream().ReadStreamFromNetwork(url, context, is, "", "");
		if (result == NetworkStream.SUCCESS)
		{
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is[0].read(buf)) != -1)
					out.write(buf, 0, n);
				is[0].close();
				data[0] = out.toByteArray();
			}
			catch (Exception e)
			{
				Log.e("JournalManager", "Unable to read " + url + ": " + e.getLocalizedMessage());
				result = NetworkStream.IO_EXCEPTION;
			}
		}
		return result;
	}

	private static Document Parse(byte[] data)
	{
		if (data == null)
			return null;
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
		}
		catch (Exception e)
		{
			Log.e("JournalManager", "Parse: " + e.getLocalizedMessage());
			return null;
		}
	}

	private static byte[] ReadFile(String path)
	{
		File file = new File(path);
		if (!file.isFile())
			return null;
		try
		{
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
			in.close();
			return data;
		}
		catch (Exception e)
		{
			Log.e("JournalManager", "Unable to read " + path);
			return null;
		}
	}

	private static void WriteFile(String path, byte[] data)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		}
		catch (Exception e)
		{
			Log.e("JournalManager", "Unable to write " + path);
		}
	}

	private void Post(Runnable r)
	{
		uiHandler.post(r);
	}

	/**
	 * SUCCESS: new data; AUTHENTICATION_ERROR: the server wants a login; other codes: failure.
	 */
	private void Notify(int result)
	{
		if (handler == null)
			return;
		if (result == NetworkStream.SUCCESS)
			handler.JournalManagerUpdate();
		else if (result == NetworkStream.AUTHENTICATION_ERROR)
			handler.JournalManagerAuthRequired();
		else
			handler.JournalManagerFailed();
	}
}
