/*
 * Shows exhibitors grouped by category in an expandable list, under a header, a filter action bar,
 * a search bar and a filter popover. Categories come from exhCategoriesXml. onResume, filter
 * presses and the action-bar button each clear the list and then start RunExpensiveOperation in a
 * thread, which fills expoList with one list of exhibitor ids per category.
 * ExpensiveOperationFinished then refreshes the adapter and expands every group. Item views look
 * each id up in exhibitorsTable, clicks open the exhibitor detail, and static helpers store notes
 * and likes in the user profile.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ExhibitorListViewActivity extends NorbeRaActivity implements DefinesExpListViewHandler, NorbeRaLaunchFactoryHandler, 
																				DownloadLibraryHandler, View.OnClickListener, 
																				PopoverViewHandler, DefinesSearchBarViewHandler,
																				DefinesActionBarViewHandler 
{
	String uid = "";
    String hint = "Find by Title or Location";
    
    private String title = "Exhibitors";
    protected DefinesExpListView definesExpListView = null;
    private ExpListAdapter expListViewAdapter = null;
    /**
     * Static, so it is shared by every instance of this activity. Entry i holds the ids for
     * category i of exhCategoriesXml, and the list is cleared before each rebuild.
     */
    private static  ArrayList<ArrayList<String>> expoList = new ArrayList<ArrayList<String>>();

    DefinesSearchBarView searchBar = null;
    private DefinesEPPopoverView popover = null;
    private DefinesTitleButtonHeaderView resultsHeaderView = null;
    private DefinesActionBarView actionBar = null;

	/**
	 * True from the start of a rebuild until ExpensiveOperationFinished. While it is true,
	 * NumDefinesExpListViewItems reports zero children, so the adapter never reads expoList while
	 * it is being built.
	 */
	boolean runningExpensiveOperation = false;
	DefinesAdView adView = null;
	DefinesStandardMediaView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesSpeakerView speakerView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	
	ExhibitorsTable exhibitorsTable = null;
	
	ExhCategoriesXml exhCategoriesXml = null;
	
	@Override
	public void CallDidYouKnow( Context context, int from ) 
	{			
	}

	/**
	 * Clears the running flag before notifying the adapter, so the refresh sees the real child
	 * counts rather than zero.
	 */
	@Override
	public void ExpensiveOperationFinished( boolean skippedSlow,Bundle savedInstanceState) 
	{
		DismissProgressBar();
		runningExpensiveOperation = false;
		Log.i("ExhibitorListViewActivity","ExpensiveOperationFinished");
		GetExpListViewAdapter().notifyDataSetChanged();
		if(definesExpListView != null)
		    definesExpListView.ExpandAll();
	}
	
	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState) 
	{
		return false;		
	}

	@Override
	protected boolean RunExpensiveOperation(Bundle savedInstanceState) 
	{
		runningExpensiveOperation = true;
		Log.i("ExhibitorListViewActivity","RunExpensiveOperation");
		// The table is fetched again on each run. exhCategoriesXml must already be set by
		// BuildActivityAfterViewsCreated.
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this, "exhibitors");
		
		Log.i("ExhibitorListViewActivity","Clear");
		expoList.clear();
		
		int num = exhCategoriesXml.GetNumCategories();
		for(int idx=0;idx < num;idx++)
		{
			// The selector is set, the ids are read and the selector is cleared for each category
			// in turn. Clearing it keeps one category's type selector from staying on the table
			// for the next query.
			String category = exhCategoriesXml.GetTypeName(idx);
			
			exhibitorsTable.AddSelector("type",category);
			ArrayList<String> list = exhibitorsTable.GetUpperIdList("title");
			// The ids are stored as a separate list, independent of the list object the table
			// returned.
			ArrayList<String> array1 = new ArrayList<String>(list); 
	        Collections.copy(array1, list); 
	        exhibitorsTable.ClearSelector("type");
			expoList.add(array1);
		}
		
		Log.i("ExhibitorListViewActivity","RunExpensiveOperation Complete");
		return false;
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// The launching intent must carry extras. A missing title falls back to "Exhibitors".
		title = getIntent().getExtras().getString("title");
		if(title == null)
			title = "Exhibitors";
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() 
	{
		// Loads the table and categories that RunExpensiveOperation and the item and group views
		// read.
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this, "exhibitors");
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(getBaseContext());
		return true;
	}
	@Override
	public void onResume()
	{
		// Clears and redraws the list before the rebuild thread starts, so stale rows are not
		// shown while it runs. actionBar must already exist, and SetHandler creates it.
		super.onResume();
		
		if(definesExpListView != null)
		    definesExpListView.ExpandAll();
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		SetFilterButton();
		if(popover != null)
			popover.GetPopover().UpdateFilterState();
		RunExpensiveOperationInThread(null);
		actionBar.UpdateActionBar();
	}

	@Override
	protected boolean HasHandler() 
	{
		return true;
	}

	/**
	 * Stacks the header, action bar, search bar, separator and expandable list vertically. The
	 * popover is added afterwards to the relative layout, so it sits over them.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{		
		Context context 				= getBaseContext();
		DefinesRelativeView relLayout 	= new DefinesRelativeView(context);
		DefinesLinearView verLayout 	= new DefinesLinearView(context,false);
		verLayout.SetWidthWrap(false);
		  
		resultsHeaderView = new DefinesTitleButtonHeaderView(this,this,IsRoot());
		resultsHeaderView.SetText(title);
		verLayout.AddDefinesView(resultsHeaderView,context);
				
		actionBar = new DefinesActionBarView(context,this);
		verLayout.AddDefinesView(actionBar,context);
		
		searchBar = new DefinesSearchBarView(context,this,true);
		searchBar.SetFocus(false);
		searchBar.SetHint(hint);
		verLayout.AddDefinesView(searchBar,context);
		verLayout.AddDefinesView(new DefinesSeparatorView(context),context);
					
		definesExpListView = (DefinesExpListView)definesView;
		definesExpListView.SetHandler(this);
		verLayout.AddDefinesView(definesExpListView,context);
		relLayout.AddDefinesView(verLayout,context);
	
		// The three lists line up by index: "like" is Starred with menu_star, and "note" is Notes
		// with menu_note. FillFilters fills filterButtonDown for these names under "exhibitors".
		ArrayList<String> filterNames = new ArrayList<String>();
		filterNames.add("like");
		filterNames.add("note");
	    
	    ArrayList<String> filterTitles = new ArrayList<String>();
	    filterTitles.add("Starred");
	    filterTitles.add("Notes");
	    
	    ArrayList<String> filterImageIds = new ArrayList<String>();
	    filterImageIds.add("menu_star");
	    filterImageIds.add("menu_note");
	    
	    ArrayList<Boolean> filterButtonDown = new ArrayList<Boolean>();
	    EPPopoverView.FillFilters(this,"exhibitors",filterNames,filterTitles,filterImageIds,filterButtonDown);
	    
	    popover = new DefinesEPPopoverView(this, filterNames,filterTitles,filterImageIds,filterButtonDown,2,resultsHeaderView.GetHeight(),"exhibitors",this);
	    relLayout.AddDefinesView(popover,context);
	    // SetFilterButton reads the popover, so it must run after the popover is created.
	    SetFilterButton();
		
		return relLayout;
	}

	@Override
	public BaseExpandableListAdapter GetExpListViewAdapter() 
	{
		// The adapter is created once, on first request, and reused after that.
		if(expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}

	/**
	 * Categories of type "preview" get the image cell; all others get the text-only cell. The note
	 * marker shows whenever a note item exists.
	 */
	@Override
	public View DefinesExpListViewItemView(View convertView, int groupPos, int childPos, boolean isLastChild) 
	{
		View view;
		// The group position doubles as the category index into both expoList and
		// exhCategoriesXml.
		String uid = expoList.get(groupPos).get(childPos);
		if(exhCategoriesXml.GetType(groupPos).equals("preview"))
		{
			ExhibitorData exhibitorData = new ExhibitorData();
			exhibitorsTable.GetTableData(uid, exhibitorData);
				
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this,this,exhibitorData.GetImg(),exhibitorData.GetTitle(),exhibitorData.GetLoc(),ApplicationData.GetUserProfile().ItemExists("exhibitors","note",uid),ExhibitorListViewActivity.LikeExists(uid));						
		}
		else
		{
			ExhibitorData exhibitorData = new ExhibitorData();
			exhibitorsTable.GetTableData(uid, exhibitorData);			
			view = NorbeRaViewFactory.CreateExhibitorTextView(this,exhibitorData.GetTitle(),exhibitorData.GetLoc(),ApplicationData.GetUserProfile().ItemExists("exhibitors","note",uid),ExhibitorListViewActivity.LikeExists(uid));			
		}
		return view;
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v,int groupPos, int childPos) 
	{
		String uid = expoList.get(groupPos).get(childPos);
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, getBaseContext(), uid,this);
	}

	@Override
	public int NumDefinesExpListViewGroupItems() 
	{
		Context context = getBaseContext();
		// Reloads the categories on every call and replaces the field, so the group count follows
		// the current category data.
		exhCategoriesXml = ApplicationData.GetExhCategoriesXml(context);
		int num = exhCategoriesXml.GetNumCategories();
		return num;
	}

	@Override
	public int NumDefinesExpListViewItems(int groupPos) 
	{
		// Any group reports zero children while a rebuild runs or before expoList has been filled.
		return (runningExpensiveOperation || expoList.size() <= 0) ? 0 : expoList.get(groupPos).size();
	}

	@Override
	public View DefinesExpListViewGroupItemView(View convertView, int groupPosition,boolean isExpanded) 
	{
		Context context = getBaseContext();
		// Each group header shows its category name in the app's secondary color.
		return NorbeRaViewFactory.CreateOffsetBannerCellView(context, "",exhCategoriesXml.GetTypeName(groupPosition),ApplicationData.Get(this).SECONDARY_COLOR);
	}

	@Override
	public void onClick(View view) 
	{
		Context context = getBaseContext();
		// Dispatches on the view tag. "results:filter" opens the popover, updates the filter icon
		// and shows a hint; "HomeButton" goes to the base class; any other tag is ignored.
		if(view.getTag().equals("results:filter"))
		{
			popover.GetPopover().Show();
			SetFilterButton();
			
			NorbeRaActivity.DidYouKnow(context, "FilterClick", "Use the filter to reduce the number of items to just those you are interested in.");			
		}
		else if(view.getTag().equals("HomeButton"))
		{
			super.onClick(view);
		}
	}
	
	public static boolean NoteAdd(String uid)
	{
		// A note is stored under section "exhibitors", kind "note", keyed by uid, with an empty
		// value.
		return ApplicationData.GetUserProfile().Add("exhibitors","note",uid,"","store",uid);
	}
	
	public static boolean NoteRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("exhibitors","note",uid);
	}
	
	public static String NoteGet(String uid)
	{
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors","note",uid);
		return item != null ? item.GetVal() : "";
	}
	
	public static boolean LikeAdd(String uid)
	{
		// A like is stored under kind "like", keyed by uid, with the value "0".
		return ApplicationData.GetUserProfile().Add("exhibitors","like",uid,"0","store",uid);
	}
	
	public static boolean LikeRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("exhibitors","like",uid);
	}
	
	public static boolean LikeExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("exhibitors","like",uid);
	}

	@Override
	public void DownloadLibraryUpdate(String id) 
	{
		// Redraws the list when library content arrives, so cells can pick up new data.
		GetExpListViewAdapter().notifyDataSetChanged();
		if(ApplicationData.EP_DEBUG)
			Log.i("ExhibitorListViewActivity", "Library Update");
	}
	
	@Override
	public void DownloadLibraryUpdatePercent(String id, int percent) 
	{
	}
	
	@Override
	public void DownloadLibraryUpdateFailed(String id,boolean bNoSpace)
	{
	
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String id)
	{

	}	
	
	void SetFilterButton()
	{
		Context context = this.getBaseContext();		
		// Shows the filter-on icon whenever the popover reports an active filter, and the plain
		// icon otherwise.
		if(popover.GetPopover().FilterActive())
			resultsHeaderView.SetButton(context,"results:filter","menuab_filteron_xml","R1");
		else
			resultsHeaderView.SetButton(context,"results:filter","menuab_filter_xml","R1");
	}

	@Override
	public boolean PopoverButtonPress(String buttonName, boolean active) 
	{
		// The list is cleared on every press, but it is rebuilt only for the "like" and "note"
		// buttons. Any other button name leaves it empty until the next rebuild.
		boolean retVal =  popover.GetPopover().ButtonPress(this,buttonName, active);
		SetFilterButton();
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		if(buttonName.equals("like") || buttonName.equals("note"))
			RunExpensiveOperationInThread(null);
		actionBar.UpdateActionBar();
		return retVal;
	}


	@Override
	public void OnSearchBarSelect(String searchTerm) 
	{
		// Opens the search overlay. A chosen result comes back through SearchOverlayItemSelected.
		NorbeRaLaunchFactory.LaunchSearchOverlay(this,"exhibitors",hint);
	}
	
	@Override	
	public int OnSearchBarButtonClick(String buttonName,String searchTerm) 
	{
		return 0;
	
	}
	@Override
	public int OnSearchBarButtonKeyInput(String tag) 
	{
		return 0;
	}
	
	public void SearchOverlayItemSelected(String uid)
	{
		Context context = getBaseContext();
		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, context, uid,this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the table's where-in state when the activity is destroyed.
		exhibitorsTable.ClearWhereIn();
	}
	

	@Override
	public void ActionBarButtonPressed() 
	{
		// Clears every filter, then resets the list and rebuilds it from scratch.
		popover.ClearAllFilters();
		popover.UpdateFilterState();
		SetFilterButton();
		exhibitorsTable = (ExhibitorsTable)ApplicationData.GetTable(this, "exhibitors");
		expoList.clear();
		GetExpListViewAdapter().notifyDataSetChanged();
		definesExpListView.ExpandAll();
		actionBar.UpdateActionBar();
		RunExpensiveOperationInThread(null);
	}
	@Override
	public boolean ActionBarHidden()
	{
		// The action bar shows only while the popover exists and has an active filter.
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
		// The prefix is passed in, and the popover appends the current filter description to it.
		String txt = "Remove Filters: ";
		return popover.GetCurrentFilterString(txt);
	}
}
