/*
 * Shows agenda sessions as an expandable list grouped by date, with a filter popover and an action
 * bar that lists and clears active filters. Session ids are held in agendaList, one inner list per
 * group. UpdateList sets the parent selector on the agenda table, clears agendaList, asks
 * BuildAgendaIdList to refill it and notifies the adapter, whose callbacks read counts and ids
 * back from agendaList. A filter URN passed as the "url" extra is applied to the table and user
 * profile in onResume and undone in onPause, so the two stay paired. Scroll position is saved with
 * the instance state and restored on resume after the list is rebuilt.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaViewActivity extends NorbeRaActivity implements DefinesExpListViewHandler, View.OnClickListener, NorbeRaLaunchFactoryHandler, PopoverViewHandler, DefinesActionBarViewHandler
{
	/**
	 * Scratch record for the group banner fallback; GetTableData fills it in place with the first
	 * session of a group, so it keeps whatever was last loaded.
	 */
	AgendaData				    agendaData = new AgendaData();
	AgendaTable					agendaTable = null;
	CategoriesXml	    		catXml = null;
	/**
	 * Optional banner titles indexed by group; while it is null, or shorter than the group index,
	 * the banner falls back to the date of the group's first session.
	 */
	ArrayList<String>           dateArray = null;
	EPPopoverView				popoverView = null;
	/**
	 * Session records cached by id and filled by DefinesExpListViewItemView, holding at most 20
	 * entries; ids beyond that are read from the table on every bind.
	 */
	Map<String, AgendaData>		map = new HashMap<String, AgendaData>();
	/**
	 * Stays empty when the launch intent has no extras.
	 */
	String						title = "";
	/**
	 * Empty when the "url" extra is missing; a non-empty value hides the popover's secondary
	 * filters.
	 */
	String						urn = "";
	
	protected DefinesEPPopoverView popover = null;
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	DefinesActionBarView		actionBar = null;
	DefinesExpListView			expListView = null;
	ExpListAdapter				expListViewAdapter = null;
	/**
	 * Session ids per date group: the outer index is the group and the inner index the child, as
	 * used by every list adapter callback below.
	 */
	List<List<String>>			agendaList = new ArrayList<List<String>>();

	/**
	 * Empties every group and then the group list itself, leaving zero groups; UpdateList calls it
	 * just before BuildAgendaIdList.
	 */
	public void ClearSessions()
	{
		for (int i=0; i<agendaList.size(); i++)
		{
			agendaList.get(i).clear();
		}
		agendaList.clear();
	}
	
	/**
	 * Drops the date selector, launches the screen named by EP_SESSION_FILTER_URN with this
	 * activity as handler, then calls ClearTableData on the agenda table.
	 */
	public void OnFilterClick() 
	{
		Context c = getBaseContext();
		
		agendaTable.ClearSelector("date");

		String urn = ApplicationData.Get(c).EP_SESSION_FILTER_URN;
        NorbeRaLaunchFactory.LaunchURN(this, urn, this);	
        agendaTable.ClearTableData();
	}
	
	/**
	 * Hook for filling agendaList with session ids; it adds nothing here and returns true, so the
	 * list stays empty unless a subclass overrides it.
	 */
	protected boolean BuildAgendaIdList()
	{
		return true;
	}

	
