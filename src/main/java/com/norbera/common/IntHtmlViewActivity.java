/*
 * Shows one media item from a table as a scrolling list: an optional category banner, a handout
 * row with share, like and notes buttons, an optional "Read Full Article" row, and the item's HTML
 * description in a WebView with optional previous/next buttons over it. BeforeActivityCreated
 * reads the intent extras and fills mediaData. The row layout depends on bDisplayCategory and
 * bReadFullArticle, which NumDefinesListViewItems recomputes on each call. The item and click
 * handlers shift positions by those flags. Left/right clicks cycle uid through idList, reload
 * mediaData in place, mark the item viewed and refresh the adapter. Likes and notes live in the
 * user profile, keyed by table and uid.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class IntHtmlViewActivity extends NorbeRaActivity
	implements DefinesListViewHandler, DefinesHandoutViewHandler, NorbeRaLaunchFactoryHandler, DefinesRightLeftButtonHandler {

	// internal variables
	//
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	private DefinesListView definesListView = null;
	/**
	 * Created lazily by GetListViewAdapter, so every refresh goes through the same adapter
	 * instance.
	 */
	private BaseAdapter listViewAdapter = null;
	private DefinesCategoryBannerView categoryBannerView = null;
    private View rightLeftButtonView = null;
	RelativeLayout relLayout = null;
	
	// data member variables
	//
	private String table = "mediaext";
	MediaTable mediaTable = null;
	/**
	 * Holds the item on screen; GetTableData refills this same object whenever uid changes.
	 */
	MediaData mediaData = new MediaData();
    int numSessions = 0;
    boolean foundXpub = false; // currently not used in this activity
    boolean foundBuyMedia = false; // currently not used in this activity

    // session list
    ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
    ArrayList<TableData> mediaDataList = new ArrayList<TableData>();

	private boolean bDownloaded = false;
	private boolean bAuth = false;
	
	// data specific members
    private boolean bPost = false;
	/**
	 * Id of the item on screen; the left/right handlers replace it with a neighbour from idList.
	 */
	private String uid = "";
	String url = "";

	// title
	//
	String title = "";

    // these are used to show prev/next listitems when reading (right/left button pressed)
    private ArrayList<String> idList = null;
    /**
     * Parallel to idList: entry i is true once idList[i] has been viewed.
     */
    private ArrayList<Boolean> idViewedList = new ArrayList<Boolean>();
    
    // category specific members
    private boolean bDisplayCategory = false;
    private boolean bReadFullArticle = false;
    private String categoryName = "";
    /**
     * Default banner colour; NumDefinesListViewItems clears it and sets it again on each call.
     */
    private String categoryColor = "#" + ApplicationData.GetDefine( this, "BANNER_COLOR");
    
   	// list top items
    //
    DefinesAdView adView = null;
    DefinesTitleView titleView = null;
    DefinesTimeLocCellView locationView = null;
    DefinesSpeakerView speakerView = null;
    DefinesHandoutView handoutView = null;
    DefinesDescriptionView descriptionView = null;
    
	@Override  
	/**
	 * Read the intent extras and load the media item  
	 */
	protected boolean BeforeActivityCreated(Bundle icicle) {
    	// Any exception here, such as missing extras, is only logged, and the fields keep their
    	// defaults.
    	try {
            Bundle bundle = getIntent().getExtras();
            uid = bundle.getString("uid");
            if (bundle.getString("table") != null)
            	table = bundle.getString("table");
            idList = bundle.getStringArrayList("idList");
            bPost = bundle.getBoolean( "bPost");
            title = bundle.getString("title");
    	} catch (Exception e) {
    		Log.e( "SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
    	}
   	
    	// fill the media data list with empty entries
    	for (int i = 0; i < 30; i++)
        	mediaDataList.add(new MediaData());
        
        // Builds the viewed flags from the user profile, with the item being opened always marked
        // true.
        if (idList!= null && idList.size() > 0) {
        	UserProfile up = ApplicationData.GetUserProfile();
    		for (int i = 0; i < idList.size(); i++) {
    			if (idList.get(i).equals( uid))
    				idViewedList.add( i, true); // always enable the current item
    			else
    				idViewedList.add( i, up.ItemExists( table, "viewed", idList.get(i)));
    		}
    	}

    	// The table object is cast to MediaTable, and the current uid's row is copied into
    	// mediaData.
    	mediaTable = (MediaTable)ApplicationData.GetTable( this, table);
    	mediaTable.GetTableData( uid, mediaData);
    	
		return true;
	}
	
	@Override  
	/**
	 * Build the activity layout after views have been created  
	 */
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	
    @Override
    public void CallDidYouKnow( Context context, int id) {
    	return;
    }

	@Override    
	/**
	 * This activity builds its own view  
	 */
	protected boolean HasHandler() {
		return true;
	}
		
	@Override    
	/**
	 * Build View 
	 */
	protected DefinesView SetHandler( DefinesView view) {
		Context ctx = getBaseContext();
		
		DefinesLinearView linearView = new DefinesLinearView( ctx, false);
		resultsHeaderView = new DefinesTitleButtonHeaderView( this, this, IsRoot());
		resultsHeaderView.SetText( title);
		linearView.AddDefinesView( resultsHeaderView, ctx);
					
        // The list calls back into this activity for its row count, row views and clicks.
        definesListView = new DefinesListView( this);
        definesListView.SetHandler( this);
		linearView.AddDefinesView( definesListView, ctx);
			
		return linearView;
	}

    /**
     * Maps a list position to a row. With a banner and a URL there are four rows: for example,
     * position 3 drops to 2 after the banner check and to 1 after the full-article check, which
     * yields the web view.
     */
    @Override
    public View DefinesListViewItemView(View v, int position ) {
		Context ctx = getBaseContext();
		
		// note that the categoryBannerView must be viewed as the 0 item
    	if (bDisplayCategory) {
       		if (position == 0) {
       			categoryBannerView = new DefinesCategoryBannerView( this, categoryName, categoryColor, "#FFFFFF");
       			return categoryBannerView.BuildView( this);
      		} else {
    			position--; 
    		}
    	}
       	if (position == 0) {
           	// handout
   			handoutView = new DefinesHandoutView( ctx, this);
   			// An empty note string means no note, so the notes button is added in state 0 instead
   			// of 1.
   			String val = NoteGet( uid);
   			if (ApplicationData.GetDefine( ctx, "SHARE_HANDOUT_OPTION_ENABLED").equals( "true"))
   				handoutView.AddShare( ctx, true, position);
   			// The like button is added only when likes are not hidden globally, with state 1 when
   			// this uid is already liked.
   			if (!ApplicationData.Get( ctx ).EP_HIDE_ALL_LIKE_HANDOUTS) {
   				if (LikeExists( uid))
   					handoutView.AddLike( ctx, true, 1);
   			    else
   			    	handoutView.AddLike( ctx, true, 0);
   			}
   		    if (val.equals(""))
   				handoutView.AddNotes( ctx, true, 0);
   		    else
   				handoutView.AddNotes( ctx, true, 1);   		    	
   		    	
   		    return handoutView.BuildView( ctx);
       	} else {
       		if (bReadFullArticle) {
       			if (position == 1) {
           			// Download and authorisation state are recomputed each time this row is built,
           			// so they reflect the library at draw time.
           			bDownloaded = false;
           			DownloadLibraryItem item = ApplicationData.Get(this).GetDownloadLibrary(this).GetItem( mediaData.GetURL());
           			if (item != null && item.GetLocal())
           				bDownloaded = true;
       		    	bAuth = false;
       		    	String strStop = mediaData.GetStop();
       				String date = EPUtility.GetCurrentDate2( this);
       				// bAuth is set only when a stop date exists and CompareDate2 of today against
       				// it is zero or negative; an empty stop date leaves it false.
       				if (strStop.length() > 0 && EPUtility.CompareDate2( date, strStop) <= 0)
       					bAuth = true;        		    	
       				return NorbeRaViewFactory.CreateMediaIntHtmlItemView2( ctx, mediaData.GetType(), "Read Full Article", "", "icon_paper", bAuth, bDownloaded);
       			} else
       				position--;
       		}
       		if ( position == 1) {
           		RelativeLayout relLayout = new RelativeLayout( ctx); // holds the web view and the right/left buttons
           		
    			WebView webView = new WebView( this);
    		    // The description is loaded as an HTML string with no base URL.
    		    webView.loadDataWithBaseURL(null, mediaData.GetDesc(), "text/html", "utf-8", null);
    		    webView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    		    
    		    relLayout.addView( webView);
    		    // The previous/next buttons are overlaid only when a list of ids came with the
    		    // intent.
    		    if (idList != null && idList.size() > 0) {
    		    	DefinesRightLeftButtonView rightLeftButtonViewImage = new DefinesRightLeftButtonView( ctx, this);
    		    	rightLeftButtonViewImage.SetButtonTopPadding( 110);
    		    	rightLeftButtonViewImage.SetBackgroundColor( Color.TRANSPARENT);
    		    	rightLeftButtonView = rightLeftButtonViewImage.BuildView( ctx);
    		    	relLayout.addView( rightLeftButtonView);
    		    }
    		    return relLayout;
       		}
       	}
		// Positions past the known rows get no view.
		return null;
    }
    
    @Override
    public void DefinesListViewOnItemClick( View v, final int position) {
		Context context = this;

    	// note that 0 position is the handout view
    	int curPos = position;
    	
    	// note that the categoryBannerView must be viewed as the 0 item
    	if (bDisplayCategory)
    		curPos--;

    	// the "Read Full Article" item follows the handout view
      	if (bReadFullArticle && curPos == 1) {
       		// Opens the media when the device can show PDFs or the internal viewer define is
       		// "true"; otherwise sends the user to the marketplace entry for the recommended PDF
       		// app.
       		if (NorbeRaLaunchFactory.IsPdfCapable( context) ||
       			ApplicationData.GetDefine( context, "EP_INT_PDF_VIEWER_ANDROID").equals( "true")) {
       			String format = mediaData.GetType();
       			// The type "int/pdf" is passed to the launcher as plain "pdf"; other types pass
       			// unchanged.
       			if (format.equals( "int/pdf"))
       				format = "pdf";
       			NorbeRaLaunchFactory.LaunchMediaItem(this, format, mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId(), bPost, this);
       		} else {
   	   	    	NorbeRaLaunchFactory.LaunchMarketplace( this, ApplicationData.GetDefine( context, "EP_PDF_REC_NAME"), ApplicationData.GetDefine( context, "EP_PDF_REC_PACKAGE"));        					
       		}
       	}
    }
    
	public Activity GetThisActivity() {
    	return this;
    }

	@Override
	public BaseAdapter GetListViewAdapter() {
    	if (listViewAdapter == null) {
    		listViewAdapter = new CustomViewAdapter( this);
    	}
		return listViewAdapter;
	}
	
	/**
	 * Recomputes both layout flags from mediaData on each call, so the row mapping follows the
	 * item currently loaded.
	 */
	@Override
	public int NumDefinesListViewItems() {
		int numItems = 0;
		bDisplayCategory = false;
		categoryColor = "";
		
		ArrayList<String> metaid1List = new ArrayList<String>();
		CategoriesXml categoriesData = ApplicationData.GetCategoriesXml( this);
		int len = categoriesData.GetNumItems();
		if (len > 0) {
			// A banner appears only when the item has exactly one metaid1 category. The colour
			// comes from the last category whose name matches, and the default banner colour is
			// used when none match.
			if (mediaData.GetMetaId1( metaid1List) && metaid1List.size() == 1) {
				for (int i = 0; i < len; i++) {  		
		    		String category = metaid1List.get(0);
		    		if (category.equals(categoriesData.GetCategoryName( i))) {
		    			categoryColor = categoriesData.GetCategoryColor( i); // get color
		    		}		
				}		
	    		bDisplayCategory = true;
	    		categoryName = metaid1List.get(0);
	    		if (categoryColor.length() == 0)
	    			categoryColor = "#" + ApplicationData.GetDefine( this, "BANNER_COLOR");
			}
    	}
    	
    	// The full-article row exists only when the item has a URL.
    	if (mediaData.GetURL().equals(""))
    		bReadFullArticle = false;
    	else
    		bReadFullArticle = true;
    	
		// For example, an item with a URL and a single category gives 2 + 1 + 1 = 4 rows.
		numItems = 2; // handout and description

		if (bReadFullArticle)
			numItems++;
		
		if (bDisplayCategory)
			numItems++;
		return numItems;
	}

	@Override 
	/**
	 * Handout handler
	 */
	public int OnHandoutButtonClick(String btn, int id, int reference) {
    	Context context = getBaseContext();
		
		if (btn.equals( "notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity( this, context, table, "note", uid, this);
		} else if (btn.equals( "like")) {
			return OnHandoutButtonClickLike( id, reference);
		} else if (btn.equals( "share")) {
			String link = "";
			// Shares the item's URL, or, when there is none, a urn built from the item id.
			if (mediaData.GetURL().equals("")) {
			    link = "urn:norbera:all:";
			    link += "share:issue:";
			    link += mediaData.GetId();
			} else {
				link = mediaData.GetURL();
			}
			NorbeRaLaunchFactory.LaunchShareActivity( this, link);
		}
		
		return 0;
	}
	
	/**
	 * OnHandoutButtonClick Like handler
	 */
	public int OnHandoutButtonClickLike(int id, int reference) {
		int iRet = 0;
 		
		if (!LikeExists( uid)) {
       		LikeAdd( uid);
       		iRet = 1;
    	} else {
       		LikeRemove( uid);
       		iRet = 0;
    	}
		return iRet;
	}

	@Override 
	/**
	 * onResume
	 */
	public void onResume() {
		super.onResume();
		
        // Rebuilds the rows on each resume so that note or like changes made elsewhere show, then
        // records the item as viewed.
        GetListViewAdapter().notifyDataSetChanged();
        
        // add to viewed table
        UserProfile up = ApplicationData.GetUserProfile();
   		up.AddWithSystem( table, "viewed", uid, "");
	}

	public boolean NoteAdd( String id, String note) {
		// An empty note deletes the stored note, while any other value, including null, is stored
		// through Add.
		if (note != null && note.equals("")) {
			ApplicationData.Get( this);
			UserProfile up = ApplicationData.GetUserProfile();
	   		return up.Remove( table, "note", id);
		} else {
			ApplicationData.Get( this);
			UserProfile up = ApplicationData.GetUserProfile();
	   		return up.Add( table, "note", id, "", "store", note);
		}
	}
	
	boolean NoteRemove( String id) {
		UserProfile up = ApplicationData.GetUserProfile();
   		return up.Remove( table, "note", id);
	}

	public boolean NoteExists( String id) {
		UserProfile up = ApplicationData.GetUserProfile();
   		return up.ItemExists( table, "note", id);
	}

	public String NoteGet( String id) {
		String val = "";
		UserProfile up = ApplicationData.GetUserProfile();
		// Returns "" when the profile has no note for the id, which callers treat as no note.
		UserProfileItem item = up.GetItem( table, "note", id);
		if (item != null)
			val = item.GetVal();
		return val;
	}
	
	public boolean LikeAdd( String id) {
		UserProfile up = ApplicationData.GetUserProfile();
   		// The like entry stores the id itself as its value.
   		return up.Add( table, "like", id, "0", "store", id);
	}
	
	public boolean LikeRemove( String id) {
		UserProfile up = ApplicationData.GetUserProfile();
   		return up.Remove( table, "like", id);
	}

	public boolean LikeExists( String id) {
		UserProfile up = ApplicationData.GetUserProfile();
   		return up.ItemExists( table, "like", id);
	}

    // right/left button handlers
    
	@Override 
	/**
	 * Handler
	 */
	public void OnLeftButtonClick() {
		// Moves to the entry before the current item in idList, wrapping around. For example, with
		// [a,b,c] and a shown, uid becomes c and curIdx becomes 2. If the item is not in the list,
		// uid stays the same and curIdx stays 0.
		int curIdx = 0;
		if (idList != null && idList.size() > 0) {
	    	// loop through items and detect current uid
	    	for( int j = 0; j < idList.size(); j++) {
	    		if (idList.get(j).equals( mediaData.GetId())) {
	    			if (j > 0) {
	    				uid = idList.get(j-1);
		    			curIdx = j-1;
	    			} else {
	    				uid = idList.get(idList.size()-1);
	    				curIdx = idList.size()-1;
	    			}
	    		}
	    	}		
		}
	    // add to viewed table
	    UserProfile up = ApplicationData.GetUserProfile();
	   	up.AddWithSystem( table, "viewed", uid, "");
	   	// The guard skips marking when no idList was given, because the viewed flags are empty
	   	// then.
	   	if (idViewedList.size() > 0) 
	   		idViewedList.set( curIdx, true);
	   		
	    mediaTable = (MediaTable)ApplicationData.GetTable( this, table);
	    mediaTable.GetTableData( uid, mediaData);
		UpdateHandout( curIdx);
	    GetListViewAdapter().notifyDataSetChanged();
	    // Scrolls back to the top so the newly loaded item starts at its first row.
	    definesListView.GetLv().setSelectionAfterHeaderView();
	}
    
    @Override 
    /**
     * Handler
     */
    public void OnRightButtonClick() {
		// Mirrors OnLeftButtonClick but moves forward and wraps to the first entry: with [a,b,c]
		// and c shown, uid becomes a and curIdx becomes 0.
		int curIdx = 0;
		if (idList != null && idList.size() > 0) {
	    	// loop through items and detect current uid
	    	for( int j = 0; j < idList.size(); j++) {
	    		if (idList.get(j).equals( mediaData.GetId())) {
	    			if (j < idList.size()-1) {
	    				uid = idList.get(j+1);
		    			curIdx = j+1;
	    			} else {
	    				uid = idList.get(0);
	    				curIdx = 0;
	    			}
	    		}
	    	}
		}
	    // add to viewed table
	    UserProfile up = ApplicationData.GetUserProfile();
	   	up.AddWithSystem( table, "viewed", uid, "");
	   	if (idViewedList.size() > 0) 
	   		idViewedList.set( curIdx, true);
	   		
	    mediaTable = (MediaTable)ApplicationData.GetTable( this, table);
	    mediaTable.GetTableData( uid, mediaData);
		UpdateHandout( curIdx);
	    GetListViewAdapter().notifyDataSetChanged();
	    definesListView.GetLv().setSelectionAfterHeaderView();
    }

	/**
	 * Updates the existing handout buttons for the newly loaded uid without rebuilding the row. It
	 * does nothing if the handout row has not been built yet.
	 */
	protected void UpdateHandout( int position) {
		if (handoutView != null) {
			handoutView.SetPos( position);
											
			if (!ApplicationData.Get( this ).EP_HIDE_ALL_LIKE_HANDOUTS) {
				DefinesHandoutButton likeBtn = handoutView.GetButton( this, "like");
				likeBtn.SetIndex( position);
				if (LikeExists( uid))
					likeBtn.SetEnabled( true);
			    else
			    	likeBtn.SetEnabled( false);
			}

	       	String val = NoteGet( uid);
	       	DefinesHandoutButton noteBtn = handoutView.GetButton( this, "notes");
	       	noteBtn.SetIndex( position);
	   		if (val.equals(""))
	   			noteBtn.SetEnabled( false);
	   		else
	   			noteBtn.SetEnabled( true);
		}
	}
}
