/*
 * Supplies search results for a feed list: SetSearchTerm runs a name-or-description search on a
 * media table and stores the hits in a reused list. Row 0 of the feed is a banner, and rows 1 and
 * up map to hits 0 and up, which GetNumItems, GetView and Selected all rely on. Selecting a hit
 * launches its detail screen along with the ids of every hit of the same media type. For the
 * mediaext table the launch first resolves a journal issue and rereads the record.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class MediaSearchFeed extends NowFeedClass implements NowFeedInterface, NorbeRaLaunchFactoryHandler, ImageReceivedCallback
{
	private String table = "";
	// Media view data items
	private MediaTable mediaTable = null;
	private int numMedia = 0;
	protected ArrayList<TableData> mediaDataList = new ArrayList<TableData>();   
	private String searchTerm = "";
	private int timeInterval = 0;
	
	MediaSearchFeed(Context context, NowFeedHandler cellHandler, String tablename)
	{
		super(context, cellHandler);
		
		table = tablename;
		mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
		// Preallocates 30 result objects for GetTableSearch to fill in place.
		for (int cnt=0; cnt<30; cnt++)
			mediaDataList.add(new MediaData());
	}
	
	@Override
	public void SetSearchTerm(String _searchTerm)
	{
		searchTerm = _searchTerm;
		GetMatchingMedia(context);
	}
	
	protected int GetMatchingMedia(Context context)
	{
		if (ApplicationData.EP_DEBUG)
			Log.i("MediaSearchFeed", "Searching");
		
       	// Get number search matching item strings from table 
       	String[] searchField = new String[2];
       	searchField[0] = "name";
       	searchField[1] = "description";
       	
       	String[] searchVal = new String[2];
       	searchVal[0] = searchTerm;
       	searchVal[1] = searchTerm;
       	
       	// The same term is matched against both columns, ordered by name; the returned count sets
       	// how many list entries are valid.
       	numMedia = mediaTable.GetTableSearch(searchField, searchVal, "name", mediaDataList);

		if (ApplicationData.EP_DEBUG)
			Log.i("SessionSearchFeed", "Matching Media: "+numMedia);
    	
		return numMedia;
	}

	public int GetFirstTimerInterval()
	{
		return 0;
	}
	
	public int GetTimerInterval()
	{
		return timeInterval;
	}
	
	@Override
	protected void TimerUpdate()
	{
	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType)
	{
		return queryType == NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch;
	}

	//***************************************************************************
    public View GetBannerView(Context context)
    {
    	View bannerView = null;
		
		if (table.equals("mediaext"))
			bannerView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_articlesearch", "Articles");
		else
			bannerView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", EPLocal.GetString(59));
 		
		return bannerView;
    }

    // Interface Implementations
	@Override
	public void setHandler(NowFeedHandler cellHandler)
	{
		nowFeedHandler = cellHandler;
	}

	@Override
	public int GetNumItems() 
	{
		int numItems = 0;
		
		// With no hits the feed shows nothing, not even the banner; three hits give four rows.
		if (numMedia > 0)
			numItems = numMedia + 1;
		
		return numItems;
	}

    @Override
    public void Selected(Activity activity, Context context, int index, String type)
    {
        // Row 0 is the banner and is ignored; row 3, for example, becomes hit index 2.
        if (index !=0)
        {
        	index--;
        	
        	MediaData mediaData = (MediaData)mediaDataList.get(index);
        	
            // build list of ids of the same type to send to media details screen
            ArrayList<String> mediaIdList = new ArrayList<String>();
	    	int idx;
    		for (idx=0; idx<numMedia; idx++)
			{
				MediaData tmpMediaData = (MediaData)mediaDataList.get(idx);
				if (tmpMediaData.GetType().equals(mediaData.GetType()))
				{
					mediaIdList.add(tmpMediaData.GetId());
				}
			}
    		
    		String sessionId = "";
    		
    		// Special case for articles
    		if (table.equals("mediaext"))
    		{
   				JournalManager jMgr = ApplicationData.Get(context).GetJournalManager(activity, null);
    			int[] vol = new int[1];
    			int[] issue = new int[1];
    			// The record's icon field is handed to FindIssue, which fills vol and issue. The
    			// launch happens only when that call, GetIssue and the reread all succeed, using
    			// the issue title, so a failure at any step launches nothing.
    			if (jMgr.FindIssue(mediaData.GetIcon(), vol, issue)) // Get vol/issue from mediaIcon
    			{
    				String[] title = new String[1];
    				String[] url = new String[1];
    				String[] img = new String[1];   				
    				if (jMgr.GetIssue(vol[0], issue[0], title, url, img))
    				{
    					mediaTable = (MediaTable)ApplicationData.GetTable(context, "mediaext");
    					MediaData refreshMediaData = new MediaData();
    			   		// Rereads the full row by id into a fresh object rather than using the
    			   		// pooled search result.
    			   		if (mediaTable.GetTableData(mediaData.GetId(), refreshMediaData))
    			   			NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(activity, "mediaext", title[0], refreshMediaData, mediaIdList, true, this);
    				}
    			}
    		}
    		else
    			NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(activity, table, sessionId, mediaData, mediaIdList, null);
        }  	
    }
    
	@Override
	public View GetView(NowActivity activity, Context context, int index, String type)
	{
		View view = null;
		
		if (index == 0)
			view = GetBannerView(context);
		else
		{
			// onImageReceived posts to the activity stored by the latest GetView call for an item
			// row.
			this.activity = activity;
			MediaData mediaData = (MediaData)mediaDataList.get(index-1);
			view = NorbeRaViewFactory.CreateMediaCell(activity, mediaData, true);	
		}
		
		return view;
	}

    @Override
    public void onImageReceived(ImageDisplayer imageDisplayer)
    {
        // Runs the displayer on the UI thread of the Now screen.
        activity.runOnUiThread(imageDisplayer);
    }
}
