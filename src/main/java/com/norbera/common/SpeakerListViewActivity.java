/*
 * Shows an alphabetically indexed, filterable list of speakers, with a header, an action bar, a
 * search bar and a separator placed above the list and a filter popover added over them.
 * BeforeActivityCreated reads the title and request code from the intent and loads the speakers
 * table and its alphabet indexer. SetHandler then builds the layout around the list view that
 * NorbeRaActivity passes in, and creates the popover. The list asks this activity for its item
 * count, item views and clicks, and each of these fetches the speaker id list from the table
 * again. Filter changes therefore take effect by refreshing the list and calling
 * notifyDataSetChanged. Filter state lives in the popover and decides both the header's filter
 * icon and whether the action bar is hidden.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SpeakerListViewActivity extends NorbeRaActivity implements DefinesIndexedListViewHandler, 
										NorbeRaLaunchFactoryHandler, DefinesSpeakerViewHandler, 
										DefinesSearchBarViewHandler, PopoverViewHandler,
										DefinesActionBarViewHandler
{
	String uid = ""; 		
	String title = "";
	String hint = "Find by Name or Organization";
	protected String table = "speakers";
	private DefinesEPPopoverView		popover = null;
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	DefinesActionBarView actionBar = null;
	
	DefinesSearchBarView searchBar = null;
	protected DefinesListView definesListView = null;
	private CustomIndexedViewAdapter listViewAdapter = null;
	int requestCode;
	
	DefinesAdView adView = null;
	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesSpeakerView speakerView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	
	private static ArrayList<Integer> indexArray = new ArrayList<Integer>();
	AlphabetIndexer alphaIndexer;
	/**
	 * Holds speaker ids only while a filter or where-in is set; otherwise GetSpeakerList returns
	 * the table's own full list and leaves this one alone, so callers use the return value.
	 */
	protected ArrayList<String> speakerList = new ArrayList<String>();
	SpeakerTable speakerTable = null;

	/**
	 * Stores the table named by `table` in speakerTable, which nearly every other method reads;
	 * the lookup uses this activity, not the context argument.
	 */
	protected SpeakerTable GetSpeakersTable(Context context) {
		speakerTable = (SpeakerTable) ApplicationData.GetTable(this, table);
		
		return speakerTable;
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {	
			
		Context context = getBaseContext();
		// If the intent has no extras, getExtras returns null and the exception is only logged, so
		// title stays empty and requestCode stays 0.
		try
		{
			Bundle extras = getIntent().getExtras(); 
			title 	= extras.getString("title");
			requestCode = extras.getInt("requestCode");
		}
		catch (Exception ex)
		{
			Log.e("SessinoViewActivity", "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}
		
		GetSpeakersTable(context);
		
		ApplicationData.Get(context).GetImageLibrary(context);
		
		indexArray.add(0);
		// The indexer is built once here and backs the three DefinesIndexedListView section
		// methods below.
		alphaIndexer = speakerTable.GetAlphabetIndexer();
		
		return true;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

		// Refresh our speaker list.
		speakerTable.GetSpeakerList(speakerList);
		
		// The result of the call above is dropped; it matters only when filtered, where it refills
		// speakerList in place, and the adapter then re-reads the count and rows itself.
		GetListViewAdapter().notifyDataSetChanged();
		
		// Popover state is updated before SetFilterButton, which reads FilterActive, so the header
		// icon matches filters changed while another screen was open.
		popover.GetPopover().UpdateFilterState();
		SetFilterButton();
		actionBar.UpdateActionBar();
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int dykMsgID) 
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
		Context context = getBaseContext();
		
		// Color.parseColor throws IllegalArgumentException if the configured background string
		// cannot be parsed.
		int clearColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
		
		DefinesRelativeView relLayout = new DefinesRelativeView(context);

		DefinesLinearView linearLayout = new DefinesLinearView(context, false);
				
		// The header shows the intent title and later carries the filter button that
		// SetFilterButton places in slot "R1".
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetText(title);
		linearLayout.AddDefinesView(resultsHeaderView, context);
		
		actionBar = new DefinesActionBarView(context, this);
		linearLayout.AddDefinesView(actionBar,context);
		
		// Search bar.
		searchBar = new DefinesSearchBarView(context, this, true);
		searchBar.SetHint(hint);
		searchBar.SetFocus(false);
		linearLayout.AddDefinesView(searchBar, context);
		
		linearLayout.AddDefinesView(new DefinesSeparatorView(context), context);
		
		// This does not need to create a new view -- it received one from NorbeRaActivity.	
		definesListView = (DefinesListView) definesView;
		definesListView.SetBackgroundColor(clearColor);
		// Makes the list call back into this activity for its adapter, item count, item views and
		// clicks.
		definesListView.SetHandler(this);
		definesListView.SetScrollFast(true);
		linearLayout.AddDefinesView(definesListView, context);
		
		relLayout.AddDefinesView(linearLayout, context);
		
		// Setup the filter popover.
		ArrayList<String> fieldList = new ArrayList<String>(); 
		// fieldList, titleList and imageList are parallel: index 0 is the starred filter on field
		// "like", index 1 the notes filter on "note", the same fields the rows check for their
		// mini icons.
		fieldList.add("like");
		fieldList.add("note");
		
		ArrayList<String> titleList = new ArrayList<String>(); 
		titleList.add("Starred");
		titleList.add("Notes");
		
		ArrayList<String> imageList = new ArrayList<String>(); 
		imageList.add("menu_star");
		imageList.add("menu_note");
		
		// Place to store filter states.
		ArrayList<Boolean> filterStateList = new ArrayList<Boolean>(); 
				
		// filterStateList starts empty and is handed to FillFilters together with the three
		// parallel lists before the popover is built from it.
		EPPopoverView.FillFilters(this, table, fieldList, titleList, imageList, filterStateList);
		int numColumns = 2;

		// Create popover button bar.
		popover = new DefinesEPPopoverView(this, fieldList, titleList, imageList, filterStateList, 
				numColumns, resultsHeaderView.GetHeight(), table, this);
		relLayout.AddDefinesView(popover, context);

		// Called only after the popover exists, because SetFilterButton asks it whether a filter
		// is active.
		SetFilterButton();

		return relLayout;
	}
	
	/**
	 * Reuses a recycled row when one is given, reading its DefinesSpeakerView back from the view's
	 * tag; otherwise it builds a new row that stores its images.
	 */
	@Override
	public View DefinesListViewItemView(View whichView, int selectedItem) {
		
		Context context = getBaseContext();

		DefinesSpeakerView definesView = null;
		View view = null;
		if (whichView == null)
		{	
			definesView = new DefinesSpeakerView(context, this);
			definesView.SetStoreImages(this, true);
			view = definesView.BuildView(context);
		}
		else
		{
			view = whichView;
			definesView = (DefinesSpeakerView) whichView.getTag();
		}
		
		if (ApplicationData.EP_DEBUG) Log.i("SpeakerListViewActivity", "GetTableData: " +  selectedItem);
	
		SpeakerData data = new SpeakerData();
		// Takes the id at this position from the current list, full or filtered, and loads that
		// speaker's row into a fresh SpeakerData.
		speakerTable.GetTableData(speakerTable.GetSpeakerList(speakerList).get(selectedItem), data, true);
		
		definesView.SetIconImage(data.GetImage());
		definesView.SetName(data.GetName());
		definesView.SetTitle(data.GetTitle());
		definesView.SetSubTitle(data.GetOrg());
		
		// Set State of optional notes and bookmark
		boolean like = false;
		boolean note = false;
		
		// The note icon shows only when a note item exists with a non-empty value, while the star
		// needs only a "like" item to exist.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem(table, "note", data.GetId());
		if (item != null)
		{
			if (!item.GetVal().equals(""))
				note = true;
			else
				note = false;
		}
		
		like = ApplicationData.GetUserProfile().ItemExists(table, "like", data.GetId());
		DefinesSpeakerView.SetMiniIcon(view, note, "note");
		DefinesSpeakerView.SetMiniIcon(view, like, "like");
			
		return definesView.BuildViewFromTags(context, view);
	}

	/**
	 * Opens the speaker whose id sits at the clicked position, reading the same list that supplied
	 * the rows.
	 */
	@Override
	public void DefinesListViewOnItemClick(View view, int position) 
	{
		// Select the speaker, now.
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, getBaseContext(), 
				speakerTable.GetSpeakerList(speakerList).get(position), table, this);
	}
	
	@Override
	public BaseAdapter GetListViewAdapter() {

		// Created once and reused, so every notifyDataSetChanged goes to the adapter the list
		// holds.
		if (listViewAdapter == null)
		{
			listViewAdapter =  new CustomIndexedViewAdapter(this);
		}
		
		return listViewAdapter;
	}
	
	@Override
	public int NumDefinesListViewItems() { 	
     	// In the filtered case every call runs the table's id query into speakerList again.
     	return speakerTable.GetSpeakerList(speakerList).size();
			
	}
	
	/**
	 * Sections are the 27 characters of the indexer's alphabet, a space followed by A to Z, so
	 * section 0 is the space.
	 */
	public int DefinesIndexedListViewPositionForSection(int section)
	{
		return alphaIndexer.getPositionForSection(section);
	}

	public int DefinesIndexedListViewSectionForPosition(int position)
	{
		return alphaIndexer.getSectionForPosition(position);
	}

	public Object [] DefinesIndexedListViewSections()
	{
		return alphaIndexer.getSections();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdate(String uid) {
		
		// Update the list -- our speaker images may have changed.
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String uid) {
		
	}
	
	@Override
	public int OnSearchBarButtonClick(String button, String searchString)
	{
		return 0;
	}
	
	@Override
	public int OnSearchBarButtonKeyInput(String key)
	{
		return 0;
	}
	
	@Override
	public void OnSearchBarSelect(String searchString)
	{
		// Go to search overlay -- same as menu search button.
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, table, hint);	
	}
	
	@Override
	public void onClick(View view) 
	{
		Context context = getBaseContext();
		
		// Tags are compared as strings; "results:filter" is the tag SetFilterButton gives the
		// header button, and clicks with other tags besides "HomeButton" are ignored.
		if (view.getTag().equals("results:filter"))
		{
			popover.GetPopover().Show();
			SetFilterButton();
			NorbeRaActivity.DidYouKnow(context, "FilterClick", 
					"Use the filter to reduce the number of speakers to just those you are interested in.");
		}
		
		else if (view.getTag().equals("HomeButton"))
			super.onClick(view);
	}
	
	void SetFilterButton()
	{
		Context context = getBaseContext();
		
		// The same slot and tag are reused and only the icon changes, e.g. menuab_filteron_xml
		// while any filter is active.
		if (popover.GetPopover().FilterActive())
			resultsHeaderView.SetButton(context, "results:filter", "menuab_filteron_xml", "R1");
		else
			resultsHeaderView.SetButton(context, "results:filter", "menuab_filter_xml", "R1");		
	}
	
	@Override
	public boolean PopoverButtonPress(String filterTag, boolean onOff)
	{
		// The exclude result from the popover is passed back unchanged; only the "like" and "note"
		// tags also refresh the list.
		boolean exclude = popover.GetPopover().ButtonPress(this, filterTag, onOff);
						
		// If user stars or adds notes -- refresh the speaker List
		if (filterTag.equals("like") || filterTag.equals("note"))
		{
			speakerTable.GetSpeakerList(speakerList);
			GetListViewAdapter().notifyDataSetChanged();
		}
		
		SetFilterButton();
		actionBar.UpdateActionBar();
		
		return exclude;
	}
	
	public void SearchOverlayItemSelected(String uid)
	{
		Context context = getBaseContext();
	
		// Select the speaker
		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, context, uid, table, this);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Clears the where-in restriction on the table object that ApplicationData.GetTable
		// returned.
		speakerTable.ClearWhereIn();
	}
	
	@Override
	public boolean ActionBarHidden()
	{
		// May be asked before SetHandler has created the popover, so a missing popover counts as
		// hidden.
		return popover == null || !popover.GetPopover().FilterActive();
	}
	
	@Override
	public int ActionBarHeight()
	{
		return 45;
	}
		
	@Override
	public String ActionBarIcon()
	{
		return "button_filter_off_xml";
	}
	
	@Override
	public String ActionBarText()
	{
		String string = "Remove Filters: ";
		
		return popover.GetCurrentFilterString(string);
	}
	
	@Override
	public void ActionBarButtonPressed()
	{
		// Clears every filter, then refreshes popover state, header icon, list and action bar, in
		// that order, so each reads the cleared state.
		popover.ClearAllFilters();
		popover.UpdateFilterState();
		SetFilterButton();

		speakerTable.GetSpeakerList(speakerList);
		
		GetListViewAdapter().notifyDataSetChanged();
		actionBar.UpdateActionBar();
	}	
}
