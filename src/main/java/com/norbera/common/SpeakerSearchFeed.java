/*
 * Supplies speaker search results as one feed on the now screen. SetSearchTerm runs a search right
 * away over last name, first name and description, writing results into a pool of 30 SpeakerData
 * objects and keeping the hit count. The feed shows a banner at position 0 followed by one row per
 * hit, so position p reads list index p - 1, and selecting a row opens that speaker. It answers
 * only search queries, and it asks its handler to refresh only when InUse() is false.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SpeakerSearchFeed extends NowFeedClass implements NowFeedInterface, 
										NorbeRaLaunchFactoryHandler, ImageReceivedCallback, 
										DefinesSpeakerViewHandler
{	
	// Storage for the data
	private String searchTerm = "";
	
	/**
	 * Never changed here, so GetTimerInterval always returns 0.
	 */
	private int timeInterval = 0;
	
	private int numSpeakers = 0;
	protected ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
	protected SpeakerTable speakerTable;
	
	/**
	 * The 30 preallocated SpeakerData objects are the list the search is given to fill.
	 */
	SpeakerSearchFeed(Context context, NowFeedHandler nowHandler)
	{
		super(context, nowHandler);
		
		speakerTable = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
		
		// List to keep speaker items for this feed.
		for (int idx = 0; idx < 30; idx++)
			speakerDataList.add(new SpeakerData());

	}
	
	public void SetSearchTerm(String searchTerm)
	{
		this.searchTerm = searchTerm;
	
		// Each term change searches at once with the context held by NowFeedClass.
		GetMatchingSpeakers(context);
	}
	
	protected int GetMatchingSpeakers(Context context)
	{		
		if (ApplicationData.EP_DEBUG) 
			Log.i("SpeakerSearchFeed", "Searching");

		// Search on predefined common columns.
		String[] fieldNames = new String[3]; 
		// The same term is tried on all three fields, and hits are ordered by last name, then
		// first name.
		fieldNames[0] = "lastname";
		fieldNames[1] = "firstname";
		fieldNames[2] = "description";
		
		String[] searchStrings = new String[3]; 
		searchStrings[0] = searchTerm;
		searchStrings[1] = searchTerm;
		searchStrings[2] = searchTerm;
		
		String[] orderByFieldList = new String[2]; 
		orderByFieldList[0] = "lastname";
		orderByFieldList[1] = "firstname";

		numSpeakers = speakerTable.GetTableSearch(fieldNames, searchStrings, orderByFieldList, 
				speakerDataList);
				
		return numSpeakers;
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
	public boolean RespondsToQueryType(NowFeedQueryType queryType)
	{
		return (queryType == NowFeedQueryType.NowFeedQuerySearch) ? true : false;
	}

	public View GetBannerView(Context context)
	{
		ApplicationData appData = ApplicationData.Get(context);

		String title = appData.GetLayoutTitle(context, "Speakers");
		
		// An empty or default "Speakers" title falls back to localized string 115.
		if (title.length() == 0 || title.equals("Speakers"))
			title = EPLocal.GetString(115);
		
		return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_speaker", title);
	}

	@Override
	public void setHandler(NowFeedHandler nowHandler)
	{
		nowFeedHandler = nowHandler;
	}

	@Override
	public int GetNumItems()
	{
		// Only show if we have speakers.
		return (numSpeakers > 0) ? numSpeakers + 1 : 0; 
	}

	@Override
	public void Selected(Activity activity, Context context, int position, String uid)
	{
		// Position 0 is the banner, so selecting it does nothing.
		if (position != 0)
		{
			// Get item from list, select uid
			SpeakerData data = (SpeakerData) speakerDataList.get(position - 1);
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(activity, context, data.GetId(), this);
		}
	}	
	
	protected void TimerUpdate()
	{
		
	}
	
	@Override
	public View GetView(NowActivity nowActivity, Context context, int position, String uid)
	{
		View view = null;
		
		// Get Cell type from data, call object factory to create view
		if (position == 0)
			view = GetBannerView(context);
		else
		{
			// Stores the activity in the inherited activity field before the cell view is built
			// from it.
			activity = nowActivity;
			
			SpeakerData data = (SpeakerData) speakerDataList.get(position - 1);

			view = NorbeRaViewFactory.CreateSpeakerCellView(activity, context, data, this);
		}
	
		return view;
	}

	@Override
	public void onImageReceived(ImageDisplayer who) 
	{
		// If we are not the currently visible view, an image may have been received. In this case
		// we want to tell the now activity to update the view. 
		if (!InUse())
		{
			if (ApplicationData.EP_DEBUG) Log.i("SpeakerSearchFeed", "onImageReceived");
			nowFeedHandler.NowFeedUpdate(this);
		}
	} 

	@Override
	public void OnDefinesSpeakerViewUpdate(String uid) {
		// Like onImageReceived, this refreshes only when InUse() is false.
		if (!InUse())
			nowFeedHandler.NowFeedUpdate(this);
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String uid) {
		
	}
}