//=====================================================================================
//NorbeRaActivity Overrides to Define View
//=====================================================================================
	
	@Override protected boolean HasHandler()
	{
		return true;
	}
	
	/**
	 * Builds a relative root holding a vertical stack of header, action bar and the supplied list
	 * view, with the filter popover added over it. aView must be a DefinesExpListView or the cast
	 * throws.
	 */
	@Override protected DefinesView SetHandler(DefinesView aView)
	{
		Context context = getBaseContext();

		// Root Layout
		//-------------
		DefinesRelativeView rlayout = new DefinesRelativeView(context);

        // linear layout
		//---------------
		DefinesLinearView bannerLayout = new DefinesLinearView(context, false);
		
		// Build Banner Header View
		//--------------------------	
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// title was read in BeforeActivityCreated; when the intent had no extras it is still the
		// empty string.
		resultsHeaderView.SetText(title);
        bannerLayout.AddDefinesView(resultsHeaderView, context);
        
        // Build Action Bar
        //-----------------
		actionBar = new DefinesActionBarView(context, this);
        bannerLayout.AddDefinesView(actionBar, context);
	
		// Exp List View
		//---------------
		expListView = (DefinesExpListView)aView;
		((DefinesExpListView)aView).SetHandler(this);
        bannerLayout.AddDefinesView(expListView, context);
	
        // Add Banner Layout
        //------------------
        rlayout.AddDefinesView(bannerLayout, context);
        
        // Popover
        //--------
		ArrayList<String> names = new ArrayList<String>();
		// Entry i of names, labels and iconNames describes the same filter, so the three lists
		// must keep the same order and length.
		names.add("like");
		names.add("note");
		names.add("schedule");
		
		ArrayList<String> labels = new ArrayList<String>();
		labels.add("Starred");
		labels.add("Notes");
		labels.add("Scheduled");
		
		ArrayList<String> iconNames = new ArrayList<String>();
		iconNames.add("menu_star");
		iconNames.add("menu_note");
		iconNames.add("menu_schedule");
		
		ArrayList<Boolean> defaultStates = new ArrayList<Boolean>();

		// Secondary filters are offered only when no URN was passed: urn "" gives true, any
		// non-empty urn gives false.
		boolean bShowSecondaryFilters = true;
		if (urn.length() > 0)
		{
			bShowSecondaryFilters = false;
		}
		EPPopoverView.FillFilters(this, "agenda", names, labels, iconNames, defaultStates, bShowSecondaryFilters);
		
		// Reads the header's height, so resultsHeaderView must already exist at this point.
		popover = new DefinesEPPopoverView(this, names, labels, iconNames, defaultStates, 3, resultsHeaderView.GetHeight(), "agenda", this);			    
		rlayout.AddDefinesView(popover, context);
        
		// Runs after popover is assigned; while popover is null SetFilterButton changes nothing.
		SetFilterButton();

        return rlayout;
	}
	
	// NorbeRaActivity Overrides for onCreate
	//------------------------------------------
	@Override protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Loads category data and the agenda table, then reads the title and filter URN from the
		// launch intent.
		catXml = ApplicationData.GetCategoriesXml(getBaseContext());
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// A missing title becomes "Sessions" and a missing url becomes "", but with no extras
			// at all both keep their empty defaults.
			title = extras.getString("title");
			if ( title == null )
				title = "Sessions";
			
			urn = extras.getString("url");
			if (urn == null)
				urn = "";
		}
  		return true;
	}
	
	@Override protected boolean BuildActivityAfterViewsCreated() 
	{		
		// Shows the no-matching-items dialog when there are no groups, or exactly one group with
		// no sessions; two or more groups never trigger it, even if all are empty.
		if (popover != null)
		{
			popoverView = popover.GetPopover();
			if (agendaList.size() == 0)
			{
				popoverView.NoMatchingItemsDialog(this);
			}
			else if (agendaList.size() == 1)
			{
				if (agendaList.get(0).size() == 0)
				{
					popoverView.NoMatchingItemsDialog(this);
				}
			}
		}
		
		return true;
	}

	@Override
	public void onClick(View v)
	{
		final Context activity = getBaseContext();
		// Every view routed here needs a non-null tag, since equals is called on it; the filter
		// button opens the popover and shows the "FilterClick" tip.
		if (v.getTag().equals("results:filter"))
		{
			popover.GetPopover().Show();
			NorbeRaActivity.DidYouKnow(activity, "FilterClick", EPLocal.GetString(207));
		}
		else if (v.getTag().equals("HomeButton"))
		{
			// Only the home button reaches the base handler; any other tag is ignored.
			super.onClick(v);
		}
	}
	
    @Override public void CallDidYouKnow(Context c, int pos)
    {
    }
    
	/**
	 * Linear search of the category elements for one whose "s" attribute equals category,
	 * returning its "id" attribute, or null when none matches; category must not be null.
	 */
	public String GetCategoryId(String category)
	{
		String id = null;
		int len = catXml.GetNumSubItems(0);
		for (int i=0; i<len; i++)
		{
			NorbeRaElement item = catXml.GetElement(i);
			String str = item.GetAttribute("s");
			if (category.equals(str))
			{
				id = item.GetAttribute("id");
				break;
			}
		}
		return id;
	}
	
