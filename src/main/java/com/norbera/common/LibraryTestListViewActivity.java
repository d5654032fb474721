/*
 * Shows, in test mode, each media row whose URL is HTTP, with its download state under its name,
 * and downloads the row that is tapped. BeforeActivityCreated fills the name and URL lists once,
 * so one list position indexes both. The state text comes from stateMap when it has an entry for
 * that URL, else from the download library. The library's callbacks write or clear stateMap
 * entries and refresh the adapter. The activity registers with the library in onResume and
 * unregisters in onPause, so it listens only while resumed.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Test-mode list of the documents (media with a web address) and the state of each in the
 * download library; a tap downloads it.
 */
public class LibraryTestListViewActivity extends NorbeRaActivity implements DefinesListViewHandler, DownloadLibraryHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DownloadLibrary downloadLibrary = null;

	/**
	 * These lists are filled together, one entry per listed media row, in table order. stateMap is
	 * keyed by URL and holds state text that overrides the library's until DownloadLibraryUpdate
	 * removes it.
	 */
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> urlList = new ArrayList<String>();
	HashMap<String, String> stateMap = new HashMap<String, String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");
		for (String id : mediaTable.GetIdList(mediaTable.tableOrderField)) {
			MediaData mediaData = new MediaData();
			// A row is left out when its data can't be read or its URL isn't HTTP.
			if (mediaTable.GetTableData(id, mediaData) && EPUtility.IsHTTP(mediaData.GetURL())) {
				nameList.add(mediaData.GetName());
				urlList.add(mediaData.GetURL());
			}
		}
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		definesListView = (view != null ? (DefinesListView) view : new DefinesListView(getBaseContext()));
		definesListView.SetSeparator(true);
		definesListView.SetHandler(this);
		return definesListView;
	}

	String GetState(String url)
	{
		// An entry set by a callback wins. Without one, string 177 is shown for an item the
		// library holds locally, and 191 for one it lacks or doesn't hold locally.
		if (stateMap.containsKey(url))
			return stateMap.get(url);
		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		return EPLocal.GetString(item != null && item.GetLocal() ? 177 : 191);
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(nameList.get(position) + "\n" + GetState(urlList.get(position)));
		textView.SetTextSize(16);
		textView.SetPadding(10, 10, 10, 10);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		String url = urlList.get(position);
		// The row shows string 184 at once, before the library reports any progress.
		stateMap.put(url, EPLocal.GetString(184));
		downloadLibrary.AddItem(url);
		GetListViewAdapter().notifyDataSetChanged();
	}

	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		return nameList.size();
	}

	public void DownloadLibraryUpdate(String url)
	{
		// Removing the entry makes GetState read the library's local flag again.
		stateMap.remove(url);
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		stateMap.put(url, "Download failed" + (bNoSpace ? ": no space left" : ""));
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
		// For example, 42 gives string 184 followed by " 42%".
		stateMap.put(url, EPLocal.GetString(184) + " " + percent + "%");
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void DownloadLibraryAuthenticationError(String url)
	{
		stateMap.put(url, "Authentication required");
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		downloadLibrary.Register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		downloadLibrary.UnRegister(this);
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
