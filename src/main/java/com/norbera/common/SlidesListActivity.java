/*
 * Lists media items of chosen types, with a filter popover and a search overlay. The types come
 * from the launch URL, or default to xpub, pdf and int/html. LoadContent turns them into a
 * selector on the media table and fills mediaList with ids, which the list reads through
 * NumDefinesListViewItems and DefinesListViewItemView. A popover press, the action bar button or a
 * resume reloads the content, notifies the adapter and updates the action bar. SetHandler has to
 * run before onResume, because it creates popover and actionBar.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SlidesListActivity extends NorbeRaActivity implements
	DefinesListViewHandler, NorbeRaLaunchFactoryHandler, View.OnClickListener,
	PopoverViewHandler, DefinesSearchBarViewHandler, DefinesImageViewHandler,
	DefinesActionBarViewHandler {

    DefinesListView definesListView = null;
    private BaseAdapter listViewAdapter = null;
    private String url = "";
    /**
     * Media types taken from the launch URL; never empty after BeforeActivityCreated.
     */
    ArrayList<String> typeList = null;
    /**
     * Ids of the items shown, in list order; list positions index into it.
     */
    ArrayList<String> mediaList = null;
    private MediaTable mediaTable = null;
	DefinesSearchBarView searchBar = null;
    /**
     * Created in SetHandler even when filtering is off, but in that case it is not added to the
     * layout.
     */
    private DefinesEPPopoverView popover = null;
    private DefinesTitleButtonHeaderView resultsHeaderView = null;
    protected DefinesActionBarView actionBar = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
	mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");
	typeList = new ArrayList<String>();
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	    url = extras.getString("url");
	    // A missing or empty URL, or one that ParseURN rejects, falls back to the three default
	    // types, as does a launch with no extras.
	    if (url == null
		    || url.equals("")
		    || !EPUtility.ParseURN(url, "media", "type",
			    typeList)) {
		typeList.add("xpub");
		typeList.add("pdf");
		typeList.add("int/html");
	    }
	} else {
	    typeList.add("xpub");
	    typeList.add("pdf");
	    typeList.add("int/html");
	}
	mediaList = new ArrayList<String>();
	LoadContent();

	return true;
    }

    private void LoadContent() {
	String media_sel = "";
	// Joins the types with ";", so [xpub, pdf, int/html] becomes "xpub;pdf;int/html".
	for (int idx = 0; idx < typeList.size(); idx++) {
	    if (idx != 0)
		media_sel += ";";
	    media_sel += typeList.get(idx);
	}
	// The selector is set only around GetIdList and cleared afterwards, so it does not stay
	// applied to the table after this call.
	if (media_sel.length() > 0)
	    mediaTable.AddSelector("mediatype", media_sel);
	mediaTable.GetIdList("name", mediaList);
	if (media_sel.length() > 0)
	    mediaTable.ClearSelector("mediatype");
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
	final Context context = getBaseContext();
	super.onResume();
	// Reloads on every resume, so the list follows table and filter changes made while the screen
	// was away.
	LoadContent();
	GetListViewAdapter().notifyDataSetChanged();
	if (ApplicationData.Get(context).EP_ENABLE_MEDIA_FILTERING) {
	    popover.GetPopover().UpdateFilterState();
	    SetFilterButton();
	}
	actionBar.UpdateActionBar();
    }

    @Override
    protected boolean HasHandler() {
	return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
	Context context = getBaseContext();
	DefinesRelativeView relLayout = new DefinesRelativeView(context);
	DefinesLinearView verLayout = new DefinesLinearView(context, false);
	verLayout.SetWidthWrap(false);
	resultsHeaderView = new DefinesTitleButtonHeaderView(
		this, this, (IsRoot()));
	resultsHeaderView.SetText(EPLocal.GetString(59));
	verLayout.AddDefinesView(resultsHeaderView, context);
	searchBar = new DefinesSearchBarView(context, this, true);
	searchBar.SetFocus(false);
	verLayout.AddDefinesView(searchBar, context);
	actionBar = new DefinesActionBarView(context, this);
	verLayout.AddDefinesView(actionBar, context);
	verLayout.AddDefinesView(new DefinesSeparatorView(context), context);
	// The supplied view is cast, so this activity must be set up with a DefinesListView.
	definesListView = (DefinesListView) definesView;
	definesListView.SetHandler(this);
	verLayout.AddDefinesView(definesListView, context);
	relLayout.AddDefinesView(verLayout, context);
	/*** Popover Stuff *******************************************/
	ArrayList<String> nameList = new ArrayList<String>();
	ArrayList<String> labelList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();
	ArrayList<Boolean> stateList = new ArrayList<Boolean>();
	nameList.add("like");
	labelList.add("Starred");
	iconList.add("menu_star");
	nameList.add("note");
	labelList.add("Notes");
	iconList.add("menu_note");
	EPPopoverView.FillFilters(this, "media", nameList,
		labelList, iconList, stateList);
	DefinesEPPopoverView popover = new DefinesEPPopoverView(
		this, nameList, labelList, iconList, stateList,
		2, resultsHeaderView.GetHeight(), "media", this);
	// The popover joins the layout only when the define is the string "true"; being added after
	// the list stack, it sits above it in the relative layout.
	if (ApplicationData.GetDefine(this, "EP_ENABLE_MEDIA_FILTERING")
					    .equals("true"))
	    relLayout.AddDefinesView(popover, context);

	// save pointer to popover object
	this.popover = popover;
	// Called after this.popover is set, because SetFilterButton does nothing while popover is
	// null.
	SetFilterButton();
	/************************************************************/

	return relLayout;
    }

    public boolean ShowScheduleFilterOption() {
	return false;
    }

    public View DefinesListViewItemView(View v, int pos) {
	MediaData mediaData = new MediaData();
	mediaTable.GetTableData(mediaList.get(pos), mediaData, true);
	boolean bNote = false;
		// A note counts only when its stored value is non-empty; a missing item leaves bNote
		// false.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("media", "note", mediaData.GetId());
		if (item != null) {
			if (!item.GetVal().equals(""))
				bNote = true;
			else
				bNote = false;
		}
	boolean bLike = ApplicationData.GetUserProfile().ItemExists(
		"media", "like", mediaData.GetId());
	// The incoming view v is not reused; a fresh cell is built and wrapped on every call.
	RelativeLayout relLayout = new RelativeLayout(this);
	View mediaCellView = NorbeRaViewFactory.CreateMediaCell(
		this, mediaData, false, bLike, bNote, this);
	relLayout.addView(mediaCellView);
	return relLayout;
    }

    public void DefinesListViewOnItemClick(View v, int pos) {
	MediaData mediaData = new MediaData();
	mediaTable.GetTableData(mediaList.get(pos), mediaData);
	NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData, this);
    }

    public BaseAdapter GetListViewAdapter() {
	if (listViewAdapter == null)
	    listViewAdapter = new CustomViewAdapter(this);
	return listViewAdapter;
    }

    public int NumDefinesListViewItems() {
	return mediaList.size();
    }

    void SetFilterButton() {
	Context context = getBaseContext();

	// set filter button
	if (popover != null) {
	    // set button
	    if (ApplicationData.GetDefine(this, "EP_ENABLE_MEDIA_FILTERING")
			    .equals("true")) {
		// The header's R1 button shows the filter-on icon while FilterActive reports true and the
		// plain icon otherwise.
		if (popover.GetPopover().FilterActive())
		    resultsHeaderView.SetButton(context, "results:filter",
						"menuab_filteron_xml", "R1");
		else
		    resultsHeaderView.SetButton(context, "results:filter",
						"menuab_filter_xml", "R1");
	    }
	}
    }

    public boolean PopoverButtonPress(String name, boolean state) {
	// After the popover records the press, the content is reloaded so the new filter shows at
	// once; the popover's own return value is passed back.
	boolean result = popover.GetPopover().ButtonPress(this, name, state);
	LoadContent();
	GetListViewAdapter().notifyDataSetChanged();
	SetFilterButton();
	actionBar.UpdateActionBar();
	return result;
    }

    public void onClick(View v) {
	Context context = getBaseContext();
	if (v.getTag().equals("results:filter")) {
	    // Opening the filter also shows a tip stored under the key "FilterClick".
	    popover.GetPopover().Show();
	    NorbeRaActivity.DidYouKnow(
		    context,
		    "FilterClick",
		    "Use the filter to reduce the number of media items to just those you are interested in.");
	} else if (v.getTag().equals("HomeButton")) {
	    // default handler
	    super.onClick(v);
	}
    }

    public int OnSearchBarButtonClick(String buttonName, String searchTerm) {
    return 0;
    }

    @Override
    public int OnSearchBarButtonKeyInput(String searchTerm) {
    return 0;

    }

    @Override
    public void OnSearchBarSelect(String searchTerm) {
    	// Selecting the search bar opens the search overlay for media rather than filtering this
    	// list in place.
    	NorbeRaLaunchFactory.LaunchSearchOverlay(this, "media");
    }

  	public void SearchOverlayItemSelected(String uid) {
  		// Looks the uid up in the media table from ApplicationData without setting any type
  		// selector, then launches the item.
  		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this,"media");
  		MediaData mediaData = new MediaData();
  		mediaTable.GetTableData(uid, mediaData);
  		NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData, this);
  	}
    
    @Override
    public void OnDefinesImageViewUpdate(String url) {
	// A finished image load redraws the list so the cells can show the new image.
	GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void OnDefinesImageViewUpdateFailed(String url) {

    }
 
    /**** Filter functionality *****************/
    /*
     * (non-Javadoc)
     * 
     * @see com.norbera.common.DefinesActionBarViewHandler#
     * ActionBarButtonPressed()
     */
    @Override
    public void ActionBarButtonPressed() {
	// Clears every filter, then runs the same refresh steps as PopoverButtonPress.
	popover.ClearAllFilters();
	popover.UpdateFilterState();
	SetFilterButton();
	// update list view
	LoadContent();
	GetListViewAdapter().notifyDataSetChanged();
	actionBar.UpdateActionBar();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbera.common.DefinesActionBarViewHandler#ActionBarHidden()
     */
    @Override
    public boolean ActionBarHidden() {
	// The bar is shown only while a filter is active; with no popover it stays hidden.
	if (popover != null)
	    return !popover.GetPopover().FilterActive();
	else
	    return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbera.common.DefinesActionBarViewHandler#ActionBarHeight()
     */
    @Override
    public int ActionBarHeight() {
	return 45;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbera.common.DefinesActionBarViewHandler#ActionBarIcon()
     */
    @Override
    public String ActionBarIcon() {
	return "button_filter_off_xml";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbera.common.DefinesActionBarViewHandler#ActionBarText()
     */
    @Override
    public String ActionBarText() {
	String msg = "Remove Filters: ";
	// The popover builds the text from this prefix and its current filters.
	return popover.GetCurrentFilterString(msg);
    }
}
