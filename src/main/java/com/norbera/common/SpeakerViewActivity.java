/*
 * Shows one speaker or member record as a single scrolling list whose rows are a speaker header,
 * handout buttons, a description, then optional sessions and media sections. BeforeActivityCreated
 * reads the intent extras, loads the record from the table named by the "table" extra, builds the
 * reusable views and fills the session and media lists and their row counts. SetHandler puts that
 * list under a caption header. The item builder and the click handler map list positions to those
 * rows with the same arithmetic. Likes, notes and a viewed entry are stored in the user profile
 * under the table name, and onResume refreshes the rows and the header's filter icon.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SpeakerViewActivity extends NorbeRaActivity
    implements	DefinesListViewHandler, 
    			DefinesHandoutViewHandler, 
    			NorbeRaLaunchFactoryHandler,
    			DefinesSpeakerViewHandler,
    			DefinesImageViewHandler
{
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	
	/**
	 * Sets how many blank records are preallocated in each list that the agenda and media tables
	 * are handed to fill.
	 */
	static final int MAX_NUM_SPEAKER_SESSIONS = 30;
	static final int MAX_NUM_SPEAKER_MEDIA = 30;
	
	AgendaTable agendaTable = null;
	SpeakerTable speakerTable = null;
	MediaTable mediaTable = null;
	
	SpeakerData speakerData = new SpeakerData();
	/**
	 * Row count of the sessions section including its banner row; it stays 0 when no sessions
	 * match, so the section disappears.
	 */
	int numSessions = 0;
	boolean foundXpub = false;
	boolean foundBuyMedia = false;
	
	ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	int requestCode;
	ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	int numMedia = 0;
	
	/**
	 * Record key and list position taken from the intent; speakerIndex matters only when the id
	 * extra is absent.
	 */
	String speakerId = "";
	int speakerIndex = 0;
	String url = "";
	String email = "";
	/**
	 * Table the record comes from; it also scopes likes, notes and the viewed entry in the user
	 * profile and picks the header caption, defaulting to speakers.
	 */
	String table = "speakers";

    protected DefinesListView definesListView = null;
    private BaseAdapter listViewAdapter = null;
    
    DefinesAdView adView = null;
    DefinesTitleView titleView = null;
    DefinesTimeLocCellView locationView = null;
    DefinesSpeakerView speakerView = null;
    DefinesHandoutView handoutView = null;
    DefinesDescriptionView descriptionView = null;
    
    /**
     * Runs before the views exist and sets numSessions and numMedia, which fix the row layout used
     * by NumDefinesListViewItems, the item builder and the click handler.
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = null;
		Context context = this.getBaseContext();
		
		sessionDataList = new ArrayList<TableData>();
    	
    	// A missing extras bundle throws here and is only logged, leaving the field defaults in
    	// place.
    	try {

			extras = getIntent().getExtras();
			speakerId = extras.getString("speakerId");
			speakerIndex = extras.getInt("speakerIndex");
			
			this.requestCode = extras.getInt("requestCode");
			if (extras.getString("table") != null)
				this.table = extras.getString("table");
			
    	} catch (Exception e) {
    		Log.e("SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

    	
    	
    	// The media lookup below is handed this list and returns a count, and media rows read
    	// entries 0 to count-1 from it.
    	for (int i = 0; i < MAX_NUM_SPEAKER_MEDIA; ++i) {

    		mediaDataList.add(new MediaData());	
    	}
    	
		mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
    	
    	// create speaker table and get speaker info from it
    	this.agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
    	speakerTable = (SpeakerTable)ApplicationData.GetTable(this, this.table);
    	// A speaker opened by list position (extra "speakerIndex") has no id extra.
    	if (speakerId == null)
    		speakerId = speakerTable.GetSpeakerList(new ArrayList<String>()).get(speakerIndex);
    	speakerTable.GetTableData(speakerId, speakerData);
    	
    	url = speakerData.GetURL();
    	email = speakerData.GetEmail();
    	
    	String title = speakerData.GetTitle();
    	String org = speakerData.GetOrg();
    	String img = speakerData.GetImage();
    	String f_name = speakerData.GetFirstName();
    	String l_name = speakerData.GetLastName();
    	
    	// Built once here and reused by row 0 on every list redraw.
    	speakerView = new DefinesSpeakerView(context, this);
    	speakerView.SetStoreImages(this, true);
    	speakerView.SetIconImage(img);
    	speakerView.SetParameters(f_name, l_name, title, org, false, false, false);
    	
    	descriptionView = new DefinesDescriptionView(context);
    	descriptionView.SetDescription(speakerData.GetDescription());
   	
    	AgendaTable atable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
    	
    	// build session list for speaker
    	for (int i = 0; i < MAX_NUM_SPEAKER_SESSIONS; i++) {
    		sessionDataList.add(new AgendaData());
    	}
    	// The returned match count sets the section size; with 2 matching sessions numSessions
    	// becomes 3 once the banner row is added.
    	numSessions = atable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);
    	if (numSessions > 0) {
    		
    		// one extra row for the section banner
    		numSessions++;
    	}
    	
        // Media ids come from the speaker record as one string that the media table resolves into
        // mediaDataList.
        String media_ids = speakerData.GetMedia();
        
        MediaTable media_table = (MediaTable)ApplicationData.GetTable(this, "media");
        
        numMedia = media_table.GetListFromIds(media_ids, mediaDataList, false);
        // As with sessions, a non-empty media section gains a banner row; with 0 items numMedia
        // stays 0 and no banner appears.
        if (numMedia > 0) {
        	
        	numMedia++;
        }

    	atable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, "personid", speakerData.GetId(), sessionDataList);

    	return true;
	}
	
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	public void CallDidYouKnow(Context context, int id)
	{
	}
    
	protected boolean HasHandler()
	{
		return true;
	}
	
	/**
	 * Wraps the list view supplied by the base class in a vertical layout with a caption header
	 * above it, and keeps the header in resultsHeaderView so onResume can swap its filter icon.
	 */
	protected DefinesView SetHandler(DefinesView view)
	{
		Context context = this.getBaseContext();

		((DefinesListView)view).SetHandler(this);
		definesListView = (DefinesListView)view;
    	
		DefinesLinearView layout = new DefinesLinearView(context, false);
		layout.SetWidthWrap(false);
	
		this.resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		
 		// Captions come from app defines when enabled and from localized strings otherwise; any
 		// table other than speakers or members gets an empty caption.
 		if (ApplicationData.GetDefine(context, "EP_ENABLE_CAPTIONS").equals("true")) {

			if (this.table.equals("speakers"))
				this.resultsHeaderView.SetText(ApplicationData.GetDefine(context, "EP_CAPTION_SPEAKER"));
			else if (this.table.equals("members"))
				this.resultsHeaderView.SetText(ApplicationData.GetDefine(context, "EP_CAPTION_MEMBER"));
			else
				this.resultsHeaderView.SetText("");

		} else {

			if (this.table.equals("speakers"))
				resultsHeaderView.SetText(EPLocal.GetString(113));
			else if (this.table.equals("members"))
				resultsHeaderView.SetText(EPLocal.GetString(60));
			else
				resultsHeaderView.SetText("");
		}
		
		layout.AddDefinesView(resultsHeaderView, context);
		layout.AddDefinesView(definesListView, context);
		
		return layout;
	}

	/**
	 * Rows 0 to 2 are speaker, handout buttons and description, followed by the sessions section
	 * and then the media section, each led by a banner. With numSessions 3 and numMedia 2, index 5
	 * is session entry 1, index 6 is the media banner and index 7 is media entry 0.
	 */
	public View DefinesListViewItemView(View view, int index)
	{
	    View row_view = null;
	    Context context = this.getBaseContext();

        if (index == 0) {
            
    		row_view = speakerView.BuildView(context);
    		row_view = speakerView.BuildViewFromTags(context, row_view);
	 
        }
        else if (index == 1) {

			// Rebuilt on every call so the like and note button states follow the current user
			// profile.
			handoutView = new DefinesHandoutView(context, this);

			String noteval = this.NoteGet(this.speakerId);
			
			if (!ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS) {
			
				// The last argument is 1 when the profile already holds a like for this record and
				// 0 otherwise.
				if (this.LikeExists(speakerId))
					handoutView.AddLike(context, true, 1);
				else
					handoutView.AddLike(context, true, 0);
			}
			
			if (noteval.equals("")) {
				
				handoutView.AddNotes(context, true, 0);
			} else {
				
				handoutView.AddNotes(context, true, 1);
			}
			
			// A missing URL or email still adds the button with its flag false, unless the app
			// hides unavailable handouts entirely.
			if (!this.url.equals(""))
				handoutView.AddUrl(context, true, 0);
			else if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
				handoutView.AddUrl(context, false, 0);
			
			if (!this.email.equals(""))
				handoutView.AddEmail(context, true);
			else if (!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
				handoutView.AddEmail(context, false);
			
			
			row_view = handoutView.BuildView(context);

		} else if (index == 2) {

			row_view = descriptionView.BuildView(context);
		
		} else if ((index >= 3) && (index < 3 + numSessions)) {

    		// Rebases to the section, where 0 is the banner, so session entries are read at index
    		// - 1.
    		index -= 3;
        	
			// the speaker's session list
			if (index == 0) {

				row_view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
				
			} else {
			
				AgendaData data = (AgendaData)sessionDataList.get(index - 1);
				row_view = NorbeRaViewFactory.CreateSessionCellView(this, data);
			}

		} else if ((index >= 3 + numSessions) && (index < 3 + numSessions + numMedia)) {

			index -= 3 + numSessions;
			
			if (index == 0) {

				row_view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", EPLocal.GetString(59));
				
			} else {
				
				row_view = NorbeRaViewFactory.CreateMediaCell(this, (MediaData)mediaDataList.get(index - 1), true, this);
			}
		}
        
        // Stays null for any index past the media section.
        return row_view;
	}

	/**
	 * Uses the same position layout as DefinesListViewItemView, and taps on the fixed rows and
	 * banners do nothing.
	 */
	public void DefinesListViewOnItemClick(View row_view, int position)
	{
        if ((position >= 3) && (position < (3 + numSessions))) {

    		position -= 3;
        	
			// the speaker's session list
			if (position != 0) {
			
				AgendaData session = (AgendaData)sessionDataList.get(position - 1);
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, session.GetId(), this);
			}

		} else if ((position >= 3 + numSessions) && (position < 3 + numSessions + numMedia)) {

			position -= (3 + numSessions);

			if (position != 0) {
				
				MediaData mdata = (MediaData)mediaDataList.get(position - 1);
				
		        // The speaker id is set as a launch code only around this media launch and cleared
		        // right after it, so it does not carry over to later launches.
		        NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", speakerId);
				NorbeRaLaunchFactory.LaunchMediaItem(this, mdata, this);
		        NorbeRaLaunchFactory.ClearLaunchHashCodes();
			}
		}
	}

	public BaseAdapter GetListViewAdapter()
	{
		// Created on first use and reused by every refresh call in this class.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		
		return listViewAdapter;
	}

	public int NumDefinesListViewItems() 
	{
		// Three fixed rows plus both sections, for example 3 + 3 + 0 = 6 rows for a speaker with
		// two sessions and no media.
		int numListViewItems = 3 + numSessions + numMedia;
		
		return numListViewItems;
	}
    
    /**
     * Only the like type can return nonzero flags; every other type returns 0.
     */
    public int OnHandoutButtonClick(String type, int id, int flags)
	{
		Context context = this.getBaseContext();
		
		if (type.equals("notes")) {

			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, this.table, "note", this.speakerId, this);
		
		} else if (type.equals("url")) {
	
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, this.url, this);
		
		} else if (type.equals("email")) {

			// With rerouting on, mail goes to the global address and passes the speaker's full
			// name, left empty if either name part is empty; otherwise mail goes to the speaker's
			// own address.
			String reroute_global_email = ApplicationData.GetDefine(context, "REROUTE_GLOBAL_EMAILS_ENABLED");
			
    		if (reroute_global_email.equals("true")) {
    			
				String f_name = speakerData.GetFirstName();
				String l_name = speakerData.GetLastName();
    			
    			if (f_name.equals("") || (l_name.equals(""))) {
    				
    				if (ApplicationData.EP_DEBUG)
    					Log.i("SpeakerViewActivity", "Either the speaker first or the last name is not defined");
        			
        			NorbeRaLaunchFactory.LaunchEmailActivity(this, context, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"), "", "");

    			} else {
    			
    				String name = f_name + " " + l_name;
    				
        			NorbeRaLaunchFactory.LaunchEmailActivity(this, context, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"), name, "");
    			}
    			
				
			} else {

					NorbeRaLaunchFactory.LaunchEmailActivity(this, context, this.email, "", "");
			}
			
			
		} else if (type.equals("like")) {
			
			return OnHandoutButtonClickLike(id, flags);
		}
		
		return 0;
	}
	
    /**
     * id 0 adds a like and returns flags 1, and any other id removes it and returns 0; the like or
     * unlike operation launches only when the profile call returns true.
     */
    public int OnHandoutButtonClickLike(int id, int flags)
    {
		int new_flags = 0;
    	
    	if (id == 0) {
    		
    		if (LikeAdd(this.speakerId))
    	        NorbeRaLaunchFactory.LaunchLikeOperation(this, this.getBaseContext(), this.speakerId, this);
    		
    		new_flags = 1;
    	
    	} else {
    		
    		if (LikeRemove(this.speakerId))
    	        NorbeRaLaunchFactory.LaunchUnLikeOperation(this, this.getBaseContext(), this.speakerId, this);
			
			new_flags = 0;
		}
		
		return new_flags;  // return the flags for the button
    }
	
    /**
     * Each resume records a viewed entry and redraws the rows, so states changed in activities
     * launched from here, such as notes, show up.
     */
    public void onResume() {
    
    	super.onResume();
    	
		Context context = this.getBaseContext();
		UserProfile up = ApplicationData.GetUserProfile();
		up.AddWithSystem(table, "viewed", speakerId, "");

		GetListViewAdapter().notifyDataSetChanged();

		if ((table.equals("speakers") && ApplicationData.Get(context).EP_ENABLE_SPEAKERS_FILTERING) ||
				(table.equals("members") && ApplicationData.Get(context).EP_ENABLE_MEMBERS_FILTERING)) {
			
			// The icon shows filtering on when either selector has a value; the null checks cover
			// a header that SetHandler has not built yet.
			String m1 = speakerTable.GetSelectorValue("metaid1");
			String m2 = speakerTable.GetSelectorValue("metaid2");
	
			if (!m1.equals("") || !m2.equals("")) {
				
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filteron_xml", "R1");
				
			} else {
				
				if (resultsHeaderView != null)
					resultsHeaderView.SetImg(context, "menuab_filter_xml", "R1");
			}
		}
    }
	
	/**
	 * Entries are keyed by table name, so speakers and members keep separate notes and likes for
	 * the same id.
	 */
	public boolean NoteAdd(String id)
	{
		return ApplicationData.GetUserProfile().Add(this.table, "note", id, "0", "store", id);
	}
	
	public boolean NoteRemove(String id)
	{
		return ApplicationData.GetUserProfile().Remove(this.table, "note", id);
	}
	
	/**
	 * Returns an empty string when no note exists, which the handout row treats as having no note.
	 */
	public String NoteGet(String id)
	{
		String val = "";
		
		UserProfileItem upi = ApplicationData.GetUserProfile().GetItem(this.table, "note", id);
		if (upi != null)
			val = upi.GetVal();
		
		return val;
	}
	
    public boolean LikeAdd(String id)
    {
		return ApplicationData.GetUserProfile().Add(this.table, "like", id, "0", "store", id);
	}
	
	public boolean LikeRemove(String id)
	{
		return ApplicationData.GetUserProfile().Remove(this.table, "like", id);
	}
	
	public boolean LikeExists(String id)
	{
		return ApplicationData.GetUserProfile().ItemExists(this.table, "like", id);
	}

	/**
	 * Redrawing the whole list lets row 0 pick up a newly loaded image.
	 */
	public void OnDefinesSpeakerViewUpdate(String id) 
	{
		// XXX could be made more granular to update only speakerView
		GetListViewAdapter().notifyDataSetChanged();
	}

	public void OnDefinesSpeakerViewUpdateFailed(String id) 
	{	
	}

	public void OnDefinesImageViewUpdate(String url) {

		GetListViewAdapter().notifyDataSetChanged();
	}

	public void OnDefinesImageViewUpdateFailed(String url) {
	}
}
