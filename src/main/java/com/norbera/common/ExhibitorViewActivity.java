/*
 * Shows one exhibitor as a scrolling list. BeforeActivityCreated finds the exhibitor by UID, or by
 * title when only a name is passed, then loads its sessions and media and builds the title and
 * description views. The list has three fixed rows (title, handout buttons, description), then
 * optional Locations, Media and Sessions sections, each counted with one extra banner row.
 * NumDefinesListViewItems, DefinesListViewItemView and DefinesListViewOnItemClick must all derive
 * the same offsets from numLocations, numMediaData and numSessions. Handout buttons open the
 * notes, web, email and map screens or toggle a like, and the static note and like helpers keep
 * that state in the shared user profile.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ExhibitorViewActivity extends NorbeRaActivity implements DefinesListViewHandler, ImageReceivedCallback, DefinesHandoutViewHandler, NorbeRaLaunchFactoryHandler {

	String uid = "";
	String name = "";
	int exhibitorIndex = -1;	
	/**
	 * Row counts for each list section. A nonzero count already includes that section's banner
	 * row.
	 */
	int numMediaData = 0;
	int numLocations = 0;
	int numSessions = 0;
	ExhibitorData exhibitorData = null;
	ArrayList<NorbeRaElement> mediaList = new ArrayList<NorbeRaElement>();
	ArrayList<TableData> sessionDataList = new ArrayList<TableData>();	
	ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	ArrayList<String> locationList = new ArrayList<String>();
	/**
	 * Number of empty data objects pre-created in exhibitorDataList and mediaDataList. The session
	 * lookup is also capped at MAX_NUM_ORG_SESSIONS rows.
	 */
	static final int MAX_NUM_ORG_MEDIA = 30;
	static final int MAX_NUM_ORG_SESSIONS = 30;
		
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;	
		
	/**
	 * Location passed to the map screen by the map handout button. It is set to the first location
	 * when the handout row is built.
	 */
	String loc = "";
	String mapName = "";
	String url = "";
	String email = "";
	
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	DefinesAdView adView = null;

	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesSpeakerView speakerView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;

	protected ArrayList<TableData> exhibitorDataList = new ArrayList<TableData>();
	
	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		Context context = getBaseContext();
    	ExhibitorsTable exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this, "exhibitors");

    	// The table lookups fill these lists in place, so each list is pre-sized with empty data
    	// objects before any lookup runs.
    	for (int i = 0; i < MAX_NUM_ORG_MEDIA; i++) {
    		exhibitorDataList.add(new ExhibitorData());
    	}

    	for (int i = 0; i < MAX_NUM_ORG_MEDIA; i++) {
    		mediaDataList.add(new MediaData());
    	}

		// getString returns null for an absent key, which is why uid and name are null-checked
		// below. A missing Bundle throws, and the exception is only logged, so the empty defaults
		// stay.
		try {
			Bundle extras = getIntent().getExtras();
			uid = extras.getString("exhibitorUID");
			name = extras.getString("exhibitorName");
			exhibitorIndex = extras.getInt("exhibitorIndex");
		} catch (Exception e) {
			Log.e("SessinoViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		exhibitorData = new ExhibitorData();
		// A UID lookup takes precedence. The title search runs only when no UID came with the
		// intent.
		if (uid != null && !uid.equals("")) {
			if (!exhibitorsTable.GetTableData(uid, exhibitorData)) {
				Log.e("ExhibitorViewActivity", "Unable to get exhibitor data w/ UID: " + uid);
			}
		} else if (name != null && !name.equals("")) {
			exhibitorsTable.GetTableData(uid, exhibitorData);
			if (ApplicationData.EP_DEBUG) {
				Log.i("ExhibitorViewActivity","Looking up exhibitor: " + name);
			}
			// Searches the title column for the passed name, ordered by name. The first row's ID
			// becomes uid, so the session lookup and the profile entries use it.
			String srchArry[] = {"title"};
			String valArry[] = {name};
			exhibitorsTable.GetTableSearch(srchArry, valArry, "name", exhibitorDataList); 
			if (exhibitorDataList.size()>0) {
				exhibitorData = (ExhibitorData)exhibitorDataList.get(0);
				uid = exhibitorData.GetId();
			}
		}

		url = exhibitorData.GetURL();
		email = exhibitorData.GetEmail();
		// A single location appears only as the title's subtitle and gets no section. With n>1
		// locations the section has a banner plus n rows, so 3 locations give 4 rows.
		numLocations = exhibitorData.GetNumLoc() > 1 ? exhibitorData.GetNumLoc() + 1 : 0;
		
		{
			titleView = new DefinesStandardMediaView(this);
			titleView.SetStoreImages(this, false);
			titleView.SetDefaultIconImage(context,"default_expo");
			titleView.SetIconImage(exhibitorData.GetImg());
			
			// parseColor yields an ARGB int, and 0xFFFFFFFF is opaque white. Any other app
			// background puts the rounded-corner image behind the title.
			if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) != 0xFFFFFFFF) {
				titleView.SetBgImg("default_roundedcornerbg");
			}
			titleView.SetBackgroundBack();

			titleView.SetTitle(exhibitorData.GetTitle());
			titleView.SetSubTitle(exhibitorData.GetLoc());
			
			descriptionView = new DefinesDescriptionView(context);
			descriptionView.SetDescription(exhibitorData.GetDesc());
		}
		
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
  		
    	for (int i = 0; i < MAX_NUM_ORG_SESSIONS; i++) {
    		sessionDataList.add(new AgendaData());
    	}
    	
    	// Fills sessionDataList with sessions whose orgid matches this exhibitor, up to
    	// MAX_NUM_ORG_SESSIONS, and returns how many were found.
    	numSessions = agendaTable.GetItemFromId(0, MAX_NUM_ORG_SESSIONS, "orgid", uid, sessionDataList);
    	if (numSessions > 0) {
    		numSessions++; // add one for section title
    	}

    	String mediaIds = exhibitorData.GetMedia();
    	MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
    	
    	
    	// Resolves the exhibitor's media ID string into MediaData objects in mediaDataList and
    	// returns the count.
    	numMediaData = mediaTable.GetListFromIds(mediaIds, mediaDataList, false);
    	if (numMediaData > 0) {
    		numMediaData++; // add one for section title
    	}
    	
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
	}

	@Override
	public void onResume() {
		
		super.onResume();

		Context context = getBaseContext();
		
        UserProfile up = ApplicationData.GetUserProfile();
        // Records in the user profile that this exhibitor was viewed, each time the screen
        // resumes.
        up.AddWithSystem("exhibitors", "viewed", uid, "");
		
		// A note may have changed in the notes screen, so the notes button is reset here: index 0
		// means no note and 1 means a note is stored.
		if (handoutView != null) {
			DefinesHandoutButton button = handoutView.GetButton(context, "notes");
			if (button != null) {
				if (NoteGet(uid).equals("")) {
					button.SetIndex(0);
				} else {
					button.SetIndex(1);
				}
			}			
		}
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		
		Context context = getBaseContext();
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);
		
		definesListView = (DefinesListView)definesView;
		((DefinesListView)definesView).SetHandler(this);
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		String headerTitle = ApplicationData.Get(context).GetLayoutTitle(context, "Expo");
		// An empty layout title, or the plain "Exhibitors" default, falls back to localized string
		// 45.
		if (headerTitle.length() == 0 || headerTitle.equals("Exhibitors")) {
			headerTitle = EPLocal.GetString(45);
		}
		resultsHeaderView.SetText(headerTitle);
		verLayout.AddDefinesView(resultsHeaderView, context);
	
		verLayout.AddDefinesView(definesListView, context);
		return verLayout;
	}

	@Override
	public void onImageReceived(ImageDisplayer imageDisplayer) {
		// The image callback hands over a runnable, and running it on the UI thread lets it update
		// views.
		runOnUiThread(imageDisplayer);
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		
		// The adapter is created on first request and reused for the life of the activity.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		// For example, 3 locations (4 rows), 2 media (3 rows) and 1 session (2 rows) give 3+3+4+2
		// = 12 rows.
		return (3 + numMediaData + numLocations + numSessions); // 3 is for title, handouts and description
	}

	@Override
	public View DefinesListViewItemView(View convertView, int pos) {

		Context context = getBaseContext();
		
		View cellView = null;
		
		int linePos = pos;

		// Rows map by position. With the counts from the example above, rows 3 to 6 are Locations,
		// 7 to 9 are Media and 10 to 11 are Sessions, and the first row of each section is its
		// banner.
		if (linePos == 0) {
			cellView = titleView.BuildView(this);
 
		} else if (linePos == 1) {
			
 			// The handout view is recreated every time this row is rebuilt. Replacing the field
 			// lets onResume update the current instance.
 			handoutView = new DefinesHandoutView(context, this);
 			// Recomputes numLocations with the same rule as BeforeActivityCreated and keeps the
 			// first location in loc for the map button.
 			numLocations =  exhibitorData.GetNumLoc();
 			
 			if (numLocations > 0) {
 				if (numLocations > 1) {
 					numLocations++;
 				} else {
 					numLocations = 0;
 				}
				loc = exhibitorData.GetLoc(0);
     			String mapName = ApplicationData.GetMapsXml(context).FindMapNameForLocation(exhibitorData.GetLoc(0));
    			// The map button is enabled only when a map is known for the first location.
    			// Otherwise it is shown disabled, unless unavailable handouts are configured to be
    			// hidden.
    			if (!mapName.equals(""))
    			{
      	 			handoutView.AddMap(context, true);
    			} else if (ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE == false) {
      	 			handoutView.AddMap(context, false);
      	 		}	 				
 			} else if (ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE == false) {
  	 			handoutView.AddMap(context, false);
  	 		}
 			
			if (ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS == false) {
				if (LikeExists(uid)) {
					handoutView.AddLike(context, true, 1);
				} else {
					handoutView.AddLike(context, true, 0);
				}
 			}
			
			// The notes button starts at index 1 when a note is already stored for this exhibitor.
			if (NoteGet(uid).equals("")) {
				handoutView.AddNotes(context, true, 0);
			} else {
				handoutView.AddNotes(context, true, 1);
			}
			
			if (!email.equals("")) {
				handoutView.AddEmail(context, true);
			} else if (ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE == false) {
				handoutView.AddEmail(context, false);
	 		}
			
			// Only URLs that start with http enable the web button.
			if (url != null && !url.equals("") && url.startsWith("http")) {
				handoutView.AddUrl(context, true, 0);
			} else if (ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE == false) {
				handoutView.AddUrl(context, false, 0);
			}
			
	  		cellView = handoutView.BuildView(this);
	  		
		} else if (linePos == 2) {
			cellView = descriptionView.BuildView(this);

		} else if (linePos >= 3 && linePos < (3 + numLocations)) { // Locations
			
			int pos2 = linePos - 3;
			
			// pos2 0 is the banner, and pos2 k shows location k-1; for example, row 5 gives pos2 2
			// and shows location 1.
			if (pos2 == 0) {
				cellView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_map", "Locations");
			} else {
				String bgImg = "tab_maps_sta_b";
				cellView = NorbeRaViewFactory.CreateIconTitleCellView(context, bgImg, exhibitorData.GetLoc(pos2-1));
			}
		} else if (linePos >= 3 + numLocations && linePos < (3 + numLocations + numMediaData)) { // Media
			int pos2 = linePos - (3 + numLocations);
			if (pos2 == 0) {
				cellView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", EPLocal.GetString(59));
			} else {
				// pos2-1 indexes the slots that GetListFromIds filled.
				MediaData mediaData = (MediaData)mediaDataList.get(pos2-1);
				cellView = NorbeRaViewFactory.CreateMediaCell(this, mediaData, false);
			}
		} else if (linePos >= 3 + numLocations + numMediaData) { // Sessions
			int pos2 = linePos - (3 + numLocations + numMediaData);
			if (pos2 == 0) {
				cellView = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
			} else {
			    AgendaData agendaData = (AgendaData)sessionDataList.get(pos2 - 1);
				cellView = NorbeRaViewFactory.CreateSessionCellView(this, agendaData);
			}
		}
		return cellView;
	}

	@Override
	public void DefinesListViewOnItemClick(View caller, int pos) {
		
		int linePos = pos;
		
		// Uses the same offsets as DefinesListViewItemView. Taps on banner rows (pos2 0) and on
		// the three fixed rows launch nothing.
		if (linePos >= 3 && linePos < (3 + numLocations)) { // Locations
			
			int pos2 = linePos - 3;
			
			if (pos2 != 0) {
				NorbeRaLaunchFactory.LaunchMapActivity(this, this, exhibitorData.GetLoc(pos2-1), this);
			}
		} else if (linePos >= 3 + numLocations && linePos < (3 + numLocations + numMediaData)) { // Media
			int pos2 = linePos - (3 + numLocations);
			if (pos2 != 0) {
				// The exhibitor ID is set as a launch code only around the media launch and is
				// cleared right after it.
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", uid);
				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData)mediaDataList.get(pos2 - 1), this);
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		} else if (linePos >= 3 + numLocations + numMediaData) { // Sessions
			int pos2 = linePos - (3 + numLocations + numMediaData);
			if (pos2 !=0) {
				AgendaData agendaData = (AgendaData)sessionDataList.get(pos2 - 1);
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, agendaData.GetId(), this);
			}
		}
	}
	
	/**
	 * Notes
	 */
	public static boolean NoteAdd(String exhibitorId) {
		
		// Stores a note entry under the exhibitors/note keys of the user profile, keyed by the
		// exhibitor ID.
		UserProfile up = ApplicationData.GetUserProfile();

		// Use the exhibitor ID as the index to the key. 
		return up.Add("exhibitors", "note", exhibitorId, "0", "store", exhibitorId);
	}
	
	/**
	 * Notes
	 */
	public static boolean NoteRemove(String exhibitorId) {
		
		UserProfile up = ApplicationData.GetUserProfile();

		return up.Remove("exhibitors", "note", exhibitorId);
	}
	
	/**
	 * Notes
	 */
	static public String NoteGet(String exhibitorId) {
		
		UserProfile up = ApplicationData.GetUserProfile();

		// Returns the stored value, or an empty string when no entry exists. Callers treat the
		// empty string as meaning there is no note.
		UserProfileItem upi = up.GetItem("exhibitors", "note", exhibitorId);
		if (upi != null) {
			return upi.GetVal();
		} else {
			return "";
		}
	}
	
	/**
	 * Likes
	 */
	public static boolean LikeAdd(String exhibitorId) {
		
		// Stores a like entry under the exhibitors/like keys, keyed by the exhibitor ID, and
		// returns whether the profile accepted it.
		UserProfile up = ApplicationData.GetUserProfile();

		// Use the exhibitor ID as the index to the key. 
		return up.Add("exhibitors", "like", exhibitorId, "0", "store", exhibitorId);
	}
	
	/**
	 * Likes
	 */
	public static boolean LikeRemove(String exhibitorId) {
		
		UserProfile up = ApplicationData.GetUserProfile();

		return up.Remove("exhibitors", "like", exhibitorId);
	}
	
	/**
	 * Likes
	 */
	public static boolean LikeExists(String exhibitorId) {
		
		// The handout row uses this to choose the like button's starting index.
		UserProfile up = ApplicationData.GetUserProfile();
		return up.ItemExists("exhibitors", "like", exhibitorId);
	}

	@Override
	public int OnHandoutButtonClick(String name, int index, int itemIndex) {

		Context context = getBaseContext();

		if (name.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, "exhibitors", "note", uid, this);
		} else if (name.equals("url")) {
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, url, this);
		} else if (name.equals("email")) {
			NorbeRaLaunchFactory.LaunchEmailActivity(this, context, email, "", "");
		} else if (name.equals("like")) {
			// Index 0 means not yet liked. The like is stored, the like operation launches only if
			// storing succeeded, and 1 is returned, matching the index AddLike uses for a liked
			// exhibitor. Unliking falls through and returns 0.
			if (index == 0) {
				if (LikeAdd(uid)) {
					NorbeRaLaunchFactory.LaunchLikeOperation(this, context, uid, this);
				}
				return 1;
			} else {
				if (LikeRemove(uid)) {
					NorbeRaLaunchFactory.LaunchUnLikeOperation(this, context, uid, this);
				}
			}
		} else if (name.equals("map")) {
			if (ApplicationData.EP_DEBUG) {
				Log.i("ExhibitorViewActivity", "LaunchMapActivity: " + loc);
			}
			// Opens the map for the first location, which was saved in loc when the handout row
			// was built.
			NorbeRaLaunchFactory.LaunchMapActivity(this, context, loc, this);
		}
		return 0;
	}
}
