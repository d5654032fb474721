/*
 * Feeds the now screen with alerts whose time window contains the current date and time. The
 * constructor loads stored or bundled alert data and starts a timer; each TimerUpdate requests the
 * alert URL again. Every parsed update rebuilds itemList with the XML indices of active alerts and
 * starts image downloads for ad alerts. Row 0 of the feed is a banner, so feed positions are one
 * ahead of itemList indices. Image and download callbacks only ask the NowFeedHandler to redraw.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlertFeed extends NowFeedClass implements
	NowFeedInterface, NorbeRaLaunchFactoryHandler, AlertDataHandler, DefinesImageViewHandler, DownloadLibraryHandler {

	/**
	 * Static, so each new instance overwrites it in its constructor with the domain plus the
	 * ALERT_URL define.
	 */
	private static String ALERT_URL = "";
	private boolean bFirstAccess = false;

	private List<Integer> itemList;
	private AlertData alertData;
	
	AlertFeed(Context c, String url, NowFeedHandler h)
	{
		super(c, h);
		
		alertData = new AlertData(c, this);

		itemList = new ArrayList<Integer>();
		
		ALERT_URL = ApplicationData.Get(c).GetDomain(c);
		ALERT_URL += ApplicationData.GetDefine(c, "ALERT_URL");
		
		// With local data read, the first request is left to the timer started with 30000;
		// otherwise TimerUpdate requests immediately.
		boolean ret = alertData.ReadAlertData();
		if (ret == true)
		{
		   TimerStart(30000);
		}
		else
		{
			TimerUpdate();
		}
	}
	
	public int  GetFirstTimerInterval() 
	{
		return 500;
	}
	
	public int  GetTimerInterval() 
	{
		return 15000;
	}
	
	@Override
	public void Resume()
	{
		super.Resume();
		TimerStart(GetTimerInterval());	
		
		// Registering here and unregistering in Pause limits download callbacks to the time the
		// feed is resumed.
		DownloadLibrary cache = ApplicationData.Get(activity).GetImageLibrary(activity);
		cache.Register(this);
	}
	
	@Override
	public void Pause()
	{
		super.Pause();

		DownloadLibrary cache = ApplicationData.Get(activity).GetImageLibrary(activity);
		cache.UnRegister(this);
	}

	@Override 
	protected void TimerUpdate()
	{
		if (bFirstAccess)
		{
		    alertData.ReadAlertData();
			bFirstAccess = true;
		}
		
		if (ApplicationData.EP_DEBUG) Log.i("AlertFeed", "Request alert from: " + ALERT_URL);
	    // Each tick requests the alert URL and rearms the timer with 15000, the same value
	    // GetTimerInterval returns.
	    alertData.Request(ALERT_URL);
	    	    
		TimerStart(15000);
	}
	
	//
	// **************************************************
	// AlertDataHandler
	// **************************************************
	//
	@Override
	public void AlertDataUpdateFailed() 
	{
		Log.d("AlertFeed", "AlertDataUpdateFailed");
	}

	@Override
	public void AlertDataUpdate(Context c) 
	{
		MediaXml alertXml = alertData.GetAlertXml();
		
		// Get Current Date
		//------------------
		String curDate = EPUtility.GetCurrentDate2(c);
		int curMin = EPUtility.GetCurrentMinutes(c);
		if (ApplicationData.EP_DEBUG) Log.i("AlertFeed", "Current date: " + curDate + " min: " + curMin);
		
		// Scan All Items for Today, Set ImageLib
		//----------------------------------------
		itemList.clear();
        int len = alertXml.GetNumSubItems(0);
        for (int i=0; i< len; i++)
        {
        	boolean bAdd = false;
        	String start = alertXml.GetStart(i);
        	String stop  = alertXml.GetStop(i);
        	String typeStr = alertXml.GetType(i);
        	
        	// Ad alerts whose image is an http URL not yet in the image library start a download,
        	// whether or not the ad is currently active.
        	if (typeStr.equals("ad"))
        	{
        		String img = alertXml.GetImg(i);
        		DownloadLibrary downloadLibrary = ApplicationData.Get(c).GetImageLibrary(c);
        		
        		if (EPUtility.IsHTTP(img))
        		{
	        		DownloadLibraryItem item = downloadLibrary.GetItem(img);
	        		if (item == null)
	        		{
	    				// Initiate Download
	    				//-------------------
	        			if (ApplicationData.EP_DEBUG) Log.i("AlertFeed", "Retrieving Image For Cache: " +  img);
			        	
	    				if (downloadLibrary.AddItem(img))
						{
							downloadLibrary.GetItem(img).Download();
						}
						else
						{
							Log.e("AlertFeed", "Failed to add item: " + img);
						}
	        		}
        		}
        	}
        	
        	// Alerts missing a start or stop time are never listed.
        	if (start.equals("") || stop.equals(""))
        	{
        		Log.d("AlertFeed", "Alert "+ i + " missing start/stop time");
        	}
        	else
        	{
        		int startMin = EPUtility.GetTimeInMinutesFromDateTime(start);
        		int stopMin = EPUtility.GetTimeInMinutesFromDateTime(stop);
	        	
	        	String startDate = EPUtility.GetDateFromDateTime(start);
		    	String stopDate = EPUtility.GetDateFromDateTime(stop);
		    	
		    	// Compare Dates
		    	//--------------
		    	int compareToStartDate = EPUtility.CompareDate2(curDate, startDate);
		    	int compareToStopDate = EPUtility.CompareDate2(curDate, stopDate);
		    	
		    	// Active when today lies within the start and stop dates, at or after startMin on
		    	// the start day and at or before stopMin on the stop day; e.g. for a one-day alert
		    	// with startMin 540 and stopMin 1020, curMin 600 is added and 1030 is not.
		    	if (compareToStartDate >= 0 && compareToStopDate <= 0)
		    	{
		    		if (compareToStartDate != 0 || curMin >= startMin)
		    		{
		    			if (compareToStopDate != 0 || curMin <= stopMin)
		    			{
		    				bAdd = true;
		    			}
		    		}
		    	}
        	}
	    	
	    	if (bAdd)
	    	{
				itemList.add(i);
	    	}
        }
        
        // Notify Handler of Update
        //--------------------------
		if (nowFeedHandler != null)
		{
			nowFeedHandler.NowFeedUpdate(this);
		}
	}		

	//
	// ***************************************
	// NowFeedInterface - Abstract Methods
	// ***************************************
	//

	@Override
	public boolean RespondsToQueryType(NowFeedQueryType type) 
	{		
		return (type == NowFeedQueryType.NowFeedQueryDateTime);
	}
	
	public View GetView(Context c) 
	{
		return null;
	}

	@Override
	public void setHandler(NowFeedHandler h) 
	{
		nowFeedHandler = h;
	}

	@Override
	public int GetNumItems() 
	{
		// Counts the banner as one extra row when any alert is active, e.g. 3 alerts give 4; with
		// none it reports 0 and shows no banner.
		return itemList.size() > 0 ? itemList.size() + 1 : 0;
	}

	/**
	 * Ignores the banner at position 0 and maps position p to itemList entry p-1, the index into
	 * the alert XML; positions past the list are ignored.
	 */
	@Override
	public void Selected(Activity a, Context c, int position, String date) 
	{
		// Always Ignore Banner
		if (position == 0)
			return;
		
		// Adjust For Banner Position
		position -= 1;
		
		if (position < itemList.size())
		{
			int pos = itemList.get(position).intValue();			
			NorbeRaLaunchFactory.LaunchMediaItem(a, alertData.GetAlertXml(), pos, this);
		}
	}

	@Override
	public View GetView(final NowActivity a, Context c, int view, String date) 
	{
		
		// Banner Cell
		//------------
		if (view == 0)
		{
			// The banner still occupies position 0 when banners are hidden; an empty View fills
			// its place.
			if (ApplicationData.Get(c).EP_HIDE_NOW_BANNERS)
			{
    			return new View(c);
			}
            return NorbeRaViewFactory.CreateIconBannerCellView(c, "nav_clock", EPLocal.GetString(4));
		}
		
		// Adjust For Banner
		view -= 1;
		
		// Kept for Resume and Pause, which reach the image library through it.
		activity = a; // store.
		// view is already shifted past the banner, so it indexes itemList directly.
		View mediaCell = NorbeRaViewFactory.CreateMediaCell(a, alertData.GetAlertXml(), itemList.get(view), true, this);		
		
		return mediaCell;
	}

    @Override
    public void SetSearchTerm(String searchTerm) 
    {
    }

    
	//
	// **********************************
	// DefinesImageViewHandler methods
	// **********************************
	// 
	@Override
	public void OnDefinesImageViewUpdate(String URL) 
	{
		if (nowFeedHandler != null)
		{
			nowFeedHandler.NowFeedUpdate(this);
		}
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String URL) 
	{
		// drop it
	}

	//
	// *********************************
	// DownloadLibraryHandler Methods
	// *********************************
	//
	@Override
	public void DownloadLibraryUpdate(String url) 
	{
		// Verify Handler for Update
		if (nowFeedHandler != null)
		{
			// verify we have an alert to work with
			MediaXml alertXml = alertData.GetAlertXml();
			if (alertXml == null)
				return;
			
			// Redraws once for every ad alert whose image URL equals the finished download, so a
			// URL shared by two ads triggers two updates.
			int len = alertXml.GetNumSubItems(0);
	        for (int i=0; i<len; i++)
	        {
	        	String curType = alertXml.GetType(i);
	        	if (curType.equals("ad"))
	        	{
	        		String img = alertXml.GetImg(i);       		
	        		if (url.equals(img))
					{
						nowFeedHandler.NowFeedUpdate(this);
					}
	        	}
	        }
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int i) 
	{
		// Do Nothing
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) 
	{
		// drop it
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) 
	{
		// drop it
	}    
}
