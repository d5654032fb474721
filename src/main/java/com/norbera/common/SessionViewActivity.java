/*
 * Shows one agenda session as a single scrolling list of rows, then handles taps on those rows, on
 * the handout buttons and on the filter header. BeforeActivityCreated loads the session, its
 * speakers, exhibitors, sub-sessions and media into lists and counts. The Get*Pos methods turn
 * those counts into row positions. DefinesListViewItemView and DefinesListViewOnItemClick use the
 * matching *Pos tests to find the row type and the index into its list. Ad, image, download and
 * schedule callbacks only refresh the adapter, and onResume reloads the sub-session rows before
 * redrawing.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Random;

public class SessionViewActivity extends NorbeRaActivity implements 
						DefinesListViewHandler, NorbeRaLaunchFactoryHandler,
						DefinesHandoutViewHandler, AdDataHandler, 
						DefinesSpeakerViewHandler, DefinesImageViewHandler, 
						DownloadLibraryHandler, IcsManagerHandler,
						DefinesButtonPressHandler
{
	// Variables
		// Data
	AgendaData  				agendaData = new AgendaData();
	/**
	 * Shared agenda table; its "parent" and "date" selectors are changed here and by
	 * LoadSubSessionData and OnFilterClick, so later queries through it see those settings.
	 */
	AgendaTable 				agendaTable = null;
	ArrayList<TableData>		mediaDataList  = new ArrayList<TableData>();
	ArrayList<TableData>		speakerDataList  = new ArrayList<TableData>();
	ArrayList<TableData>		orgDataList  = new ArrayList<TableData>();
	/**
	 * Holds the parent session (child view) or the child sessions (parent view); row n of the
	 * sub-session block reads entry n-1 because row 0 is a header.
	 */
	ArrayList<TableData>		subSessionDataList  = new ArrayList<TableData>();
    /**
     * Leading banner rows: 1 for a session without a parent, 2 for a child session (an extra
     * sub-session title banner at row 0).
     */
    int                         numCategoryBanners = 0;
	int							numSpeakers = 0;
	int							numOrg = 0;
	/**
	 * Includes one header row when any media exists, so 2 media items give 3.
	 */
	int							numMedia = 0;
    /**
     * Like numMedia, includes one header row when non-zero.
     */
    int                         numSubSession = 0;
	/**
	 * Session text plus any appended filter field lines, shown in the description row.
	 */
	String						description = "";
	boolean						adUpdated = false;
	AdData						adData = null;
	MediaData					xpubMediaData = null;
	MediaData					buyMediaData = null;
	/**
	 * Filled in only when the location row is built; the handouts row and the map buttons read it
	 * afterwards.
	 */
	String						loc = "";
	boolean						foundMapLocation = false;
	String						locId = "";
	String                      mapName = "";
	String						uid = "";
	/**
	 * -1 until CreateAdView picks an ad; after that the same ad is redrawn and used by the click
	 * handler.
	 */
	int							adIndex = -1;
	RemoteScheduleManager 		icsManager = null;
	/**
	 * Set when the session has media of type "xpub"; it decides whether the handouts row gets a
	 * slides button.
	 */
	boolean						foundXpub = false;
	boolean						foundBuyMedia = false;
		// Views
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	protected DefinesListView 	definesListView = null; 
	private BaseAdapter listViewAdapter = null;
	View						adView = null;
	DefinesCategoryBannerView 	bannerView = null;
	DefinesTitleView 			titleView = null;
	DefinesTimeLocCellView 		locationView = null;
	DefinesHandoutView 			handoutView = null;
	DefinesDescriptionView 		descriptionView = null;

    // Constants
	private enum Region
	{
		AdRegion,
		BannerRegion,
		TitleRegion,
		LocationRegion,
		HandoutsRegion,
		SpeakerRegion,
		ExhibitorRegion,
		DescriptionRegion,
        SubSessionRegion,
		MediaRegion,
		UnknownRegion,
		NumRegions
	};

    // Cell order: category banners, ad, title, location, handouts, speakers,
    // exhibitors, description, sub-sessions, media
	public int GetCategoryPos(int pos)
	{
		return pos;
	}

	public int GetAdPos()
	{
		// Worked layout with 1 banner, 2 speakers, 1 exhibitor, no sub-sessions and 2 media
		// (numMedia 3): ad 1, title 2, location 3, handouts 4, speakers 5-6, exhibitor 7,
		// description 8, media 9-11, 12 rows in all.
		return GetCategoryPos(0) + numCategoryBanners;
	}

	public int GetTitlePos()
	{
		return GetAdPos() + 1;
	}

	public int GetLocationPos()
	{
		return GetTitlePos() + 1;
	}

	public int GetHandoutsPos()
	{
		return GetLocationPos() + 1;
	}

	public int GetSpeakerPos(int pos)
	{
		// Speakers start right after the single handouts row and have no header row of their own.
		return GetHandoutsPos() + 1 + pos;
	}

	public int GetExhibitorPos(int pos)
	{
		return GetSpeakerPos(0) + numSpeakers + pos;
	}

	public int GetDescriptionPos()
	{
		return GetExhibitorPos(0) + numOrg;
	}

	public int GetSubSessionPos(int pos)
	{
		// Sub-sessions follow the single description row; with numSubSession 0 this start equals
		// GetMediaPos(0).
		return GetDescriptionPos() + 1 + pos;
	}

	public int GetMediaPos(int pos)
	{
		return GetSubSessionPos(0) + numSubSession + pos;
	}

	public int GetNumSessionCells()
	{
		// Total row count reported to the list view through NumDefinesListViewItems.
		return GetMediaPos(0) + numMedia;
	}

	public int GetSpeakerIndex(int pos)
	{
		// Converts an absolute row to an index into speakerDataList, e.g. row 6 in the layout
		// above gives 1.
		return pos - GetSpeakerPos(0);
	}

	public int GetSubSessionIndex(int pos)
	{
		return pos - GetSubSessionPos(0);
	}

	public int GetExhibitorIndex(int pos)
	{
		return pos - GetExhibitorPos(0);
	}

	public int GetMediaIndex(int pos)
	{
		// Index 0 is the media header row; list entries start at index 1.
		return pos - GetMediaPos(0);
	}

	public boolean CategoryPos(int pos)
	{
		// True only for rows before the ad row, so with numCategoryBanners 0 no row is a banner.
		if (pos < GetCategoryPos(0))
			return false;
		if (pos >= GetAdPos())
			return false;
		return true;
	}

	public boolean AdPos(int pos)
	{
		if (pos == GetAdPos())
			return true;
		return false;
	}

	public boolean TitlePos(int pos)
	{
		if (pos == GetTitlePos())
			return true;
		return false;
	}

	public boolean LocationPos(int pos)
	{
		if (pos == GetLocationPos())
			return true;
		return false;
	}

	public boolean HandoutsPos(int pos)
	{
		if (pos == GetHandoutsPos())
			return true;
		return false;
	}

	public boolean SpeakerPos(int pos)
	{
		if (pos < GetSpeakerPos(0))
			return false;
		if (pos >= GetExhibitorPos(0))
			return false;
		return true;
	}

	public boolean ExhibitorPos(int pos)
	{
		if (pos < GetExhibitorPos(0))
			return false;
		if (pos >= GetDescriptionPos())
			return false;
		return true;
	}

	public boolean DescriptionPos(int pos)
	{
		if (pos == GetDescriptionPos())
			return true;
		return false;
	}

	public boolean SubSessionPos(int pos)
	{
		if (pos < GetSubSessionPos(0))
			return false;
		if (pos >= GetMediaPos(0))
			return false;
		return true;
	}

	public boolean MediaPos(int pos)
	{
		// Has no upper bound, so every row at or past the media start, including any beyond the
		// total, counts as media.
		if (pos < GetMediaPos(0))
			return false;
		return true;
	}

	public Region GetRegion(int pos)
	{
		// Each test checks a separate range, so the order of these checks does not change the
		// result for positions in range.
		if (AdPos(pos))
			return Region.AdRegion;
		if (CategoryPos(pos))
			return Region.BannerRegion;
		if (TitlePos(pos))
			return Region.TitleRegion;
		if (LocationPos(pos))
			return Region.LocationRegion;
		if (SpeakerPos(pos))
			return Region.SpeakerRegion;
		if (SubSessionPos(pos))
			return Region.SubSessionRegion;
		if (ExhibitorPos(pos))
			return Region.ExhibitorRegion;
		if (HandoutsPos(pos))
			return Region.HandoutsRegion;
		if (DescriptionPos(pos))
			return Region.DescriptionRegion;
		if (MediaPos(pos))
			return Region.MediaRegion;
		return Region.UnknownRegion;
	}

    ////////////////////////////////////////////////////////////////////////////////
    // Look for matching subid/mediaid and type passed in
    // If found return mediadata in passed in mediadata
    // Return false if not found
    ////////////////////////////////////////////////////////////////////////////////
	boolean MediaIdForSession(String type, MediaData mediaData)
	{
        // Fills the caller's MediaData in place by wrapping it in a one-item list that the media
        // table populates.
        boolean found = false;

        // In large data mode no media lookup is done and the result is always false.
        if (ApplicationData.GetDefine(getBaseContext(), "EP_LARGE_DATA_MODE").equals("true"))
        {
            found = false;
        }	
		else
        {
            ArrayList<TableData>tmpMediaDataList = new ArrayList<TableData>();
            tmpMediaDataList.add(mediaData);

            MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
            // Restricts the id lookup to the given media type; the selector is cleared below so
            // later queries on this table are not limited by type.
            mediaTable.AddSelector("mediatype", type);
            // A positive count means the wrapped MediaData was filled from one of the session's
            // media ids.
            if (mediaTable.GetListFromIds(agendaData.GetMedia(), tmpMediaDataList, true) > 0)
                found = true;
            mediaTable.ClearSelector("mediatype");
        }

		return found;
	}

	protected void LoadSubSessionData()
	{
		Context context = getBaseContext();

		// If no parent get children
		if (agendaData.GetParentId().equals(""))
		{
            subSessionDataList.clear();

            // The parent session itself gets a single category banner.
            numCategoryBanners = 1;
            numSubSession = agendaData.GetNumSubSession();
            // Placeholder AgendaData objects are created up front for the table to fill; the extra
            // one matches the header row.
            if (numSubSession > 0)
                numSubSession++;
            for (int idx = 0; idx < numSubSession; idx++)
                subSessionDataList.add(new AgendaData());

			// Removes the parent and date filters so children of this session are found whatever
			// day is selected; the parent filter is put back after the query.
			agendaTable.ClearSelector("parent");
			agendaTable.ClearSelector("date");
            String secondaryOrdering = "sessnum";
            if (ApplicationData.GetDefine(context, "EP_SUBSESSION_ORDERING").equals("Title"))
                secondaryOrdering = "title";
            // The returned count replaces the placeholder count, then one is added for the header
            // row, e.g. 3 children give 4 rows.
            numSubSession = agendaTable.GetSubSessionList(agendaData.GetId(), secondaryOrdering, subSessionDataList);
            if (numSubSession > 0)
                numSubSession++;
			agendaTable.AddSelector("parent", "");
		}
		else // Get parent info
		{
			subSessionDataList.clear();
			numCategoryBanners = 2;
			// One header row plus one row for the parent, whose data is loaded into entry 0.
			numSubSession = 2;
			subSessionDataList.add(new AgendaData());
			subSessionDataList.add(new AgendaData());
			agendaTable.GetTableData(agendaData.GetParentId(), (AgendaData)subSessionDataList.get(0));			
		}
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(this, "speakers");
		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
		OrgTable orgTable = (OrgTable)ApplicationData.GetTable(this, "org");

		// Parse intent parameters
		try
		{
			// Missing extras throw here; the error is logged and the agenda lookup below decides
			// the result.
			uid = getIntent().getExtras().getString("uid");
		}
		catch (Exception exc)
		{
			Log.e("SessionViewActivity", "BeforeActivityCreated: " + exc.getLocalizedMessage());
		}

		boolean result = false; // Preset to false

		// Returning false when the session record cannot be loaded stops the activity build.
		if (!agendaTable.GetTableData(uid, agendaData))
		{
			Log.e("SessionViewActivity", "Unable to get agenda data");
			result = false;
		}
		else
		{
			description = agendaData.GetDesc();

			// If filtering is on 
			// Find the selected filtering ids
			// Add their names and values to the description
			if (ApplicationData.GetDefine(this, "EP_ENABLE_SESSION_FILTERING").equals("true"))
			{
				description += "\n";

				ArrayList<String>valList = new ArrayList<String>();
				// The filter URN yields triples; position 0 is the label and position 1 the field
				// queried below. The size check skips the whole block when a triple is incomplete.
				if ((EPUtility.ParseURN(ApplicationData.GetDefine(this, "EP_SESSION_FILTER_URN"), "selections", "agenda", valList)) && ((valList.size()%3) == 0))
				{
					for (int idx = 0; idx < valList.size()/3; idx++)
					{
						ArrayList<String>fieldValList = new ArrayList<String>();
						// For a triple with label "Track" whose field holds two values, this
						// appends "\nTrack: a, b".
						if (agendaTable.GetValueListForId(valList.get(idx * 3 + 1), uid, fieldValList))
						{
							if (fieldValList.size() > 0)
							{
								description += "\n";
								description += valList.get(idx * 3 + 0);
								description += ": ";

								for (int i = 0; i < fieldValList.size(); i++)
								{
									if (i != 0)
										description += ", ";

									description += fieldValList.get(i);
								}
							}
						}
					}
				}
			}			
			
			// Fill speaker view data
			numSpeakers = agendaData.GetNumSpeaker();
			// Placeholders are created for the table to fill; the count it returns then replaces
			// the agenda's own count.
			for (int idx = 0; idx < numSpeakers; idx++)
				speakerDataList.add(new SpeakerData());
			numSpeakers = speakerTable.GetListFromIds(agendaData.GetSpeaker(), speakerDataList, false);

			// Fill org data for exhibitor view
			numOrg = agendaData.GetNumOrg();
			for (int idx = 0; idx < numOrg; idx++)
				orgDataList.add(new OrgData());
			numOrg = orgTable.GetListFromIds(agendaData.GetOrg(), orgDataList, false);

			// Fill sub-session data
			LoadSubSessionData();
			
			// Fill media data
			numMedia = agendaData.GetNumMedia();
			// One extra placeholder is allocated to match the header row.
			if (numMedia > 0)
				numMedia++;
			for (int idx = 0; idx < numMedia; idx++)
				mediaDataList.add(new MediaData());

			// The fill count replaces the estimate, then one is added for the header, so 2 media
			// give numMedia 3.
			numMedia = mediaTable.GetListFromIds(agendaData.GetMedia(), mediaDataList, false);
			if (numMedia > 0)
				numMedia++;
			
			// Fill Extra Media
			xpubMediaData = new MediaData();
			// Looks up session media of type "xpub"; finding one adds the slides handout button.
			if (MediaIdForSession("xpub", xpubMediaData))
			{
				foundXpub = true;
			}
			
			// Fill Extra Media
			buyMediaData = new MediaData();
			// Looks up session media of type "ext/html", which the "mic" handout button opens.
			if (MediaIdForSession("ext/html", buyMediaData))
			{
				foundBuyMedia = true;
			}
			// Created only when the agenda record loads; the schedule handler calls Run on it
			// after each change.
			icsManager = ApplicationData.GetRemoteScheduleManager(this, this, true);
			result = true;
		}

		return result;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int stringId)
	{
	}
	
	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
        Context context = this.getBaseContext();		
				
		// Keeps the list view so the adapter and item callbacks can reach it.
		definesListView = (DefinesListView)definesView;

		// Set handler for the list view
		((DefinesListView)definesView).SetHandler(this);

		// Wraps the results header and the list in one vertical layout, which is returned as the
		// activity's view.
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetText(EPLocal.GetString(105));
		if (ApplicationData.Get(context).EP_ENABLE_SESSION_FILTERING)
			resultsHeaderView.SetButton(context, "results:filter", "menuab_filter_xml", "R1");
		verLayout.AddDefinesView(resultsHeaderView, context);

		verLayout.AddDefinesView(definesListView, context);

		return verLayout;
	}
	
	@Override
	public void onClick(View view)
	{
		Context context = this.getBaseContext();
		
		// Taps are routed by the view's tag; tags other than these two do nothing.
		if (view.getTag().equals("results:filter"))
		{
			NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(207));	
			OnFilterClick();
		}
		else if (view.getTag().equals("HomeButton"))
		{
			super.onClick(view);
		}
	}

	public void OnFilterClick()
	{
		Context context = this.getBaseContext();

		// Clear Date
		agendaTable.ClearSelector("date");
	
		String urn = ApplicationData.Get(context).EP_SESSION_FILTER_URN;		
		NorbeRaLaunchFactory.LaunchURN(this, urn, this);

		// Clear list
		agendaTable.ClearTableData();		
	}

	public View CreateAdView(Context context, AdXml adXml)
	{
		if (adXml != null)
		{
			int size = adXml.GetNumSubItems(0);
			Random r = new Random();

			if (size > 0)
			{
				// The ad is chosen at random once per activity; later rebuilds reuse adIndex so
				// the ad does not change on redraw.
				if (adIndex == -1)
				{
					if (size > 1)
						adIndex = r.nextInt(size);
					else
						adIndex = 0;
				}

				NorbeRaElement elem = adXml.GetElement(0, adIndex);

				if (elem != null)
				{
					String url = "";
					// The link is optional; without a URL sub-element the ad shows with an empty
					// URL.
					if (elem.GetSubElement("URL") != null)
						url = elem.GetSubElement("URL").GetAttribute("s");

					String img = elem.GetSubElement("Img").GetAttribute("s");
					String color = elem.GetSubElement("Img").GetAttribute("c");
					String width = elem.GetSubElement("Img").GetAttribute("w");
					String height = elem.GetSubElement("Img").GetAttribute("h");
					int colorVal = Color.WHITE;

					if (ApplicationData.EP_DEBUG)
						Log.i("SessionViewActivity", "Color: " + color + "    Ad: " + elem.GetSubElement("Img").GetAttribute("s"));
					// Only values starting with "#" are parsed; anything else, or a value
					// Color.parseColor rejects, leaves white.
					if ((color != null) && (!color.equals("")) && (color.startsWith("#")))
					{
						try
						{
							colorVal = Color.parseColor(color);
						}
						catch (IllegalArgumentException exc)
						{
							Log.e("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());

							colorVal = Color.WHITE;
						}
					}
					
					
					int w = 320;
					int h = 80;
					
					// Both width and height must be present to replace the 320x80 default.
					if ((width != null) && (!width.equals("")) && (height != null) && (!height.equals("")))
					{
						w = Integer.parseInt(width);
						h = Integer.parseInt(height);
					}

					DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					if (item != null)
					{
						// An ad image already on the device marks the ad as updated, so
						// AdDataUpdate will not refresh or queue downloads.
						if (item.GetLocal())
						{
							adUpdated = true;
						}
					}

					return NorbeRaViewFactory.CreateAdCell(this, img, url, colorVal, w, h, true);
				}
			}
		}

		// With no ad XML or no ad entries, an empty placeholder view fills the ad row.
		return new View(context);
	}
	
	@Override
	public View DefinesListViewItemView(View view, int index) 
	{
        Context context = this.getBaseContext();
        String time = "";
        String endTime = "";
        String dateStr = "";
        String ses = "";

		// Each branch builds a new view for its row type, replacing the passed-in view.
		if (CategoryPos(index))
        {
            // For a child session (two banners) row 0 shows the sub-session title banner and row 1
            // the category banner.
            if ((numCategoryBanners > 1) && (GetCategoryPos(index) == 0))
            {
                String subsession_title = ApplicationData.Get(context).EP_SUBSESSION_TITLE;
                DefinesCategoryBannerView subBannerView = new DefinesCategoryBannerView(this, subsession_title, "#1D2321", "#FFFFFF");
                view = subBannerView.BuildView(context);
            }
            else
            {
                if (ApplicationData.EP_DEBUG)
                    Log.i("SessionViewActivity", "Category Cell: " + index);

                String category = agendaData.GetCategory();
                // With no category the banner row is an empty view.
                if ((category != null) && (category.equals("") == false))
                {
                    // Get Banner color for category
                    String color = ApplicationData.GetCategoriesXml(context).GetCategoryColor(category);


                    bannerView = new DefinesCategoryBannerView(context, category, color, "#FFFFFF");
                    if (ApplicationData.EP_DEBUG)
                        Log.i("SessionViewActivity", "    Banner     : " + category);

                    view = bannerView.BuildView(context);
                }
                else
                    view = new View(context);
            }
        }
		// Give ad a chance to get built
		else if (AdPos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Ad Cell: " + index);

			// Every build of the ad row starts a new ad request; AdDataUpdate runs when the
			// response arrives.
			adData = new AdData(context, this);
		    String AD_URL = ApplicationData.Get(context).GetDomain(context);

		    AD_URL += ApplicationData.GetDefine(context, "AD_URL");

			adData.Request(AD_URL);

			view = CreateAdView(this, AdData.GetAdXml(context, adData));
		}
		else if (TitlePos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Title Cell: " + index);
			
			
			titleView = new DefinesTitleView(context);
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "    Title     : " + agendaData.GetTitle());
			titleView.SetTitle(agendaData.GetTitle());
			titleView.SetGravity(Gravity.LEFT);
			
			view = titleView.BuildView(context);
		}
		else if (LocationPos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Location Cell: " + index);			
			
			locationView = new DefinesTimeLocCellView(context);
			time = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
            endTime = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
			dateStr = EPUtility.ConvertDateToDayOfWeekPlusShortDate(context, agendaData.GetDate());
			// Saved in the field because the handouts row and the map buttons need the location
			// later.
			loc = agendaData.GetLocation();
            ses = agendaData.GetSessionNum();
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "    Time Start: " + time);
            if (ApplicationData.EP_DEBUG)
                Log.i("SessionViewActivity", "    Time End  : " + endTime);
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "    Date      : " + dateStr);
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "    Location  : " + loc);
            if (ApplicationData.EP_DEBUG)
                Log.i("SessionViewActivity", "    Session   : " + ses);
			locationView.SetParameters(time, endTime, dateStr, loc, ses, this);
			view = locationView.BuildView(context);
		}
		else if (SpeakerPos(index))
		{
			Log.i("SessionViewActivity", "Speaker Cell: " + index);					
			
			// Speaker rows have no header, so the index maps straight into speakerDataList.
			int idx = GetSpeakerIndex(index);
			SpeakerData speakerData = (SpeakerData)speakerDataList.get(idx);
			DefinesSpeakerView speakerView = new DefinesSpeakerView(context, this);
		
			String first = speakerData.GetFirstName();
			String last = speakerData.GetLastName();
			String title = speakerData.GetTitle();
			String org = speakerData.GetOrg();
			String img = speakerData.GetImage();
			boolean bNote = false;
			// The note indicator is set only when a stored note has a non-empty value.
			UserProfileItem item = ApplicationData.GetUserProfile().GetItem("speakers", "note", speakerData.GetId());
			if (item != null)
			{
				if (!item.GetVal().equals(""))
				{
					bNote = true;
				}
				else
				{
					bNote = false;
				}
			}
			
			boolean bLike = ApplicationData.GetUserProfile().ItemExists("speakers", "like", speakerData.GetId());

			speakerView.SetIconImage(img);
			speakerView.SetParameters(first, last, title, org, bNote, bLike, false);
			
			view = speakerView.BuildViewFromTags(context, speakerView.BuildView(context));
		}	
        else if (SubSessionPos(index))
        {
            if (ApplicationData.EP_DEBUG)
                Log.i("SessionViewActivity", "SubSession Cell: " + index);

            // Index 0 is the header: a plural sub-session title in a parent session, a localized
            // label in a child session.
            if (GetSubSessionIndex(index) == 0)
            {
                String bannerMsg;
                if (agendaData.GetParentId().equals(""))
                    bannerMsg = ApplicationData.Get(context).EP_SUBSESSION_TITLE + "s";
                else
                    bannerMsg = EPLocal.GetString(208);

                view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", bannerMsg);
            }
            else
            {
                // Subtracts one to skip the header row.
                AgendaData subSession = (AgendaData) subSessionDataList.get(GetSubSessionIndex(index)-1);
                view = NorbeRaViewFactory.CreateSessionCellView(this, subSession);
            }
        }
		else if (ExhibitorPos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Exhibitor Cell: " + index);	

			int idx = GetExhibitorIndex(index);
			OrgData orgData = (OrgData)orgDataList.get(idx);
			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", orgData.GetId());
			if (item != null)
			{
				if (!item.GetVal().equals(""))
				{
					bNote = true;
				}
				else
				{
					bNote = false;
				}
			}
			
			boolean bLike = ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", orgData.GetId());
			
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this, orgData.GetImage(), orgData.GetTitle(), orgData.GetLocation(), bNote, bLike);
		}
		else if (HandoutsPos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Handout Cell: " + index);	
			
			handoutView = new DefinesHandoutView(context, this);

			// Each toggle button starts in state 1 when the user profile already holds the entry,
			// otherwise 0.
			if (!ApplicationData.Get(context).EP_HIDE_SCHEDULE_BUTTON)
			{
				if (ScheduleSessionExists(uid))
					handoutView.AddSchedule(context, true, 1);
				else
					handoutView.AddSchedule(context, true, 0);
			}

			if (!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS)
			{
				if (LikeExists(uid))
					handoutView.AddLike(context, true, 1);
				else
					handoutView.AddLike(context, true, 0);
			}
			
			String val = NoteGet(uid);
			if (val.equals(""))
				handoutView.AddNotes(context, true, 0);
			else
				handoutView.AddNotes(context, true, 1);			

			if (foundXpub)
				handoutView.AddSlides(context, true);
			
			MapsData mapsData = new MapsData();
			MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(this, "maps");
			// The map and near-me buttons depend on loc, which is set when the location row is
			// built, so they appear only if that row was built first and the location is in the
			// maps table.
			foundMapLocation = mapsTable.GetTableData(loc, mapsData);
			
			if ((!loc.equals("")) && (foundMapLocation))
				handoutView.AddMap(context, true);
			
			if ((!ApplicationData.Get(context).EP_HIDE_NEAR_ME) && (!loc.equals("")) && (foundMapLocation))
			{
				handoutView.AddNearMe(context, true);				
			}
			
			String shareHandoutShow = ApplicationData.GetDefine(context, "SHARE_HANDOUT_OPTION_ENABLED");
			if (shareHandoutShow.equals("true"))
			{					
				handoutView.AddShare(context, true, 0);
			}
			
			view = handoutView.BuildView(context);
		}
		else if (DescriptionPos(index))
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "Description Cell: " + index);	
			
			descriptionView = new DefinesDescriptionView(context);
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "    Description : " + agendaData.GetDesc());
			// Uses the prepared description, which can include filter field lines, not only the
			// raw agenda text.
			descriptionView.SetDescription(description);
			
			view = descriptionView.BuildView(context);
		}
		else if (MediaPos(index))
		{
            // Row 0 of the media block is the media header banner.
            if (GetMediaIndex(index) == 0)
            {
                view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", EPLocal.GetString(59));
            }
            else
            {
                MediaData mediaData = (MediaData)mediaDataList.get(GetMediaIndex(index)-1);

                if (ApplicationData.EP_DEBUG)
                    Log.i("SessionViewActivity", "Media Cell: " + index + " " + mediaData.GetName());

                view = NorbeRaViewFactory.CreateMediaCell(this, mediaData, true, null);
        	}
        }
		else
		{
			view = new View(context);
		}

		return view;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int index)
	{
        Context context = this.getBaseContext();

		if (AdPos(index))
		{
			if (adData == null)
				adData = new AdData(context, this);
			AdXml adXml = AdData.GetAdXml(context, adData);
			
			if (adXml != null)
			{
				// Reuses adIndex from CreateAdView so the tap opens the link of the ad on screen.
				NorbeRaElement elem = adXml.GetElement(0, adIndex);
				NorbeRaElement urlElem = elem.GetSubElement("URL");
				if (urlElem != null)
				{
					String url = elem.GetSubElement("URL").GetAttribute("s");
					
					NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, url, this);
				}
			}
		} 
		else if (SpeakerPos(index))
		{
			// The row index is converted to a list index the same way as when the row was built.
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, context, ((SpeakerData)speakerDataList.get(GetSpeakerIndex(index))).GetId(), this);
		}
		else if (ExhibitorPos(index))
		{
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, context, ((OrgData)orgDataList.get(GetExhibitorIndex(index))).GetId(), this);

		}
		else if (MediaPos(index))
		{
			int mediaIndex = GetMediaIndex(index);
			// Header rows (index 0) in the media and sub-session blocks ignore taps.
			if (mediaIndex != 0)
			{
				// The session id is set as a launch hash code only for this media launch and
				// cleared right after.
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", uid);
				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData)mediaDataList.get(mediaIndex-1), this);
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		}
		else if (SubSessionPos(index))
		{
            int subSessionIndex = GetSubSessionIndex(index);
            if (subSessionIndex != 0)
            {
                AgendaData subSession = (AgendaData) subSessionDataList.get(subSessionIndex-1);

                NorbeRaLaunchFactory.LaunchSessionViewActivity(this, context, subSession.GetId(), this);
            }

		}
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Created once and reused, so every notifyDataSetChanged call goes to the same adapter.
		if (listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		// Total rows from the position layout; it changes whenever LoadSubSessionData resets the
		// counts.
		return GetNumSessionCells();
	}	

	public int OnHandoutButtonClickLike(int curState, int maxState)
	{
		int result = 0;

		// Returns the new button state: 1 after liking, 0 after unliking. The remote operation
		// runs only when the local profile change succeeds.
		if (curState == 0)
		{
			if (LikeAdd(uid))
                NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), uid, this);

			result = 1;
		}
		else
		{
			if (LikeRemove(uid))
                NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), uid, this);

			result = 0;
		}

		return result;
	}
	
	private int OnHandoutButtonClickSchedule(int curState, int maxState)
	{
		Context context = this.getBaseContext();
		int result = 0;

		// The returned state follows the result: a failed add stays at 0 and a failed remove stays
		// at 1.
		if (curState == 0)
		{
			if (!ScheduleSessionAdd(uid))
			{
				if (ApplicationData.EP_DEBUG)
					Log.i("SessionViewActivity", "Unable to schedule session: " + uid);

				result = 0;
			}
			else
			{
				result = 1;
			}
		}
		else
		{
			if (!ScheduleSessionRemove(uid))
			{
				if (ApplicationData.EP_DEBUG)
					Log.i("SessionViewActivity", "Unable to un-schedule session: " + uid);

				result = 1;
			}
			else
			{
				result = 0;
			}
		}
		
		// Runs the schedule manager after every toggle, even a failed one; IcsManagerUpdated then
		// refreshes the list.
		icsManager.Run();

		// If the user profile is enabled open profile login
		if (ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED").equals("true"))
		{
			NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
		}

		return result;	
	}

	@Override
	public void OnButtonPress(String name)
	{
		if (name.equals("loc"))
		{
			// Opens the map only for a known location found in the maps table, the same test used
			// for the map button.
			if ((!loc.equals("")) && (foundMapLocation))
			{						
				NorbeRaLaunchFactory.LaunchMapActivity(this, getBaseContext(), loc, this);
			}
		}
	}

	@Override
	public int OnHandoutButtonClick(String name, int curState, int maxState)
	{
		Context context = this.getBaseContext();
		
		// Only the schedule and like buttons return a state; all other buttons return 0.
		if (name.equals("notes"))
		{
			NorbeRaActivity.DidYouKnow(context, "LaunchNote", EPLocal.GetString(30));			
			NorbeRaLaunchFactory.LaunchNotesActivity(this, getBaseContext(), "agenda", "note", uid, this);
		}
		else if (name.equals("slides"))
		{
			NorbeRaLaunchFactory.LaunchMediaItem(this, xpubMediaData, this);
		}
		else if (name.equals("mic"))
		{
			NorbeRaLaunchFactory.LaunchMediaItem(this, buyMediaData, this);
		}		
		else if (name.equals("share"))
		{
			// Builds "urn:norbera:all:share:session:" followed by the session id.
			String urn = "urn:norbera:all:";
			urn += "share:session:";
			uid = agendaData.GetId();
			urn += uid;
			NorbeRaLaunchFactory.LaunchURN(this, urn);
		}
		else if (name.equals("schedule"))
		{
			return OnHandoutButtonClickSchedule(curState, maxState);
		}
		else if (name.equals("like"))
		{
			return OnHandoutButtonClickLike(curState, maxState);
		}
		else if (name.equals("map"))
		{
			NorbeRaLaunchFactory.LaunchMapActivity(this, getBaseContext(), loc, this);
		}
		else if (name.equals("nearme"))
		{
            NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(this, getBaseContext(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), loc);		
		}
		else 
		{
			if (ApplicationData.EP_DEBUG)
				Log.i("SessionViewActivity", "No handout button found");
		}

		return 0;
	}

	public static boolean NoteAdd(String uid)
	{
		// Notes, likes and schedule entries are all stored in the user profile under the "agenda"
		// section, keyed by kind and session id.
		return ApplicationData.GetUserProfile().Add("agenda", "note", uid, "0", "store", uid);
	}

	public static boolean NoteRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "note", uid);
	}

	public static String NoteGet(String uid)
	{
		String val = "";
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("agenda", "note", uid);
		
		// With no stored note an empty string is returned, which the handouts row shows as "no
		// note".
		if (item != null)
			val = item.GetVal();
	
		return val;
	}	
	
	public static boolean LikeAdd(String uid)
	{
		return ApplicationData.GetUserProfile().Add("agenda", "like", uid, "0", "store", uid);
	}

	public static boolean LikeRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "like", uid);
	}
	
	public static boolean LikeExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("agenda", "like", uid);
	}

	public static boolean ScheduleSessionAdd(String uid)
	{
		return ApplicationData.GetUserProfile().Add("agenda", "schedule", uid, "0", "store", uid);
	}

	public static boolean ScheduleSessionRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "schedule", uid);
	}

	public static boolean ScheduleSessionExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", uid);
	}

	@Override
	public void AdDataUpdate(Context context) 
	{
		// Only the first ad response acts; later responses, or one after CreateAdView found the
		// image already local, are ignored.
		if (!adUpdated)
		{
			adUpdated = true;
			
			GetListViewAdapter().notifyDataSetChanged();	
			AdXml adXml = AdData.GetAdXml(context, adData);
			if (adXml != null)
			{
				int size = adXml.GetNumSubItems(0);

				// Queues a download for each ad image not yet in the image library, so any ad can
				// later be shown.
				for (int idx = 0; idx < size; idx++)
				{
					String img = adXml.GetElement(0, idx).GetSubElement("Img").GetAttribute("s");

					DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					if (item == null)
					{
						boolean added = imageLibrary.AddItem(img);
						if (added)
							imageLibrary.GetItem(img).Download();
					}
				}
			}
		}
	}
	
	@Override
	public void AdDataUpdateFailed()
	{
		
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdate(String url)
	{
		boolean bFound = false;
		
		for (int idx = 0; idx < speakerDataList.size(); idx++)
		{
			// Refreshes only when the finished image belongs to one of this session's speakers.
			if (url.equals(((SpeakerData)speakerDataList.get(idx)).GetImage()))
				bFound = true;
		}
		
		if (bFound)
			GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String url)
	{
		
	}

	@Override
	public void OnDefinesImageViewUpdate(String url)
	{
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesImageViewUpdateFailed(String url)
	{
		
	}		

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // icsManager is assigned only when the agenda record loads, so it may be null here.
        if (icsManager != null) icsManager.onCreate();
    }

	@Override
	public void onPause()
	{
		super.onPause();
		Context context = this.getBaseContext();
		DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		// Unregistering while paused stops DownloadLibraryUpdate callbacks until onResume
		// registers again.
		imageLibrary.UnRegister(this);
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
        Context context = this.getBaseContext();

        UserProfile up = ApplicationData.GetUserProfile();
        // Records that this session was viewed each time the activity comes to the front.
        up.AddWithSystem("agenda", "viewed", uid, "");

		DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		imageLibrary.Register(this);

        // Reloads the sub-session rows and counts before redrawing, so the list matches the
        // current agenda table.
        LoadSubSessionData();
		GetListViewAdapter().notifyDataSetChanged();

		if (ApplicationData.Get(context).EP_ENABLE_SESSION_FILTERING)
		{
			boolean selected = true;

			// The filter icon shows as on when either metaid1 or metaid2 has a selector value.
			if ((agendaTable.GetSelectorValue("metaid1").equals("")) && (agendaTable.GetSelectorValue("metaid2").equals("")))
				selected = false;
			
			if (selected == false)
			{
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filter_xml", "R1");				
			}
			else
			{
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filteron_xml", "R1");				
			}
		}
	}	
	
	@Override
	public void onStop()
	{
		super.onStop();
		Context context = this.getBaseContext();
		
		if (ApplicationData.Get(context).EP_ENABLE_SESSION_FILTERING)
		{
			boolean selected = true;
			
			// Same filter-icon update as in onResume, applied again when the activity stops.
			if ((agendaTable.GetSelectorValue("metaid1").equals("")) && (agendaTable.GetSelectorValue("metaid2").equals("")))
				selected = false;
			
			if (selected == false)
			{
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filter_xml", "R1");				
			}
			else
			{
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filteron_xml", "R1");				
			}
		}
	}		

	@Override
	public void DownloadLibraryUpdate(String url)
	{
		boolean bFound = false;
		
		// Speaker and exhibitor images both count; an unrelated download does not trigger a
		// redraw.
		for (int idx = 0; idx < speakerDataList.size(); idx++)
		{
			if (url.equals(((SpeakerData)speakerDataList.get(idx)).GetImage()))
				bFound = true;
		}
		
		for (int idx = 0; idx < orgDataList.size(); idx++)
		{
			if (url.equals(((OrgData)orgDataList.get(idx)).GetImage()))
				bFound = true;
		}		
		
		if (bFound)
			GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{

	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}

	@Override
	public void IcsManagerUpdated(boolean updated)
	{		
		// Redraws only when the schedule manager reports a change.
		if (updated)
			GetListViewAdapter().notifyDataSetChanged();
	}

}
