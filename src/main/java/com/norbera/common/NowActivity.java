/*
 * Builds the Now screen as a header, a search bar and one list whose rows are the feeds' rows
 * joined end to end, in the order the feeds were added. queryType decides which feeds count: only
 * feeds whose RespondsToQueryType accepts it add rows, so typing a term swaps the whole list
 * between the date/time sections and the search sections. Feeds report changes through
 * NowFeedUpdate, which refreshes the list on the UI thread, and their timers follow the screen's
 * pause and resume.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The Now screen: one list made of feed sections. With an empty search bar it shows the date and
 * time feeds (active alerts, sessions starting soon, the menu strip); with a term it shows the
 * search feeds (sessions, speakers, exhibitors, media, articles).
 */
public class NowActivity extends NorbeRaActivity implements NowFeedHandler, DefinesListViewHandler,
		DefinesSearchBarViewHandler, View.OnClickListener
{
	/**
	 * Sets the order of sections on screen; NumDefinesListViewItems and GetFeedForRow both walk
	 * this list front to back, so they agree on which rows belong to which feed.
	 */
	private ArrayList<NowFeedClass> feeds = new ArrayList<NowFeedClass>();
	/**
	 * Starts in date/time mode; only SetSearchTerm changes it.
	 */
	private NowFeedInterface.NowFeedQueryType queryType = NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime;
	/**
	 * Kept trimmed and compared with new input, so repeated key events with the same term cause no
	 * refresh.
	 */
	private String searchTerm = "";
	private String title = "";

	private DefinesListView definesListView = null;
	private DefinesSearchBarView searchBar = null;
	private BaseAdapter listViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("title") != null)
			title = extras.getString("title");

		// Date and time feeds
		feeds.add(new AlertFeed(this, "", this));
		feeds.add(new SessionTimeFeed(this, this));
		feeds.add(new MoreFeed(this, this));

		// Search feeds
		feeds.add(new SessionSearchFeed(this, this));
		feeds.add(new SpeakerSearchFeed(this, this));
		feeds.add(new ExhibitorSearchFeed(this, this));
		feeds.add(new MediaSearchFeed(this, this, "media"));
		feeds.add(new MediaSearchFeed(this, this, "mediaext"));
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
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		DefinesTitleButtonHeaderView headerView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		headerView.SetText(title);
		verLayout.AddDefinesView(headerView, context);

		searchBar = new DefinesSearchBarView(context, this, true);
		searchBar.SetClearButton(true);
		searchBar.SetHint("Search");
		verLayout.AddDefinesView(searchBar, context);

		// A list view passed in by the layout is reused; otherwise a new one is made, so the
		// screen is built either way.
		if (definesView instanceof DefinesListView)
			definesListView = (DefinesListView) definesView;
		else
			definesListView = new DefinesListView(context);
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView, context);

		return verLayout;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		for (NowFeedClass feed : feeds)
			feed.Resume();
		// Feeds resume first, so a timer that came due while paused restarts before the list is
		// redrawn.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		for (NowFeedClass feed : feeds)
			feed.Pause();
	}

	/**
	 * The date in date/time mode, the term in search mode.
	 */
	private String GetQuery()
	{
		if (queryType == NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch)
			return searchTerm;
		return EPUtility.GetCurrentDate2(this);
	}

	/**
	 * Finds the feed that shows list row position; position[0] becomes the row within that feed.
	 */
	private NowFeedClass GetFeedForRow(int[] position)
	{
		for (NowFeedClass feed : feeds)
		{
			if (!feed.RespondsToQueryType(queryType))
				continue;
			int num = feed.GetNumItems();
			if (position[0] < num)
				return feed;
			// Example: feeds with 3, 0 and 5 rows and position 4: the first feed leaves 1, the
			// empty feed passes 1 on unchanged, and the third returns with row 1. A position past
			// the total gives null.
			position[0] -= num;
		}
		return null;
	}

	void SetSearchTerm(String term)
	{
		term = term.trim();
		if (term.equals(searchTerm))
			return;
		searchTerm = term;
		// An empty term goes back to date/time mode without telling the search feeds, which keep
		// their last term until the next non-empty one.
		if (searchTerm.length() == 0)
		{
			queryType = NowFeedInterface.NowFeedQueryType.NowFeedQueryDateTime;
		}
		else
		{
			queryType = NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch;
			for (NowFeedClass feed : feeds)
			{
				if (feed.RespondsToQueryType(queryType))
					feed.SetSearchTerm(searchTerm);
			}
		}
		if (ApplicationData.EP_DEBUG) Log.i("NowActivity", "Query: " + queryType + " " + searchTerm);
		GetListViewAdapter().notifyDataSetChanged();
	}

	//
	// NowFeedHandler
	//
	@Override
	public void NowFeedUpdate(NowFeedInterface feed)
	{
		// Feeds may report from background threads, or from their constructors before SetHandler
		// has run; the adapter is made on demand, so the refresh works in both cases.
		runOnUiThread(new Runnable() {
			public void run()
			{
				GetListViewAdapter().notifyDataSetChanged();
			}
		});
	}

	//
	// DefinesListViewHandler
	//
	@Override
	public int NumDefinesListViewItems()
	{
		int num = 0;
		for (NowFeedClass feed : feeds)
		{
			if (feed.RespondsToQueryType(queryType))
				num += feed.GetNumItems();
		}
		return num;
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position)
	{
		int[] row = { position };
		NowFeedClass feed = GetFeedForRow(row);
		View view = null;
		if (feed != null)
		{
			// SetInUse brackets GetView so the feed's InUse is true only while this row is being
			// built.
			feed.SetInUse(true);
			view = feed.GetView(this, this, row[0], GetQuery());
			feed.SetInUse(false);
		}
		// An empty View stands in when no feed owns the row or the feed returns null, so the list
		// never gets null.
		if (view == null)
			view = new View(this);
		return view;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position)
	{
		int[] row = { position };
		NowFeedClass feed = GetFeedForRow(row);
		if (feed != null)
			feed.Selected(this, this, row[0], GetQuery());
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	//
	// DefinesSearchBarViewHandler
	//
	@Override
	public int OnSearchBarButtonClick(String button, String term)
	{
		// Cancel also clears the bar's text, and the empty term sends the screen back to date/time
		// mode.
		if (button.equals("cancel"))
		{
			searchBar.SetText("");
			term = "";
		}
		SetSearchTerm(term);
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String term)
	{
		SetSearchTerm(term);
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String term)
	{
	}
}
