/*
 * Supplies exhibitor search results to the Now screen. SetSearchTerm runs a search over exhibitor
 * titles, descriptions and locations, and keeps the matches in exhibitorDataList and their count
 * in numExhibitors. Item 0 is a banner, and item n maps to exhibitorDataList entry n-1: GetView
 * builds preview cells and Selected opens the exhibitor detail. It answers only search queries.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ExhibitorSearchFeed extends NowFeedClass implements NowFeedInterface,NorbeRaLaunchFactoryHandler,
																					ImageReceivedCallback, DownloadLibraryHandler 
{
	private String searchTerm;
	private int timeInterval;
	int numExhibitors;
	protected ArrayList<TableData> exhibitorDataList;

	ExhibitorSearchFeed(Context contextIn,NowFeedHandler handler)
	{
		super(contextIn,handler);
		searchTerm = "";
		timeInterval = 0;
		numExhibitors = 0;
		exhibitorDataList = new ArrayList<TableData>();
	}
	
	@Override
	public void SetSearchTerm(String search)
	{
		searchTerm = search;
		GetMatchingExhibitors(context);
	}
	
	protected int GetMatchingExhibitors(Context context)
	{
		if(ApplicationData.EP_DEBUG)
			Log.i("ExhibitorSearchFeed","Searching");
		exhibitorDataList.clear();
		// Each search starts from 30 new, empty ExhibitorData entries, which are passed to
		// GetTableSearch.
		for(int idx=0;idx<30;idx++)
			exhibitorDataList.add(new ExhibitorData());
		
		ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(context, "exhibitors");
		String orderByField = new String("a.title");
		String[] searchFields = {"title","description","location"};
		// The same term is matched against all three fields, and the results are ordered by
		// a.title.
		String[] searchVals = {searchTerm,searchTerm,searchTerm};
		numExhibitors = exhibitorsTable.GetTableSearch(searchFields, searchVals, orderByField, exhibitorDataList);
		if(ApplicationData.EP_DEBUG)
			Log.i("SessionSearchFeed","Matching Exhibitors: "+numExhibitors);
		return numExhibitors;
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
	public boolean RespondsToQueryType(NowFeedInterface.NowFeedQueryType queryType)
	{
		if(queryType == NowFeedInterface.NowFeedQueryType.NowFeedQuerySearch)
			return true;
		return false;
	}

	@Override
	protected void TimerUpdate() 
	{
	}
	
	public View GetBannerView(Context context)
	{
		String name = ApplicationData.Get(context).GetLayoutTitle(context, "Expo");
		// Uses the layout title for "Expo", falling back to a localized string when that title is
		// empty or is exactly "Exhibitors".
		if(name.length() == 0 || name.equals("Exhibitors"))
			name = EPLocal.GetString(45);
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_expo", name);
	}

	@Override
	public void setHandler(NowFeedHandler handler) 
	{
		nowFeedHandler = handler;
	}

	@Override
	public int GetNumItems() 
	{
		// Adds one row for the banner, so 3 matches give 4 items. With no matches the count is 0,
		// so the banner is not shown either.
		return numExhibitors > 0 ? numExhibitors+1 : 0;
	}

	/**
	 * Runs the displayer on the UI thread of the Now screen.
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) 
	{
		activity.runOnUiThread(displayer);
	}

	@Override
	public void Selected(Activity activity,Context context,int idx,String requestId) 
	{
		// Index 0 is the banner and is ignored. For example, index 3 opens the exhibitor at entry
		// 2.
		int realIdx = idx-1; //account for banner view
		if(idx != 0)
		{
			String uid = ((ExhibitorData)exhibitorDataList.get(realIdx)).GetId();
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(activity, context, uid,this);
		}
	}

	@Override
	public View GetView(NowActivity nowActivity,Context context, int idx,String requestId) 
	{
		if(idx==0)
		{
			return GetBannerView(context);
		}
		else
		{
			// onImageReceived posts displayers through this stored activity, so it depends on
			// GetView having already run for a non-banner row.
			activity = nowActivity;
			ExhibitorData nowTableData = (ExhibitorData)exhibitorDataList.get(idx-1);			
			// Here the note marker depends on the stored note value being non-empty, not just on a
			// note item existing.
			return NorbeRaViewFactory.CreateExhibitorPreviewView(activity,nowTableData.GetImg(),nowTableData.GetTitle(),nowTableData.GetLoc(),!ExhibitorSearchFeed.NoteGet(nowTableData.GetId()).equals(""),ExhibitorSearchFeed.LikeExists(nowTableData.GetId()));			
		}
	}
	
	public static boolean NoteAdd(String uid)
	{
		// Same storage scheme as the list activity's helpers: section "exhibitors", kinds "note"
		// and "like", keyed by uid.
		return ApplicationData.GetUserProfile().Add("exhibitors","note",uid,"","store",uid);
	}
	
	public static boolean NoteRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("exhibitors","note",uid);
	}
	
	public static String NoteGet(String uid)
	{
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors","note",uid);
		return item != null ? item.GetVal() : "";
	}
	
	public static boolean LikeAdd(String uid)
	{
		return ApplicationData.GetUserProfile().Add("exhibitors","like",uid,"0","store",uid);
	}
	
	public static boolean LikeRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("exhibitors","like",uid);
	}
	
	public static boolean LikeExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("exhibitors","like",uid);
	}

	@Override
	public void DownloadLibraryUpdate(String id) 
	{
		// Asks the Now screen handler to refresh this feed when library content arrives.
		nowFeedHandler.NowFeedUpdate(this);
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String id, int percent) 
	{
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String id,boolean bNoSpace)
	{
	
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String id)
	{
	
	}


}