//=================================================================================
// DefinesExpListView Method Support
//=================================================================================
    
	// List Adapter
	//--------------
	public ExpListAdapter GetExpListViewAdapter() 
	{
		// Created on first request and then reused, so later callers such as UpdateList get the
		// same instance.
		if (expListViewAdapter == null)
		{
			expListViewAdapter = new ExpListAdapter(this);
		}
		return expListViewAdapter;
	}

	// Banners
	//---------
	public View DefinesExpListViewGroupItemView(View view, int group, boolean isExpanded) 
	{
		Context context = getBaseContext();
		
		// Banner Text
		//-------------
		String bannerText;
		// Prefers an explicit date for the group. Otherwise it loads the group's first session
		// into agendaData and uses its date; for an empty or out-of-range group agendaData is not
		// refilled, so the banner shows the date it last held.
		if (dateArray != null && group < dateArray.size())
		{
			bannerText = dateArray.get(group);
		}
		else
		{
			// Use First Session as Alternative
			//----------------------------------
	        if (group < agendaList.size())
	        {
	        	if (agendaList.get(group).size() > 0)
				{
					agendaTable.GetTableData(agendaList.get(group).get(0), agendaData);
				}
			}
	        
			bannerText = agendaData.GetDate();
		}
		
		// Format Date & Return Cell
		//---------------------------
		bannerText = EPUtility.GetLocalizedLongDate2(context, bannerText);

		if (ApplicationData.EP_DEBUG) Log.i("AgendaViewActivity", "Agenda Date Title: " +  bannerText);

		return NorbeRaViewFactory.CreateOffsetBannerCellView(context, "", bannerText, -1);
	}

	// Session Cells
	//---------------
	public View DefinesExpListViewItemView(View view, int group, int item, boolean isLastChild) 
	{
    	// Looks the session up in map first. On a miss the row is read from the table into a fresh
    	// record, which is cached only while map holds fewer than 20 entries; the 21st distinct id
    	// is read but not stored, and is read again on each bind.
    	String id = agendaList.get(group).get(item);
        AgendaData agendaData = map.get(id);
        if (agendaData == null)
        {
        	agendaData = new AgendaData();
        	if (map.size() < 20)
        	{
    	        agendaTable.GetTableData(id, agendaData);
        		map.put(id, agendaData);
        	}
        	else
        	{
    	        agendaTable.GetTableData(id, agendaData);
        	}
        }
	
		// Builds a new cell when no view is offered for reuse, otherwise refills the recycled one.
		return view == null ? NorbeRaViewFactory.CreateSessionCellView(this, agendaData) : 
			NorbeRaViewFactory.FillSessionCellView(this, view, agendaData);
	}

	// Session Click
	//---------------
	public void DefinesExpListViewOnItemClick(View view, int group, int item) 
	{
		// Opens the session screen for the clicked id; group and item index agendaList as in the
		// item view.
		NorbeRaLaunchFactory.LaunchSessionViewActivity(this, view.getContext(), 
				agendaList.get(group).get(item), this);	
	}

	// Counts
	//--------
	public int NumDefinesExpListViewGroupItems() 
	{
		return agendaList.size();
	}
	
	/**
	 * Sum over all groups, e.g. groups of 3 and 2 sessions give 5; PopoverButtonPress treats a
	 * result of 0 as no match.
	 */
	public int NumDefinesExpListViewItemsAllGroups() 
	{
		int len = 0;
		for (int i=0; i<agendaList.size(); i++)
		{
			len += agendaList.get(i).size();
		}
		return len;
	}
	
	public int NumDefinesExpListViewItems(int group) 
	{
		return agendaList.get(group).size();
	}

	/**
	 * Order matters: the parent selector is set from the popover's primary filter state before the
	 * ids are rebuilt against it, and only then is the adapter notified and every group expanded.
	 */
	private void UpdateList() 
	{
		SetFilterButton();
		
		// With a primary filter active the parent selector is removed; otherwise it is set to an
		// empty value.
		if (popover != null && popover.GetPopover() != null && popover.GetPopover().PrimaryFilterActive())
		{
		    agendaTable.ClearSelector("parent");		
		}
		else
		{
		    agendaTable.AddSelector("parent", "");		
		}
		
		ClearSessions();	
		BuildAgendaIdList();
		GetExpListViewAdapter().notifyDataSetChanged();
		expListView.ExpandAll();
	}
	
	/**
	 * Undoes FilterByURN. When urn parses as an agenda filter it clears the table's where-in; with
	 * three fields or fewer it also clears selectors and removes each recognised field's stored
	 * "_f" value from the user profile. More than three fields leaves selectors and profile as
	 * they are.
	 */
	public void ClearIfURN()
	{
    	AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

		ArrayList<String> fields = new ArrayList<String>();
		if (EPUtility.ParseURN(urn, "agenda", "filter", fields))
		{
    		if (ApplicationData.EP_DEBUG) Log.i("AgendaViewActivity", "****************** Clearing WhereIn");
			agendaTable.ClearWhereIn();
			if (fields.size() <= 3)
	    	{
	    		agendaTable.ClearSelectors();

	    		for (int i=0; i<fields.size(); i++)
	    		{
		    		// Each field is read as key=value: "metaid1=42" gives key metaid1 and value
		    		// 42, while text with no '=' or a second '=' does not split into two parts and
		    		// is skipped.
		    		String[] parts = fields.get(i).split("=");
		    		if (parts.length == 2)
		    		{
		    			// Only metaid1, metaid2 and categoryid are acted on; other keys are
		    			// ignored.
		    			if (parts[0].equals("metaid1") || parts[0].equals("metaid2") || parts[0].equals("categoryid"))
		    			{
				    		String field = parts[0];
				    		String val = parts[1];
    		    			if (ApplicationData.EP_DEBUG) Log.i("AgendaViewActivity", "****************** Clearing field: " + field);

							// Remove temporary urn filter field
							//-----------------------------------
			    			UserProfile up = ApplicationData.GetUserProfile();
    						up.Add("agenda", field + "_f", "", "0", "remove", val);
		    			}
		    		}
	    		}
	    	}
		}	
	}
	
	/**
	 * Applies a URN filter of up to three fields. It clears selectors and the stored metaid1 and
	 * metaid2 filters, then for each recognised key=value field adds a table selector and stores
	 * the value under key plus "_f" so the popover shows it as selected. onResume calls this
	 * before UpdateList, so the rebuilt list uses these selectors.
	 */
	public void FilterByURN()
	{
    	AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		
		ArrayList<String> fields = new ArrayList<String>();
		if (EPUtility.ParseURN(urn, "agenda", "filter", fields))
		{
			if (fields.size() <= 3)
	    	{
				agendaTable.ClearSelectors();
				UserProfile up = ApplicationData.GetUserProfile();
				up.Add("agenda", "metaid1_f", "", "0", "remove", "");
				up.Add("agenda", "metaid2_f", "", "0", "remove", "");
				
	    		for (int i=0; i<fields.size(); i++)
	    		{
		    		String[] parts = fields.get(i).split("=");
		    		if (parts.length == 2)
		    		{
		    			if (parts[0].equals("metaid1") || parts[0].equals("metaid2") || parts[0].equals("categoryid"))
		    			{
				    		String field = parts[0];
				    		String val = parts[1];

							// Set temporary urn filter field
							//--------------------------------
		    				agendaTable.AddSelector(field, val);	    

		    				// Save in filter to show it in selected filters
		    				//-----------------------------------------------
							up.Add("agenda", field + "_f", "", "0", "store", val);
		    			}
		    		}
	    		}
			}
		}
	}
	
	// Life Cycle
	//------------
	@Override public void onDestroy() 
	{
		super.onDestroy();
		// Clears the agenda table's where-in when this screen is destroyed.
		agendaTable.ClearWhereIn();
	}

	@Override public void onPause()
	{
        super.onPause();
        // Pairs with FilterByURN in onResume, removing the URN's filters whenever the screen
        // leaves the foreground.
        ClearIfURN();
	}

	@Override public void onResume() 
    {
    	super.onResume();
    	// URN filters are applied and popover state refreshed before UpdateList rebuilds the list;
    	// the header button and action bar then reflect the result, and any saved scroll position
    	// is restored onto the rebuilt list.
    	FilterByURN();
    	if (popover != null)
    	{
    		popover.GetPopover().UpdateFilterState();
    	}
    	
    	UpdateList();
    	SetFilterButton();
    	
		if (actionBar != null)
		{
			actionBar.UpdateActionBar();
		}

        // Set only by onRestoreInstanceState or onSaveInstanceState; restores the list state, then
        // scrolls the saved first row back to its saved pixel offset.
        if ( storeListState != null ) 
        {
	        expListView.GetLv().onRestoreInstanceState(storeListState);
	        expListView.GetLv().setSelectionFromTop(storeListPosition, storeItemPosition);
        }
		
		// Show Filter Popover
		//---------------------
		if (popover != null && !ApplicationData.GetSettingBool("urn:norbera:all:agenda:hide:popover", this))
		{
			for (int i=0;i<2;i++)
			{
				Toast.makeText(this, "Use the 'Filter' button on the top right to just see sessions you are interested in, by keyword (if available), starred or scheduled items, or sessions where you have added a note.", Toast.LENGTH_LONG).show();				}
			popover.GetPopover().Show();

			ApplicationData.SetSettingBool("urn:norbera:all:agenda:hide:popover", true, this);
		}
	}
	
	//====================
	//Popover View Handler
	//====================
	void SetFilterButton()
	{
		Context context = getBaseContext();

		if (popover != null)
		{
			if (popover.GetPopover().FilterActive())
			{
				resultsHeaderView.SetButton(context, "results:filter", "menuab_filteron_xml", "R1");
			}
			else
			{
				resultsHeaderView.SetButton(context, "results:filter", "menuab_filter_xml", "R1");
			}
		}
	}
		
	/**
	 * Applies the pressed filter, then rebuilds the list and action bar. If that leaves zero
	 * sessions it clears where-ins, unchecks the tag, removes its stored tag plus "_f" value,
	 * shows the no-match dialog and rebuilds again. Returns whatever the popover's ButtonPress
	 * returned.
	 */
	@Override public boolean PopoverButtonPress(String tag, boolean bActive) 
	{		
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(this, tag, bActive);
    	UpdateList();
		actionBar.UpdateActionBar();
		
		// Handle no matching items
		//-------------------------
		int len = NumDefinesExpListViewItemsAllGroups();
		if (len == 0)
		{
			// Clear table where-ins, uncheck item, remove from userprofile before 
			//   updating list again and redisplaying popover
			//---------------------------------------------------------------------
			agendaTable.ClearWhereIn();
			// This local holds the inner EPPopoverView and hides the popover field for the rest of
			// the block.
			EPPopoverView popover = this.popover.GetPopover();
			popover.SetState(this, tag, false);
			ApplicationData.GetUserProfile(this).Remove("agenda", tag + "_f", "");
	    	popover.NoMatchingItemsDialog(this);
	    	UpdateList();
		}
        
		return bLaunchedPopoverFilter;
	}

	//===================
	//Action Bar Handler
	//===================
	@Override public void ActionBarButtonPressed() 
	{
		// Clears all filters, refreshes the popover and header button, fetches the agenda table
		// again from ApplicationData, then rebuilds the list and action bar.
		popover.ClearAllFilters();
		popover.UpdateFilterState();
		SetFilterButton();
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
    	UpdateList();
		actionBar.UpdateActionBar();
	}

	@Override public boolean ActionBarHidden() 
	{
		// Hidden when there is no popover or no active filter, so the remove-filters bar shows
		// only while a filter applies.
		return popover == null || !popover.GetPopover().FilterActive();
	}

	@Override public int ActionBarHeight() 
	{
		return 45;
	}

	@Override public String ActionBarIcon() 
	{
		return "button_filter_off_xml";
	}

	@Override public String ActionBarText() 
	{
		String str = "Remove Filters: ";
		// The bar text comes from GetCurrentFilterString, given "Remove Filters: " as prefix.
		return popover.GetCurrentFilterString(str);
	}
	
	// Save and Restore scroll position
	//----------------------------------
    private Parcelable storeListState = null;
    private int storeListPosition = 0;
    /**
     * Pixel top of the first visible child, used as the offset for setSelectionFromTop.
     */
    private int storeItemPosition = 0;
    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";
    
    @Override protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        
        // Only fills the fields; Android calls onRestoreInstanceState before onResume, where the
        // scroll is applied.
        storeListState = state.getParcelable(LIST_STATE_KEY);
        storeListPosition = state.getInt(LIST_POSITION_KEY);
        storeItemPosition = state.getInt(ITEM_POSITION_KEY);
    }
    
    @Override protected void onSaveInstanceState(Bundle state)
    {
    	// Call Parent Version
    	//---------------------
        super.onSaveInstanceState(state);

    	// Capture List Position
    	//-----------------------
        storeListState = expListView.GetLv().onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, storeListState);
        
        // Position plus the first child's top lets onResume return to the same row and offset,
        // e.g. position 12 with top -30 restores row 12 scrolled 30 pixels up.
        storeListPosition = expListView.GetLv().getFirstVisiblePosition();
        state.putInt(LIST_POSITION_KEY, storeListPosition);

        View itemView = expListView.GetLv().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        storeItemPosition = (itemView == null) ? 0 : (itemView.getTop());
        state.putInt(ITEM_POSITION_KEY, storeItemPosition);
    }	
}
