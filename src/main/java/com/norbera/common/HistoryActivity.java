/*
 * Shows the user's history of viewed, liked or noted items as an expandable list with one section
 * per non-empty source table (articles, media, speakers, exhibitors, agenda, members). onResume
 * builds parallel per-table lists of record ids and timestamps from the user profile, picking
 * "like", "note" or "viewed" entries from the active popover filter. The list callbacks map each
 * visible section back to a table through GetIndex, then build or refill rows from per-type data
 * caches that onPause clears. Each row is wrapped with a right-aligned "time ago" label.
 * PopoverButtonPress and ActionBarButtonPressed reload the id lists when the filter changes.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List activity for the history screen. It also acts as the handler for the expandable list,
 * launch factory, popover, action bar and speaker view callbacks it passes itself to.
 */
public class HistoryActivity
        extends NorbeRaListActivity
    implements DefinesExpListViewHandler, View.OnClickListener, NorbeRaLaunchFactoryHandler, PopoverViewHandler, DefinesActionBarViewHandler,
    DefinesSpeakerViewHandler
{
	/**
	 * Table names, filled once in onResume. Their positions are the table index shared with
	 * titleList, idListList and tsListList, so all four lists must keep the same order.
	 */
	ArrayList<String> tableList = new ArrayList<String>();
	/**
	 * Section titles in the same order as tableList; GetSectionTitle reads them by table index.
	 */
	ArrayList<String> titleList = new ArrayList<String>();
	/**
	 * Row data caches keyed by record id, filled lazily by CreateRowView and FillRowView so
	 * scrolling does not re-query tables. The media cache is shared by the "mediaext" and "media"
	 * tables.
	 */
	Map<String,MediaData> mediaList = new HashMap<String,MediaData>();
	Map<String,AgendaData> agendaList = new HashMap<String,AgendaData>();
	Map<String,SpeakerData> speakerList = new HashMap<String,SpeakerData>();
	Map<String,ExhibitorData> exhibitorList = new HashMap<String,ExhibitorData>();
    /**
     * Per-table record ids, one inner list per tableList entry. A table whose list is empty gets
     * no section.
     */
    ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
    /**
     * Per-table timestamps parallel to idListList. FillRowView parses each one as a number of
     * seconds.
     */
    ArrayList<ArrayList<String>> tsListList = new ArrayList<ArrayList<String>>();
    
    // maps a visible section to its table index, skipping empty tables
    int GetIndex(int section)
    {
    	int index, i;
    	for(index = 0, i = 0; i < idListList.size(); i++)
    	{
            ArrayList<String> idList = idListList.get(i);
    		if(idList.size() > 0)
    			index++;
    		if(section == (index - 1))
    		{
    			index = i;
    			break;
    		}
    	}
    	// The loop only reaches the end when no non-empty table matched the section.
    	if(i == idListList.size())
    		index = -1;
    	return index;
    }
    
    protected boolean
    BeforeActivityCreated(Bundle savedInstanceState)
    {
        // Reads the screen title and urn from the launching intent. urn becomes "" when absent, so
        // later code can treat it as a non-null string.
        Bundle bundle = getIntent().getExtras();
    	if(bundle != null)
        {
    		title = bundle.getString("title");
    		urn = bundle.getString("urn");
    		if(urn == null)
    			urn = "";
        }
        // Always lets activity creation continue.
        return true;
    }
    
    protected boolean
    StorePopoverSetting()
    {
        // Always answers false when asked whether to store the popover setting.
        return false;
    }
    
    public void
    CallDidYouKnow(Context context, int cnt)
    {
    }

    protected void
    UpdateList()
    {
        // Refreshes the filter button, redraws the list from the current id lists, and expands
        // every group so all rows are visible without tapping a header.
        SetFilterButton();
        GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();    	
    }

    public void
    onDestroy()
    {
    	super.onDestroy();
    }
    
    public void
    onPause()
    {
        super.onPause();
        // drop cached row data
        if(mediaList != null)
        	mediaList.clear();
        if(agendaList != null)
        	agendaList.clear();
        if(speakerList != null)
        	speakerList.clear();
        if(exhibitorList != null)
        	exhibitorList.clear();
    }

    public void
    onResume()
    {
    	super.onResume();
        DefinesLayout layout;
        String layoutTitle;
    	// Table setup runs only on the first resume, so titles and list objects are built once per
    	// activity instance.
    	if(tableList.size() == 0)
        {
            tableList.add("mediaext");
            tableList.add("media");
            tableList.add("speakers");
            tableList.add("exhibitors");
            tableList.add("agenda");
            tableList.add("members");
            
    		// The first two titles are fixed. The others come from the layout's title for the
    		// matching activity.
    		titleList.add("Articles");
    		titleList.add("Media");
            LayoutXml layoutXml = ApplicationData.GetLayoutXml(this);
            layout = layoutXml.GetLayout();
            layoutTitle = layout.GetLayoutTitleFromActivityName("Speakers");
            // An empty layout title, or one equal to the default activity name, is replaced by a
            // localized string.
            if(layoutTitle.equals("") || layoutTitle.equals("Speakers"))
            	layoutTitle = EPLocal.GetString(115);
    		titleList.add(layoutTitle);
            layoutTitle = layout.GetLayoutTitleFromActivityName("Exhibitors");
            if(layoutTitle.equals("") || layoutTitle.equals("Exhibitors"))
            	layoutTitle = EPLocal.GetString(45);
    		titleList.add(layoutTitle);
            layoutTitle = layout.GetLayoutTitleFromActivityName("Agenda");
            // For the agenda, the default title checked against is "Program", not "Agenda".
            if(layoutTitle.equals("") || layoutTitle.equals("Program"))
            	layoutTitle = EPLocal.GetString(91);
    		titleList.add(layoutTitle);
            layoutTitle = layout.GetLayoutTitleFromActivityName("Members");
            if(layoutTitle.equals("") || layoutTitle.equals("Members"))
            	layoutTitle = EPLocal.GetString(60);
    		titleList.add(layoutTitle);
    		
            // Creates one empty id list and one empty timestamp list per table, keeping index
            // parity with tableList.
            idListList = new ArrayList<ArrayList<String>>();
            for(int i = 0; i < tableList.size(); i++)
            {
                idListList.add(new ArrayList<String>());
            }
            tsListList = new ArrayList<ArrayList<String>>();
            for(int i = 0; i < tableList.size(); i++)
            {
                tsListList.add(new ArrayList<String>());
            }
        }
    	
        if (popover != null)
        {
        }
        
        // The profile fills each table's id and timestamp lists for the active filter type,
        // ordered by timestamp. With no primary filter active, the "viewed" history is shown.
        UserProfile up = ApplicationData.GetUserProfile();
        String[] type = new String[1];
        if(popover.GetPopover().GetActivePrimaryFilter(type))
        {
            if(type[0].equals("like"))
            {
                // Like and note filters exclude each other, so choosing one switches the other
                // off.
                popover.GetPopover().SetState(this, "note", false);
                for(int i = 0; i < tableList.size(); i++)
                    up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "like", idListList.get(i), tsListList.get(i));
            }
            else if(type[0].equals("note"))
            {
                popover.GetPopover().SetState(this, "like", false);
                for(int i = 0; i < tableList.size(); i++)
                    up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "note", idListList.get(i), tsListList.get(i));
            }
        }
        else
        {
            for(int i = 0; i < tableList.size(); i++)
                up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "viewed", idListList.get(i), tsListList.get(i));
        }

    	// With the lists loaded, the list, filter button, action bar and popover hint are
    	// refreshed.
    	UpdateList();
        SetFilterButton();
        actionBar.UpdateActionBar();
        PopoverHint("");
    }

    
	int
	GetNumberOfSections()
	{
    	int sections = 0;
    	for(int i = 0; i < idListList.size(); i++)
    	{
            ArrayList<String> idList = idListList.get(i);
    		if(idList.size() > 0)
    			sections++;
    	}
	   return sections;
	}

	
    String
    GetSectionTitle(int section)
    {
    	// Converts the visible section to a table index before reading the title, because empty
    	// tables are hidden.
    	int index = GetIndex(section);
    	return titleList.get(index);
    }
    
    
    String
    GetSectionColor(int section)
    {
    	// Every section header uses the same white colour string.
    	return "FFFFFF";
    }


    String
    GetSectionRightTitle(int section)
    {
    	// Sections carry no right-hand header text.
    	return "";
    }


	int
	GetNumberOfRows(int section)
	{
    	// Row count is the size of the resolved table's id list.
    	int index = GetIndex(section);
    	return idListList.get(index).size();
	}

	
	void
	OnRowSelect(int section, int row)
	{
    	int index = GetIndex(section);
    	// Picks the detail screen by table type. Speakers and members share the speaker screen,
    	// with the table name passed so it reads the right table.
    	if(tableList.get(index).equals("mediaext"))
    	{
    		JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null);
    		MediaData mediaData = new MediaData();
    		// For extended media, the record's icon is looked up as a journal issue. The item
    		// opens only if the issue is found and its name is read, and it launches together with
    		// the id list so neighbouring items can be reached from it.
    		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "mediaext");
    		if (mediaTable.GetTableData(idListList.get(section).get(row), mediaData))
    		{
    			int[] type = new int[1];
        		int[] id = new int[1];
        		if(jMgr.FindIssue(mediaData.GetIcon(), type, id))
        		{
        			String[] name = new String[1];
        			String[] ts = new String[1];
        			String[] data = new String[1];
            		if(jMgr.GetIssue(type[0], id[0], name, ts, data))
            		{
        				NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", name[0],
        						mediaData, idListList.get(section), true, this);
            		}
        		}
    		}
    	}
    	else if(tableList.get(index).equals("media"))
    	{
    		MediaData mediaData = new MediaData();
    		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, tableList.get(index));
    		// Plain media load the full record and open it directly.
    		mediaTable.GetTableData(idListList.get(index).get(row), mediaData);
			NorbeRaLaunchFactory.LaunchMediaItem(this, mediaData, this);
    	}
    	else if(tableList.get(index).equals("speakers") || tableList.get(index).equals("members"))
    	{
    		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, this, idListList.get(index).get(row), tableList.get(index), this);
    	}
    	else if(tableList.get(index).equals("exhibitors"))
    	{
    		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, this, idListList.get(index).get(row), this);
    	}
    	else if(tableList.get(index).equals("agenda"))
    	{
    		NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, idListList.get(index).get(row), this);
    	}
	}


    int
    GetRowHeight()
    {
        // Row height in the list's units. FillRowView also uses it to place the time label near
        // the bottom of the row.
        return 80;
    }
    

	View
	CreateGroupView(int section)
	{
        // Every section header uses the same category group view. FillGroupView shows the title
        // and the row count as text.
        return NorbeRaViewFactory.CreateVolumeCategoryGroupView(getBaseContext());
	}

	
	View
	FillGroupView(int section, View view)
	{
        return NorbeRaViewFactory.FillVolumeCategoryGroupView(getBaseContext(), view, GetSectionTitle(section),  "" + GetNumberOfRows(section));
	}

    protected boolean
    NeedsNewView(int section, int row, View view)
    {
    	// A recycled view can be reused only if CreateRowView tagged it with the same table index.
    	// Otherwise a view from another table type, with a different layout, would be refilled.
    	int index = GetIndex(section);
    	if(view != null && view.getId() == index)
    		return false;
    	return true;
    }
    
	View
	CreateRowView(int section, int row)
	{
		View view = null;
		int index = GetIndex(section);
    	// Extended media rows load only name and meta3 on a cache miss, which is less than the
    	// full GetTableData load used for plain media.
    	if(tableList.get(index).equals("mediaext"))
    	{
    		MediaData mediaData;
    		if(mediaList.containsKey(idListList.get(index).get(row)))
    			mediaData = mediaList.get(idListList.get(index).get(row));
    		else
        	{	
    			mediaData = new MediaData();
        		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, tableList.get(index));
        		mediaTable.GetTableDataOnlyNameAndMeta3(idListList.get(index).get(row), mediaData);
    			mediaList.put(idListList.get(index).get(row), mediaData);
        	}
    		view = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
    	}
    	else if(tableList.get(index).equals("media"))
    	{
    		MediaData mediaData;
    		if(mediaList.containsKey(idListList.get(index).get(row)))
    			mediaData = mediaList.get(idListList.get(index).get(row));
    		else
        	{	
    			mediaData = new MediaData();
        		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, tableList.get(index));
        		mediaTable.GetTableData(idListList.get(index).get(row), mediaData);
    			mediaList.put(idListList.get(index).get(row), mediaData);
        	}
    		view = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
    	}
    	else if(tableList.get(index).equals("speakers") || tableList.get(index).equals("members"))
    	{
    		SpeakerData speakerData;
    		if(speakerList.containsKey(idListList.get(index).get(row)))
    			speakerData = speakerList.get(idListList.get(index).get(row));
    		else
        	{	
    			speakerData = new SpeakerData();
        		SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(this, tableList.get(index));
        		speakerTable.GetTableData(idListList.get(index).get(row), speakerData);
        		speakerList.put(idListList.get(index).get(row), speakerData);
        	}
    		view = NorbeRaViewFactory.CreateSpeakerCellView(this, this, speakerData, this);
    	}
    	else if(tableList.get(index).equals("exhibitors"))
    	{
    		ExhibitorData exhibitorData = null;
    		if(exhibitorList.containsKey(idListList.get(index).get(row)))
    		{
    			exhibitorData = exhibitorList.get(idListList.get(index).get(row));
        	}
    		else
        	{	
    			exhibitorData = new ExhibitorData();
        		ExhibitorsTable exhibitorTable = (ExhibitorsTable)ApplicationData.GetTable(this, tableList.get(index));
        		exhibitorTable.GetTableData(idListList.get(index).get(row), exhibitorData);
        		exhibitorList.put(idListList.get(index).get(row), exhibitorData);
        	}
    		// Exhibitor rows are built complete here, with the like and note flags from the user
    		// profile, instead of being filled later.
    		boolean bLike = ApplicationData.GetUserProfile().ItemExists(tableList.get(index), "like", exhibitorData.GetId());
			boolean bNote = ApplicationData.GetUserProfile().ItemExists(tableList.get(index), "note", exhibitorData.GetId());
    		view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, exhibitorData.GetImg(), exhibitorData.GetTitle(), exhibitorData.GetLoc(), bNote, bLike);
    	}
    	else if(tableList.get(index).equals("agenda"))
    	{
    		AgendaData agendaData;
    		if(agendaList.containsKey(idListList.get(index).get(row)))
    			agendaData = agendaList.get(idListList.get(index).get(row));
    		else
        	{	
    			agendaData = new AgendaData();
        		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, tableList.get(index));
        		agendaTable.GetTableData(idListList.get(index).get(row), agendaData);
        		agendaList.put(idListList.get(index).get(row), agendaData);
        	}
    		view = NorbeRaViewFactory.CreateSessionCellView(this, agendaData);
    	}
        // Tags the view with the table index that NeedsNewView and FillRowView check before reuse.
        view.setId(index);   	
        return view;
	}

	View
	FillRowView(int section, int row, View view)
	{
		int index = GetIndex(section);
		if(view != null && ApplicationData.EP_DEBUG)
			Log.i("FillRowView", "Section: " + section + " Row: " + row + " tableList: " + tableList.get(index) + " view: " + view.getId());
		// Each returned row is a fresh RelativeLayout holding the content view with the time label
		// drawn over it.
		View layout = new RelativeLayout(this);

        // Both times are converted to minutes before subtracting. Example: a delta of 150 gives "2
        // h ago", 3000 gives "2 d ago" (3000 / 1440), and a timestamp in the future shows "0 m
        // ago".
        long ts = Long.valueOf(tsListList.get(index).get(row)) / 60;
        long tm = EPUtility.GetUTCTimeInSec(this) / 60;
        long delta = tm - ts;
        String str;
        if(delta < 0)
        	str = "0 m ago";
        else if(delta < 60)
        	str = "" + delta + " m ago";
        else if(delta < (24 * 60))
        	str = "" + (delta / 60) + " h ago";
        else
        	str = "" + (delta / (24 * 60)) + " d ago";
        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.RIGHT);
        TextView tv = new TextView(this);
        tv.setText(str);
        tv.setTextSize(12);
        // Top padding of PixelHeight(70) pushes the label to the bottom of the 80-unit row, and
        // the right padding keeps it off the edge.
        tv.setPadding(0, EPUtility.PixelHeight(GetRowHeight() - 10), EPUtility.PixelWidth(10), 0);
        linearLayout.addView(tv);
    	// Only a view already tagged with this table index is refilled with row data. Any other
    	// view is wrapped unchanged at the end.
    	if(view != null && view.getId() == index)
    	{
	    	if(tableList.get(index).equals("mediaext") || tableList.get(index).equals("media"))
	    	{
	    		MediaData mediaData;
	    		if(mediaList.containsKey(idListList.get(index).get(row)))
	    			mediaData = mediaList.get(idListList.get(index).get(row));
	    		else
	        	{	
	    			mediaData = new MediaData();
	        		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, tableList.get(index));
	        		mediaTable.GetTableData(idListList.get(index).get(row), mediaData);
	        		mediaList.put(idListList.get(index).get(row), mediaData);
	        	}
				// Like and note flags are looked up under the row's own media table.
				boolean bLike = ApplicationData.GetUserProfile().ItemExists(tableList.get(index), "like", mediaData.GetId());
				boolean bNote = ApplicationData.GetUserProfile().ItemExists(tableList.get(index), "note", mediaData.GetId());
	    		DownloadLibrary downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
	    		DownloadLibraryItem item = downloadLibrary.GetItem(mediaData.GetURL());
	    		boolean bDownloaded = false;
	    		// A row counts as downloaded only when the download library has an item for its
	    		// URL and that item is marked local.
	    		if(item != null && item.GetLocal())
	    			bDownloaded = true;
	    		boolean bAuth = false;
	    		String strDate = mediaData.GetStop();
	    		String strCurrentDate = EPUtility.GetCurrentDate2(this);
	    		// bAuth is set only when the item has a non-empty stop date and
	    		// CompareDate2(current date, stop date) returns zero or less.
	    		if(strDate.length() > 0 && EPUtility.CompareDate2(strCurrentDate, strDate) <= 0)
	    			bAuth = true;
	    		View view2 = NorbeRaViewFactory.FillMediaIntHtmlItemView(this, view, mediaData, 80, bLike, bNote, bAuth, bDownloaded);
	    		((RelativeLayout)layout).addView(view2);
	            ((RelativeLayout)layout).addView(linearLayout);
	            return layout;
	    	}
	    	else if(tableList.get(index).equals("speakers") || tableList.get(index).equals("members"))
	    	{
	    		SpeakerData speakerData;
	    		if(speakerList.containsKey(idListList.get(index).get(row)))
	    			speakerData = speakerList.get(idListList.get(index).get(row));
	    		else
	        	{	
	    			speakerData = new SpeakerData();
	        		SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(this, tableList.get(index));
	        		speakerTable.GetTableData(idListList.get(index).get(row), speakerData);
	        		speakerList.put(idListList.get(index).get(row), speakerData);
	        	}
	    		// Speaker and member rows are returned as filled by the factory, without the
	    		// wrapping layout or time label.
	    		return NorbeRaViewFactory.FillSpeakerCellView(this, this, view, speakerData, this);
	    	}
	    	else if(tableList.get(index).equals("exhibitors"))
	    	{
	    		// Exhibitor rows only make sure their data is cached. The view keeps the content
	    		// set in CreateRowView and just gains the time label.
	    		if(!exhibitorList.containsKey(idListList.get(index).get(row)))
	        	{	
	    			ExhibitorData exhibitorData = new ExhibitorData();
	        		ExhibitorsTable exhibitorTable = (ExhibitorsTable)ApplicationData.GetTable(this, tableList.get(index));
	        		exhibitorTable.GetTableData(idListList.get(index).get(row), exhibitorData);
	        		exhibitorList.put(idListList.get(index).get(row), exhibitorData);
	        	}
	    		((RelativeLayout)layout).addView(view);
	            ((RelativeLayout)layout).addView(linearLayout);
	            return layout;
	    	}
	    	else if(tableList.get(index).equals("agenda"))
	    	{
	    		AgendaData agendaData;
	    		if(agendaList.containsKey(idListList.get(index).get(row)))
	    			agendaData = agendaList.get(idListList.get(index).get(row));
	    		else
	        	{	
	    			agendaData = new AgendaData();
	        		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, tableList.get(index));
	        		agendaTable.GetTableData(idListList.get(index).get(row), agendaData);
	        		agendaList.put(idListList.get(index).get(row), agendaData);
	        	}
	    		View view2 = NorbeRaViewFactory.FillSessionCellView(this, view, agendaData);
	    		((RelativeLayout)layout).addView(view2);
	            ((RelativeLayout)layout).addView(linearLayout);
	            return layout;
	    	}
    	}
    	((RelativeLayout)layout).addView(view);
        ((RelativeLayout)layout).addView(linearLayout);
        // Fallback for views not tagged with this table index: wrap them as they are, with the
        // time label.
        return layout;
	}    
    
    public boolean
    PopoverButtonPress(String button, boolean state)
    {
 		// Records the button's new state, then reloads every table's lists for that filter.
 		// Switching a filter off falls back to "viewed". Switching on a button other than like or
 		// note leaves the lists unchanged.
 		EPPopoverView epPopoverView = popover.GetPopover();
	    epPopoverView.SetState(this, button, state);
    	SetFilterButton();

        UserProfile up = ApplicationData.GetUserProfile();
        if(state)
        {
            if(button.equals("like"))
            {
                epPopoverView.SetState(this, "note", false);
                for(int i = 0; i < tableList.size(); i++)
                    up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "like", idListList.get(i), tsListList.get(i));
            }
            else if(button.equals("note"))
            {
                epPopoverView.SetState(this, "like", false);
                for(int i = 0; i < tableList.size(); i++)
                    up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "note", idListList.get(i), tsListList.get(i));
            }
        }
        else
        {
            for(int i = 0; i < tableList.size(); i++)
                up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "viewed", idListList.get(i), tsListList.get(i));
        }

        UpdateList();
        // When the filter leaves no items, it is undone: the button is switched off, its stored
        // "<button>_f" profile entry is removed, a no-match dialog is shown, and
        // ActionBarButtonPressed restores the unfiltered history.
        int total = NumDefinesExpListViewItemsAllGroups();
        if(total == 0)
        {
    		EPPopoverView popoverView = popover.GetPopover();
        	popoverView.SetState(this, button, false);
            UserProfile userProfile = ApplicationData.GetUserProfile(this);
        	userProfile.Remove(GetTableName(), button + "_f", "");
    		popoverView.NoMatchingItemsDialog(this);
    		UpdateList();
    		ActionBarButtonPressed();
        }
    		
        actionBar.UpdateActionBar();
    	return true;
    }


    public void
    ActionBarButtonPressed()
    {
        // Reloads the unfiltered "viewed" history and switches both filters off before the base
        // class handles the press, so lists and popover state agree.
        UserProfile up = ApplicationData.GetUserProfile();
        for(int i = 0; i < tableList.size(); i++)
            up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(i), "viewed", idListList.get(i), tsListList.get(i));
        EPPopoverView popoverView = popover.GetPopover();
    	popoverView.SetState(this, "like", false);
    	popoverView.SetState(this, "note", false);
        super.ActionBarButtonPressed();
    }


	/**
	 * Speaker view updates need no action on this screen, so the handler is empty.
	 */
	public void
	OnDefinesSpeakerViewUpdate(String url)
	{
	}


	/**
	 * Failed speaker view updates are ignored here, so the handler is empty.
	 */
	public void
	OnDefinesSpeakerViewUpdateFailed(String url)
	{
	}


}
