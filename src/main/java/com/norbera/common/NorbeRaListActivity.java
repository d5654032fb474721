/*
 * Base activity for filterable, sectioned lists shown in an expandable list view. SetHandler
 * builds a header, an action bar, an optional search bar and the list, then adds a filter popover
 * beside them in a relative layout. The list callbacks forward to overridable hooks (section and
 * row counts, create and fill views, row selection), which by default give an empty list. Filter
 * changes from the popover or the action bar all go through UpdateList, which updates the filter
 * button and refreshes and expands the list. Scroll position is captured in onSaveInstanceState,
 * restored into fields in onRestoreInstanceState and applied in onResume.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NorbeRaListActivity extends NorbeRaActivity implements 
																		   DefinesExpListViewHandler, 
																		   View.OnClickListener, 
																		   NorbeRaLaunchFactoryHandler, 
																		   PopoverViewHandler,
																		   DefinesActionBarViewHandler,
																		   DefinesSearchBarViewHandler
{
	/**
	 * Both are filled from intent extras in BeforeActivityCreated; a non-empty urn turns off the
	 * secondary filters in the popover.
	 */
	String title = "";
	String urn   = "";
	
	protected DefinesEPPopoverView 			  popover            	= null;
	protected DefinesTitleButtonHeaderView 	  resultsHeaderView  	= null;
	protected DefinesActionBarView 			  actionBar 		 	= null;
	protected DefinesExpListView 			  expListView        	= null;
	protected ExpListAdapter 				  expListViewAdapter 	= null;
	protected DefinesSearchBarView            searchBar                  = null;
	List<List<String>> 						  idListList         	= new ArrayList<List<String>>();
	
	/**
	 * Scroll state of the list: the list's own saved state, the first visible position and that
	 * row's pixel offset from the top.
	 */
	private Parcelable storeListState   = null; 
	private int storeListPosition       = 0;
	private int storeItemPosition       = 0;
	
	/**
	 * Subclass hooks; if either quick or full search returns true, SetHandler adds a search bar.
	 */
	protected boolean ShowQuickSearch()
	{
		return false;
	}
	protected boolean ShowFullSearch()
	{
		return false;
	}
	protected String SearchHint()
	{
		return "Find by Title";
	}
	
	public void OnFilterClick()
	{
		Context context = getBaseContext();
		// Launches the session filter URN from the application data, with this activity as
		// handler.
		String urn      = ApplicationData.Get( context ).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, urn, this);
	}
	
	@Override
	protected boolean HasHandler()
	{
		return true;
	}
	
	@Override
	protected DefinesView SetHandler( DefinesView definesView )
	{
		// The vertical stack holds header, action bar, optional search bar and list; the popover
		// is added after it into the same relative layout.
		Context context                    = getBaseContext();
		DefinesRelativeView relLayout      = new DefinesRelativeView(      context );
		DefinesLinearView   verLayout      = new DefinesLinearView(        context, false );
		
	    resultsHeaderView = new DefinesTitleButtonHeaderView( this, this, IsRoot());	
	    resultsHeaderView.SetText(title);	    
	    verLayout.AddDefinesView( resultsHeaderView, context );
	    
	    actionBar = new DefinesActionBarView( context, this );
		verLayout.AddDefinesView( actionBar, context );
		
		if ( ShowQuickSearch() || ShowFullSearch() )
		{
	    	searchBar = new DefinesSearchBarView( context, this, true );
	    	searchBar.SetHint( SearchHint() );
	    	searchBar.SetBackgroundColor( ApplicationData.Get( context ).BANNER_COLOR );
	    	verLayout.AddDefinesView( searchBar, context );
		}
		
		expListView = new DefinesExpListView( context ); 
		expListView.SetHandler(this);
		expListView.SetGroupIndicator("carat_2x_xml");
		verLayout.AddDefinesView( expListView, context );

		relLayout.AddDefinesView( verLayout, context );

		// These three lists are parallel: entries at the same index describe one filter by name,
		// label and icon, so they must be added together.
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();

		nameList.add("like");
		labelList.add("Starred");
		iconList.add("menu_star");

		nameList.add("note");
		labelList.add("Notes");
		iconList.add("menu_note");

		if ( ShowScheduleFilterOption() )
		{
			nameList.add("schedule");
			labelList.add("Scheduled");
			iconList.add("menu_schedule");
		}

		// The maximum matches the number of filters just added: 3 with the schedule option,
		// otherwise 2.
		int popoverMaxFilters = ShowScheduleFilterOption() ? 3 : 2;

		// Setup and Add popover to the view
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();

		// secondary filters are only shown when no url was passed in
		EPPopoverView.FillFilters(this, GetTableName(), nameList, labelList,  iconList, stateList, urn.length() > 0 ? false : true);

		// The popover is given the header height, so the header must be built before it.
		popover = new DefinesEPPopoverView(this, nameList, labelList, iconList, stateList, popoverMaxFilters, resultsHeaderView.GetHeight(), GetTableName(), this);
		popover.SetStoreSettings(StorePopoverSetting());
		relLayout.AddDefinesView( popover, context );

		// Called last because it needs both the popover and the header to exist.
		SetFilterButton();

		return relLayout;
	}

	protected boolean StorePopoverSetting()
	{
		return true;
	}

	protected NorbeRaTable GetTable()
	{
		return null;
	}
	
	protected String GetTableName()
	{
		return "";
	}
	
	protected boolean ShowScheduleFilterOption()
	{
		return false;
	}
	
	//*****************************************************************************
	@Override
	protected boolean BeforeActivityCreated( Bundle savedInstanceState )
	{
		// With no extras, title and urn stay empty; with extras, a missing title becomes
		// "Sessions" and a missing url becomes an empty string.
		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			title    = extras.getString("title");
			if ( title == null ) title = "Sessions";
			urn      = extras.getString("url");
			if ( urn == null   ) urn   = "";
		}

		return true;
	}
	
	protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
	
	//*******************************************************************************8
    public void onClick(View v) 
	{
		Context context = getBaseContext();
		// Views routed here must carry a non-null tag, since getTag() is compared directly.
		if ( v.getTag().equals("results:filter")) 
    	{
		   popover.GetPopover().Show();
		   NorbeRaActivity.DidYouKnow( context, "FilterClick", EPLocal.GetString( 207 ) );
    	}
		else if ( v.getTag().equals("HomeButton") )
		{
			super.onClick(v);
		}
	}
    
    //*******************************************************************************************************
    public ExpListAdapter GetExpListViewAdapter()		
    {
    	   // Created lazily once and reused, so UpdateList notifies the same adapter the list
    	   // uses.
    	   if ( expListViewAdapter == null )
   			expListViewAdapter = new ExpListAdapter( this );

  	 		return expListViewAdapter;
   }
    
    public View DefinesExpListViewGroupItemView( View v, int groupIndex, boolean isExpanded )
    {
    	View lv = v;
    	// Group views use row 0 in the check; by default a new view is built only when there is
    	// none to recycle.
    	if ( NeedsNewView( groupIndex, 0, v ) )
    	{
    		lv = CreateGroupView( groupIndex );
    	}
    	return FillGroupView( groupIndex, lv );
    }

    protected boolean NeedsNewView( int section, int row, View v )
    {
    	// Subclasses can override this to force a fresh view, for example when a recycled view has
    	// the wrong layout.
    	return ( v == null );
    }
    
    public View DefinesExpListViewItemView( View v, int groupPosition, int childPosition, boolean isLastChild)
    {
    	View lv = v;
    	if ( NeedsNewView( groupPosition, childPosition, v ) )
    	{
    		lv = CreateRowView( groupPosition, childPosition );
    	}
    	return FillRowView( groupPosition, childPosition, lv );
    }

    public void DefinesExpListViewOnItemClick( View v, int groupPosition, int childPosition )
    {
    	OnRowSelect( groupPosition, childPosition );   
    }

    public int NumDefinesExpListViewGroupItems()
    {
    	return GetNumberOfSections();
    }
    public int NumDefinesExpListViewItemsAllGroups()
    {
    	int rows = 0;
    	// Sums the rows of every section; sections with 3 and 2 rows give 5. PopoverButtonPress
    	// uses a total of 0 to detect an empty filter result.
    	for ( int i = 0; i < GetNumberOfSections(); i++ ) rows += NumDefinesExpListViewItems( i );
    	return rows;
    }
      
    public int NumDefinesExpListViewItems( int groupIndex )
    {
    	return GetNumberOfRows( groupIndex );
    }
    protected void UpdateList()
	{
    	SetFilterButton();
	if (popover != null && popover.GetPopover() != null && popover.GetPopover().PrimaryFilterActive()) {}
        // The adapter is notified first, then every group is expanded, so each refresh shows all
        // rows.
        GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();
	}

	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onPause() 
	{
		super.onPause();
	}
	
	
	public void onResume() 
	{
		super.onResume();
		
		// The filter state is synced from the popover before the list is rebuilt, so the list and
		// the filter button reflect the current filters.
		if ( popover != null )
		   popover.GetPopover().UpdateFilterState();
	    UpdateList();	
	    SetFilterButton();
	    actionBar.UpdateActionBar();
	    
	    // The scroll state is applied after UpdateList so the position refers to the refreshed
	    // rows.
	    if ( storeListState != null )
	    {
	    	expListView.GetLv().onRestoreInstanceState( storeListState );
	    	expListView.GetLv().setSelectionFromTop( storeListPosition, storeItemPosition );
	    }
	}
	
	public void PopoverHint( String hintText )
	{
		   // The hint is shown only once: after the popover opens, the setting is stored and later
		   // calls return at once.
		   if ( ApplicationData.GetSettingBool( "urn:norbera:all:agenda:hide:popover", this) == true )
			   return;

		   // An empty hint skips the toast, but the popover is still shown.
		   if ( hintText.length() > 0 )
		   {
			   for ( int i = 0; i < 2; ++i )
					Toast.makeText( this, hintText, Toast.LENGTH_LONG).show();
		   }
	
		   popover.GetPopover().Show();
		   ApplicationData.SetSettingBool( "urn:norbera:all:agenda:hide:popover", true, this);
	}

	void SetFilterButton()
	{
		   Context context = getBaseContext();
		   if ( popover != null )
		   {
			   // The header filter button shows the "on" icon while any filter is active and the
			   // plain icon otherwise.
			   if ( popover.GetPopover().FilterActive() )
			   {
			      resultsHeaderView.SetButton( context, "results:filter", "menuab_filteron_xml", "R1");
			   }
			   else
			   {
			      resultsHeaderView.SetButton( context, "results:filter", "menuab_filter_xml", "R1");
			   }
		   }
	}
    
	//****************************************************************************
	//*************** Selections from the filter
	public boolean PopoverButtonPress( String name, boolean state )
	{
		// The popover applies the pressed filter first, then the list and action bar are refreshed
		// so the row count below is current.
		boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress( this, name, state);
		UpdateList();
		actionBar.UpdateActionBar();
		
		// if there are no entries, turn off the filter and show a dialog box
	    int num = NumDefinesExpListViewItemsAllGroups();
		// When the filter leaves no rows, it is undone: the table filter is cleared, the filter is
		// switched off and its stored profile entry (name plus "_f", e.g. "like_f") is removed
		// before the dialog is shown. GetTable returns null here, so subclasses that use filters
		// must override it.
		if(num == 0)
		{
			// Clear the filter
			GetTable().ClearWhereIn();
			EPPopoverView popover = this.popover.GetPopover();
			
			popover.SetState( this, name, false );
			ApplicationData.GetUserProfile( this ).Remove( GetTableName(), name + "_f", "" );
			popover.NoMatchingItemsDialog( this );
			UpdateList();
		}		
		
		return bLaunchedPopoverFilter;
	}
	
	//****************************************************************************
	//*************** For Action Bar
	public void ActionBarButtonPressed() // DefinesActionBarViewHandler	
	{
		// Clears every filter, syncs the popover, then refreshes the button, list and action bar
		// in the same order as onResume.
		popover.ClearAllFilters();
		popover.UpdateFilterState();
		SetFilterButton();
		UpdateList();
		actionBar.UpdateActionBar();
	}
	
	public boolean ActionBarHidden() // DefinesActionBarViewHandler	
	{
		// The action bar is hidden when there is no popover or no filter is active, so it only
		// appears while filters can be removed.
		return popover == null || popover.GetPopover().FilterActive() == false;
	}
	
	public int ActionBarHeight() // DefinesActionBarViewHandler	
	{		
		return 45;
	}

	public String ActionBarIcon() // DefinesActionBarViewHandler	
	{		
		return "button_filter_off_xml";
	}
	
	public String ActionBarText() // DefinesActionBarViewHandler	
	{	
		String msg = "Remove Filters: ";	
		// The prefix is passed to the popover, which builds the text from the current filters.
		return popover.GetCurrentFilterString( msg );
	}
	
	
	//****************************************************************88
	//*********************
    @Override
    protected void onRestoreInstanceState(Bundle state) 
    {
        super.onRestoreInstanceState(state);
        // These values are only stored here; onResume, which Android calls after
        // onRestoreInstanceState, applies them.
        storeListState     = state.getParcelable (LIST_STATE_KEY);
        storeListPosition  = state.getInt(LIST_POSITION_KEY);
        storeItemPosition  = state.getInt(ITEM_POSITION_KEY);
    }
       
    @Override
    protected void onSaveInstanceState(Bundle state) 
    {
        super.onSaveInstanceState(state);
        storeListState = expListView.GetLv().onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, storeListState);
        
        // The first visible position and its top offset in pixels are the pair that
        // setSelectionFromTop needs in onResume.
        storeListPosition = expListView.GetLv().getFirstVisiblePosition();
        state.putInt(LIST_POSITION_KEY, storeListPosition);
       
        View itemView = expListView.GetLv().getChildAt(0);
        // An empty list has no child views, so the offset defaults to 0.
        storeItemPosition  = itemView == null ? 0 : itemView.getTop();
        state.putInt(ITEM_POSITION_KEY, storeItemPosition);
    }
    
    private static final String LIST_STATE_KEY     = "listState";
    private static final String LIST_POSITION_KEY  = "listPosition";
    private static final String ITEM_POSITION_KEY  = "itemPosition";

    //*************************************
    int   GetNumberOfSections() 
    {
    	// Default hooks describe an empty list: no sections, no rows, blank titles and a white
    	// section color.
    	return 0; 
    }
  	String   GetSectionTitle( int section ) 
  	{
  		return ""; 
  	}
  	String   GetSectionColor( int section ) 
  	{
  		return "FFFFFF"; 
  	}
  	String   GetSectionRightTitle( int section ) 
  	{
  		return "";
  	}
  	
  	int  GetNumberOfRows( int section ) 
  	{
  		return 0; 
  	}
  	
  	int     GetRowHeight() 
  	{
  		return 40; 
  	}
  	
    View  CreateGroupView( int section )
    {
    	// Section headers default to an offset banner cell showing the section title.
    	return NorbeRaViewFactory.CreateOffsetBannerCellView( this, "", GetSectionTitle( section ), -1 );
    }
    View  FillGroupView( int section, View v )
    {
    	return v;
    }
    
	View  CreateRowView( int section, int row )
    {
    	// Rows default to a blank view, which subclasses replace together with FillRowView.
    	return new View( this );    
    }
    View FillRowView( int section, int row, View v )
    {
    	return v;
    }
    void OnRowSelect( int section, int row )
    {
    }
    
    // Defines SearchBar
	@Override
	public int OnSearchBarButtonClick(String buttonName, String searchTerm) 
	{
		// Search bar callbacks return 0 and do nothing by default.
		return 0;
	}
	
	public int OnSearchBarButtonKeyInput( String searchTerm ) 
	{
		return 0;
	}
	
	public void OnSearchBarSelect( String searchTerm ) 
	{
		// Only quick search acts on selection: it clears the table filter, if there is a table,
		// before launching the search overlay for this table name.
		if ( ShowQuickSearch() )
		{
			if ( GetTable() != null )
				GetTable().ClearWhereIn();
		    NorbeRaLaunchFactory.LaunchSearchOverlay( this, GetTableName() );
		}
	}
	
	public void CallDidYouKnow( Context context, int dyk )
	{
	}
}
