/*
 * Shows the articles of one journal issue in an expandable list, grouped by category, with a
 * filter popover and a search overlay. The volume and issue numbers come from the launching
 * intent. The journal manager supplies the issue title, the categories and each category's article
 * ids, and the "mediaext" media table supplies each article's data. mediaIdListList caches one id
 * list per category: GetNumberOfSections sizes it and NumDefinesExpListViewItems refills one
 * entry, so both must run before the row-view and click handlers read ids from it by group and
 * child position.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class IssueActivity extends NorbeRaListActivity  implements JournalManagerHandler,
																	DefinesExpListViewHandler, 
																	View.OnClickListener, 
																	NorbeRaLaunchFactoryHandler, 
																	DefinesActionBarViewHandler,
																	PopoverViewHandler,
																	DefinesSearchBarViewHandler
{
	/**
	 * Volume and issue numbers read from the intent extras in BeforeActivityCreated; they stay -1
	 * only if that read throws first.
	 */
	private int vol = -1;
	private int issue = -1;

	/**
	 * One list of article ids per category, indexed by group position; the outer list grows in
	 * GetNumberOfSections and each inner list is refilled by NumDefinesExpListViewItems.
	 */
	private ArrayList<ArrayList<String>> mediaIdListList = new ArrayList<ArrayList<String>>();
	
	/**
	 * Header text used by SetHandler; replaced by the issue title whenever a GetIssue lookup
	 * succeeds.
	 */
	private String title = "Issues";
	
	/**
	 * Media table for "mediaext", fetched in BeforeActivityCreated and again before rows are read
	 * or clicked; OnSearchBarSelect and PopoverButtonPress use whatever was last stored here.
	 */
	MediaTable mediaTable = null;
	
    @Override
    protected boolean HasHandler()
    {
    	return true;
    }
    
	@Override
	public void onResume()
	{
		super.onResume();		
		PopoverHint("");
	}

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
    	// Any exception, such as getExtras returning null, is only logged, and the method still
    	// returns true.
    	try
    	{  		
        	Bundle extras = getIntent().getExtras();
	        vol = extras.getInt("vol");
	        issue = extras.getInt("issue");
	        
	        mediaTable = (MediaTable) ApplicationData.GetTable(IssueActivity.this, "mediaext");
	       
            JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(IssueActivity.this, this);
            // One-element arrays serve as out-parameters that GetIssue fills when it returns true.
            String[] issueTitle = new String[1];
            String[] issueUrl = new String[1];
            String[] issueImg = new String[1];
            if (jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg))
            {
            	title = issueTitle[0];
            	// The issue's url is added as a "mediaicon" selector only when the lookup
            	// succeeds; the same step is repeated before searching and filtering.
            	mediaTable.AddSelector("mediaicon", issueUrl[0]);
            }
		}			
    	catch(Exception e)
    	{
    		Log.e("IssueActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
    	}
	
    	return true;
	}
	
    @Override
    protected NorbeRaTable GetTable()
    {
    	return ApplicationData.GetTable(IssueActivity.this, "mediaext");
    }
    
    @Override
    protected String GetTableName()
    {
    	return "mediaext";
    }
    
	@Override
	protected boolean BuildActivityAfterViewsCreated() { return true; }

	@Override
	protected boolean ShowQuickSearch()
	{
		return true;
	}
    
    @Override
    public void OnSearchBarSelect(String searchTerm)
    {
        // Re-adds the issue selector, drops any where-in restriction on the table, then opens the
        // search overlay for "mediaext"; the search term is not read here.
        String[] issueTitle = new String[1];
        String[] issueUrl = new String[1];
        String[] issueImg = new String[1];
        JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);
        if (jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg))
        {
        	mediaTable.AddSelector("mediaicon", issueUrl[0]);
        }
    	
		if (ShowQuickSearch())
		{
		   	// GetTable fetches the table afresh on each call, so the null check and the clear may
		   	// act on separate lookups.
		   	if (GetTable() != null)
		   		GetTable().ClearWhereIn();
		   			
			NorbeRaLaunchFactory.LaunchSearchOverlay(this,GetTableName(),true);
		}
    }    

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{	
		// Stacks the header, action bar, unfocused search bar and expandable list vertically, then
		// places the filter popover over them in the relative layout.
		Context context = getBaseContext();
		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		DefinesLinearView verLayout = new DefinesLinearView(context,false);
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());	
		resultsHeaderView.SetText(title);
		verLayout.AddDefinesView(resultsHeaderView, context);		
		actionBar = new DefinesActionBarView(this, this);		
		verLayout.AddDefinesView(actionBar,context);
		searchBar = new DefinesSearchBarView(context, this, true);
		searchBar.SetFocus(false);
		verLayout.AddDefinesView(searchBar,context);
		expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		expListView.SetGroupIndicator("carat_2x_xml");
		verLayout.AddDefinesView(expListView,context);

		relLayout.AddDefinesView(verLayout, context);					

        // Lists kept parallel by index: "like" is labelled Starred with the star icon, and "note"
        // is labelled Notes.
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("like");
        nameList.add("note");

        ArrayList<String> labelList = new ArrayList<String>();
        labelList.add("Starred");
        labelList.add("Notes");
        
        ArrayList<String> iconList = new ArrayList<String>();
        iconList.add("menu_star");
        iconList.add("menu_note");
        
        ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		
        boolean bShowSecondaryFilters = true;

        // FillFilters receives the three lists and the empty stateList before the popover is built
        // from them.
        EPPopoverView.FillFilters(IssueActivity.this, "mediaext", nameList, labelList, iconList, stateList, bShowSecondaryFilters);

        // Built after the header so the header's height can be passed in.
        popover = new DefinesEPPopoverView(this,nameList,labelList,iconList,stateList,2, resultsHeaderView.GetHeight(), 
        		"mediaext", this);		
		relLayout.AddDefinesView(popover, context);					

        // Runs after the popover exists, so the header filter button shows the on or off icon.
        SetFilterButton();
            
		return relLayout;
	}    


    @Override
    int GetNumberOfSections()
    {
    	// Returns the category count, replacing mediaIdListList with that many empty lists when it
    	// is shorter; it never shrinks. Example: 3 lists and 5 categories gives 5 new empty lists;
    	// 5 lists and 3 categories keeps the old 5.
    	JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);
    	
    	int numCategories = jMgr.GetNumCategories(vol,issue);

    	if (mediaIdListList.size() < numCategories)
    	{
    		mediaIdListList = new ArrayList<ArrayList<String>>();
    		for (int i=0; i<numCategories; i++)
    		{
    	    	ArrayList<String> mediaIdList  = new ArrayList<String>();
    			mediaIdListList.add(mediaIdList);
    		}
    	}
    	return numCategories;
    }

    
	@Override
	public int NumDefinesExpListViewItems(int groupIndex)
	{
        String[] category = new String[1];
       	// The group's cached ids are cleared first, so a failed category lookup leaves an empty
       	// list and 0 rows; get throws if GetNumberOfSections has not yet sized the list.
       	mediaIdListList.get(groupIndex).clear();    	
        JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);

        if (jMgr.GetCategory(vol, issue, groupIndex, category))
        {           	
            // GetArticlesIdList fills the cached list, and its return value is used as the row
            // count.
            return  jMgr.GetArticlesIdList(category[0],vol,issue,mediaIdListList.get(groupIndex));        	
        }
        return 0;
	}

	
	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded)
	{
    	JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);    	
        String[] category = new String[1];
        
        if (jMgr.GetCategory(vol, issue, groupIndex, category))
        {
            ArrayList<String> mediaIdList = new ArrayList<String>();
            jMgr.GetArticlesIdList(category[0],vol,issue,mediaIdList);
            
            View convertView = v;

            // A recycled view is refilled; a new one is created only when none is passed in.
            if (v == null)
            	convertView = NorbeRaViewFactory.CreateVolumeCategoryGroupView(this);

            return NorbeRaViewFactory.FillVolumeCategoryGroupView(this, convertView, category[0]);
        }
        else
        {
			Log.e("IssueActivity", "Unable to get category.");
			// On failure a fresh, unfilled group view is returned instead of null.
			return NorbeRaViewFactory.CreateVolumeCategoryGroupView(this);
		}        
	}

	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
	{
		JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);	    	
		String[] title = new String[1];
		String[] url = new String[1];
		String[] img = new String[1];

		// The issue lookup only gates the row; its output values are not used below.
		if (jMgr.GetIssue(vol, issue, title, url, img))
		{
			mediaTable = (MediaTable) ApplicationData.GetTable(IssueActivity.this, "mediaext");
			
			MediaData mediaData = new MediaData();
						
			// Loads only the name and meta3 fields for the id cached at this group and child
			// position.
			if (mediaTable.GetTableDataOnlyNameAndMeta3(mediaIdListList.get(groupPosition).get(childPosition), mediaData))
			{
				boolean bLike = ApplicationData.GetUserProfile().ItemExists("mediaext", "like", mediaData.GetId());
				boolean bNote = ApplicationData.GetUserProfile().ItemExists("mediaext", "note", mediaData.GetId());			

				boolean bDownloaded = false;
				// Counts as downloaded only when the library has an item for the article URL and
				// that item is local.
				DownloadLibraryItem item = ApplicationData.Get(IssueActivity.this).GetDownloadLibrary(this).GetItem(mediaData.GetURL());
				if (item != null)
           		{
					if (item.GetLocal())
						bDownloaded = true;
           		}
							
				boolean bAuth = false;
				
				String expireDate = mediaData.GetStop();
				String currDate = EPUtility.GetCurrentDate2(this);
				
				// Authorised only when a stop date is present and CompareDate2(current date, stop
				// date) is zero or less; an empty stop date never authorises.
				if ((expireDate.length() > 0) && (EPUtility.CompareDate2(currDate , expireDate) <= 0))
					bAuth = true;
				
				return NorbeRaViewFactory.FillMediaIntHtmlItemView(IssueActivity.this, v == null ? NorbeRaViewFactory.CreateMediaIntHtmlItemView(IssueActivity.this) : v, mediaData, bLike, bNote, bAuth, bDownloaded);
			}
		}
		else
		{
			Log.e("IssueActivity", "Unable to get issue");
		}
		
		// Fallback blank row when the issue or article lookup fails.
		return NorbeRaViewFactory.CreateMediaIntHtmlItemView(IssueActivity.this);
	}

    @Override
    public boolean PopoverButtonPress(String name, boolean state)
    {
    	JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);
        
    	String[] issueTitle = new String[1];
        String[] issueUrl = new String[1];
        String[] issueImg = new String[1];

        if (jMgr.GetIssue(vol, issue, issueTitle, issueUrl, issueImg))
        {
        	title = issueTitle[0];
        	mediaTable.AddSelector("mediaicon", issueUrl[0]);
        }

    	// The popover applies the toggle; its result is returned at the end unchanged.
    	boolean bLaunchedPopoverFilter = popover.GetPopover().ButtonPress(IssueActivity.this,name,state);
			
		UpdateList();
			
		actionBar.UpdateActionBar();

		// Counted after UpdateList, so the count reflects the newly applied filter across all
		// groups.
		int num = NumDefinesExpListViewItemsAllGroups();
		// When the filter matches nothing, the table restriction is cleared, this filter is
		// switched off, its "<name>_f" profile entry is removed, a no-match dialog is shown and
		// the list is rebuilt.
		if (num == 0)
		{
			mediaTable.ClearWhereIn();
				 				
			EPPopoverView popoverView = popover.GetPopover();
				 				
			popoverView.SetState(this, name, false);

			UserProfile userProfile = ApplicationData.GetUserProfile(this);
			userProfile.Remove("mediaext", name + "_f", "");
				 				
			popoverView.NoMatchingItemsDialog(this);
						
			UpdateList();
		}

		// Second refresh so the action bar reflects the reset when one happened.
		actionBar.UpdateActionBar();			
			
		return bLaunchedPopoverFilter;
    }    

    
    @Override
	void SetFilterButton()
	{
		Context context = getBaseContext();

        // popover stays null until SetHandler creates it, so an earlier call leaves the button
        // unchanged.
        if (popover != null)
        {
        	if (popover.GetPopover().FilterActive())
            	resultsHeaderView.SetButton(context, "results:filter", "menuab_filteron_xml","R1");
        	else
        		resultsHeaderView.SetButton(context, "results:filter", "menuab_filter_xml","R1");
        }
	}
            
	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{	
    	JournalManager jMgr = ApplicationData.Get(IssueActivity.this).GetJournalManager(this,this);    	
		String[] title = new String[1];
		String[] url = new String[1];
		String[] img = new String[1];

		if (jMgr.GetIssue(vol, issue, title, url, img))
		{
			mediaTable = (MediaTable) ApplicationData.GetTable(IssueActivity.this, "mediaext");
		
			MediaData mediaData = new MediaData();
			if (mediaTable.GetTableData(mediaIdListList.get(groupPosition).get(childPosition), mediaData))
		    {
				ArrayList<String> idList = new ArrayList<String>();
				// Ids from every category are flattened in group order and passed with the tapped
				// item as its associated ids.
				for (int idx=0; idx<mediaIdListList.size(); idx++)
					idList.addAll(mediaIdListList.get(idx));
				
		    	NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(IssueActivity.this, "mediaext", title[0], mediaData, idList, true, this);
		    }
		}
	}
		
	@Override
	public void JournalManagerUpdate()
	{
	}
	
	@Override
	public void JournalManagerFailed()
	{
	}
	
	@Override
	public void JournalManagerAuthRequired()
	{
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {}
	
}
