/*
 * Searches several content tables (agenda, speakers, exhibitors, media, members and mediaext) for
 * one typed query and shows the hits as an expandable list, with one section for each table that
 * found something. Init builds parallel per-table lists once, and every index below refers to the
 * same table in each of them. Search clears the results, parses the query into find, required and
 * exclude terms, then walks the tables one Handler message at a time. For each table it tries the
 * priority fields first and, when those find nothing, searches the full fields. A trailing "More
 * Results" row raises that table's cap by five and searches just that table again, while the row
 * views cache loaded records in maps that onPause clears.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalSearchActivity extends NorbeRaListActivity 
                                       implements DefinesExpListViewHandler, View.OnClickListener, NorbeRaLaunchFactoryHandler, 
                                                  PopoverViewHandler, DefinesActionBarViewHandler, DefinesSpeakerViewHandler
{

    /**
     * Single table requested through the intent or URN; Init resets it to empty when the name
     * matches no known table, which means all tables are searched.
     */
    String            table      = null;
    /**
     * Query passed in the "search" extra; onResume runs it once and then empties it so that later
     * resumes do not repeat it.
     */
    String            initWithSearch = "";
    /**
     * Table names in search order. titleList, idListList, tsListList, maxList and priorityList are
     * indexed in step with this list.
     */
    ArrayList<String> tableList  = new ArrayList<String>();
    ArrayList<String> titleList  = new ArrayList<String>();
    /**
     * Per-id caches of loaded records that the row views reuse, keyed by the row's id string;
     * onPause empties them.
     */
    Map<String,MediaData> mediaList = new HashMap<String,MediaData>();
    Map<String,AgendaData> agendaList = new HashMap<String,AgendaData>();
    Map<String,SpeakerData> speakerList = new HashMap<String,SpeakerData>();
    Map<String,ExhibitorData> exhibitorList = new HashMap<String,ExhibitorData>();
    
    /**
     * Matching row ids for each table. A table whose list is empty gets no section in the list.
     */
    ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
    /**
     * Timestamps for each table, filled only when a like or note filter is active; FillRowView
     * falls back to "0" for rows without one.
     */
    ArrayList<ArrayList<String>> tsListList = new ArrayList<ArrayList<String>>();
    /**
     * Row cap for each table. When a table's hit count equals its cap, a "More Results" row is
     * added at position cap.
     */
    ArrayList<Integer>          maxList     = new ArrayList<Integer>();
    /**
     * True while a table is still on its priority-field pass; ResetSearchParameters sets every
     * entry to true.
     */
    ArrayList<Boolean>          priorityList     = new ArrayList<Boolean>();
    /**
     * Ids saved under the active like or note filter, passed to the table search to limit its
     * hits; this one list is shared by all tables.
     */
    ArrayList<String> whereInList = new ArrayList<String>();
    String search_term = "";
    /**
     * Last parsed query, so PrepSearch can skip parsing again when the text is unchanged.
     */
    String last_search_term = "";
    /**
     * Parsed query terms from ScanSearchTerm: plain words and quoted phrases, +words and -words.
     */
    ArrayList<String> find = new ArrayList<String>();
    ArrayList<String> required = new ArrayList<String>();
    ArrayList<String> exclude = new ArrayList<String>();
    boolean  bFoundQuotedString = false;
    boolean  bUseWhereInList = false;
    /**
     * True while Search is walking through all tables; false when only one table is being searched
     * again after a "More Results" tap.
     */
    boolean  bPerformingAllIndexSearch = false;
    
    
    /**
     * Starting cap for every table's hits at the start of each new search.
     */
    static final int 	MAX_NUMBER_RESULTS    	= 10;
    
    @Override
    protected boolean ShowFullSearch() { return true; }
    @Override
    protected String SearchHint() { return "Advanced Search"; }
   
    // Maps a visible section to its table index, skipping tables without results
    int GetIndex(int section)
    {
        int idx;
        int sum = 0;
        
        // sum counts the non-empty tables seen so far. With hit counts [0,3,0,2], section 0
        // returns index 1 and section 1 returns index 3. Any section at or past the number of
        // non-empty tables returns -1.
        for (idx=0;idx<idListList.size();idx++)
        {
            if (idListList.get(idx).size() > 0)
                sum++;

            if (section == sum-1)
                return idx;
        }
        
        return -1;
    }
    
    /**
     * Reads the title, table, initial search and URN from the intent extras. "url" is used before
     * "urn", and a missing value becomes "". When the URN parses and gives a non-empty type, that
     * type replaces the "table" extra.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
    {
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) 
    	{
    		title = extras.getString("title");
    		table = extras.getString("table");
    		initWithSearch = extras.getString("search");
            urn = extras.getString("url");
            if (urn == null)
                urn = extras.getString("urn");
            if (urn == null)
                urn = "";
            else if (!urn.equals(""))
            {
                String[] activity = new String[1];
                String[] type = new String[1];            
                ArrayList<String> value = new ArrayList<String>();            
                // type, activity and value are one-slot arrays that ParseURNForTypeAndActivity
                // fills as out-parameters.
                if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, value))
                {
                    if (!type[0].equals(""))
                        table = type[0];            
                }
            }
    	}
    	
        return true;
    }
    
    
    /**
     * Adds the activity indicator to the view tree. This is also the only place
     * activityIndicatorView is created, so ShowActivityIndicator and HideActivityIndicator depend
     * on this having run.
     */
    @Override
    protected DefinesView SetHandler(DefinesView v) {
        DefinesView v2 = super.SetHandler(v);
        
        v2.AddDefinesView(CreateActivityIndicator(), this);
        
        return v2;
    }
    
    
    @Override
    protected boolean StorePopoverSetting() 
    {
        return false;
    }
    
    @Override
    public void CallDidYouKnow(Context context,int id){}
    
    /**
     * Refreshes the filter button, tells the adapter the data changed, and expands every group so
     * that each table's rows show without a tap.
     */
    @Override
    protected void UpdateList()
    {        
        SetFilterButton();
        GetExpListViewAdapter().notifyDataSetChanged();
        expListView.ExpandAll();
    }
    
    public void onDestroy()
    {
        super.onDestroy();
    }

    
    /**
     * Empties the record caches when the activity pauses, so that rows are reloaded from the
     * tables when it comes back.
     */
    public void onPause()
    {
        super.onPause();
        
        if (searchBar != null)
            searchBar.onPause(this);
        
        if (mediaList != null)
            mediaList.clear();
        
        if (agendaList != null)
            agendaList.clear();
        
        if (speakerList != null)
            speakerList.clear();
        
        if (exhibitorList != null)
            exhibitorList.clear();
    }

    /**
     * Each Add method appends one name to tableList and one title to titleList together, keeping
     * the two lists aligned. The title comes from the layout, and a localized string is used
     * instead when the layout gives an empty or default title.
     */
    void AddAgenda(DefinesLayout layout)
    {
        this.tableList.add("agenda");
        
        String agendaTitle = layout.GetLayoutTitleFromActivityName("Agenda");
        if (agendaTitle.equals("") || agendaTitle.equals("Program"))
            agendaTitle = EPLocal.GetString(91);
        
        this.titleList.add(agendaTitle); 
    }

    void AddSpeakers(DefinesLayout layout)
    {
        this.tableList.add("speakers");
        String speakerTitle = layout.GetLayoutTitleFromActivityName("Speakers");
        if (speakerTitle.equals("") || speakerTitle.equals("Speakers"))
            speakerTitle = EPLocal.GetString(115);
        
        this.titleList.add(speakerTitle); 
    }

    void AddExhibitors(DefinesLayout layout)
    {
        this.tableList.add("exhibitors");
        String exhibitorTitle = layout.GetLayoutTitleFromActivityName("Exhibitors");
        if (exhibitorTitle.equals("") || exhibitorTitle.equals("Exhibitors"))
            exhibitorTitle = EPLocal.GetString(45);
        
        this.titleList.add(exhibitorTitle); 
    }

    void AddMedia(DefinesLayout layout)
    {
        this.tableList.add("media");
        // Media and mediaext sections use fixed titles rather than titles from the layout.
        String mediaTitle = "Media";
        
        this.titleList.add(mediaTitle); 
    }

    void AddMembers(DefinesLayout layout)
    {
        this.tableList.add("members");
        String memberTitle = layout.GetLayoutTitleFromActivityName("Members");
        if (memberTitle.equals("") || memberTitle.equals("Members"))
            memberTitle = EPLocal.GetString(60);
        
        this.titleList.add(memberTitle); 
    }

    void AddJournal(DefinesLayout layout)
    {
        this.tableList.add("mediaext");
        String journalTitle = "Articles";
        
        this.titleList.add(journalTitle); 
    }
    
    
    /**
     * Builds the table lists only while tableList is empty, so repeated onResume calls build them
     * once. maxList and priorityList are appended to rather than replaced, and that is why this
     * guard matters.
     */
    void Init()
    {
        if (this.tableList.size() == 0)
        {
            LayoutXml layoutXml = ApplicationData.GetLayoutXml(this);
            DefinesLayout layout = layoutXml.GetLayout();
        
            // A non-empty table name limits the search to that one table. A name matching none of
            // the cases (e.g. "user" from the Network overlay) searches every table.
            if (table != null && table.length() > 0)
            {
                if (table.equals("agenda"))
                    AddAgenda(layout);
                else if (table.equals("speakers"))
                    AddSpeakers(layout);
                else if (table.equals("exhibitors"))
                    AddExhibitors(layout);
                else if (table.equals("media"))
                    AddMedia(layout);
                else if (table.equals("members"))
                    AddMembers(layout);
                else if (table.equals("mediaext"))
                    AddJournal(layout);
                else
                    table = "";
            }
            // This also catches an unknown name that the branch above reset to "", so an unknown
            // table name searches all six tables.
            if (table == null || table.length() == 0)
            {
                AddAgenda(layout);
                AddSpeakers(layout);
                AddExhibitors(layout);
                AddMedia(layout);
                AddMembers(layout);
                AddJournal(layout);            
            }

            // One empty id list and one timestamp list for each table, so that every index into
            // tableList is also valid for these lists.
            idListList = new ArrayList<ArrayList<String>>();
            for(int idx=0;idx < this.tableList.size(); idx++)
                idListList.add(new ArrayList<String>());
            
            tsListList = new ArrayList<ArrayList<String>>();
            for(int idx=0;idx < this.tableList.size(); idx++)
                tsListList.add(new ArrayList<String>());
            
            // priorityList starts false here, but each Search sets it to true through
            // ResetSearchParameters before any table is searched.
            for(int idx=0;idx < this.tableList.size(); idx++)
            {
                maxList.add(MAX_NUMBER_RESULTS);
                priorityList.add(false);
            }
        }
    }
    
    
    
    
    @Override
    public void onResume()
    {        
    	super.onResume();

        // Init must run before any search, because Search reads titleList.get(0) and the tables by
        // index.
        Init();
        
        UpdateList();
        
        SetFilterButton();

    	actionBar.UpdateActionBar();
    	
        PopoverHint("");
       
        if (searchBar != null)
            searchBar.onResume(this);
        
        // Runs the query from the extras only once; it is cleared afterwards so that a resume
        // after a launched detail screen does not search again.
        if (initWithSearch != null && initWithSearch.length() > 0)
        {
            search_term = initWithSearch;
            Search(search_term);
            initWithSearch = "";
        }
        
    }
    
    /**
     * The search bar's button starts a full search over all tables with the entered text and
     * returns 0 to the caller.
     */
    @Override
    public int OnSearchBarButtonClick(String id, String text)
    {
        search_term = text;
        Search(text);
        return 0;
    }

    void ScanSearchTerm(String search)
    {
        find.clear();
        exclude.clear();
        required.clear();
        
        String term = search;
        
        // Quoted phrases go into find and are removed from the term before splitting on spaces;
        // like the other terms, they pass through ConditionSearchTermForQuery. For example,
        // "big data" +cloud -java ai yields find = [big data, ai], required = [cloud] and
        // exclude = [java]. Every occurrence of a phrase is removed, so a repeated phrase is only
        // added once per match.
        Pattern p = Pattern.compile("\"([^\"]*)\"");
        Matcher m = p.matcher(search);
        
        while (m.find())
        {
            String s= m.group(1); 
            find.add(s);
            bFoundQuotedString = true;
        }
        
        // The phrases are removed from the term only after all matches are collected, using their
        // raw text with quotes, and are conditioned only after that. Conditioning first would
        // change the text and the replace would no longer match.
        for (int i=0;i<find.size();i++)
        {
            term = term.replace("\"" + find.get(i) +"\"", "");
            find.set(i, EPUtility.ConditionSearchTermForQuery(find.get(i)));
        }
        
        // Splitting on single spaces gives empty tokens for double spaces; the length checks drop
        // these. A lone "-" or "+" is dropped in the same way.
        String[] array = term.split(" ");
        for (int a=0;a<array.length;a++)
        {
            if ((array[a]).startsWith("-"))
            {
                String val = array[a].substring(1);
                if (val.length() > 0)
                {
                    exclude.add(EPUtility.ConditionSearchTermForQuery(val));        
                }
            }
            else if ((array[a]).startsWith("+"))
            {
                String val = array[a].substring(1);
                if (val.length() > 0)
                {
                    required.add(EPUtility.ConditionSearchTermForQuery(val));        
                }
            }
            else
            {
                String val = array[a];
                if (val.length() > 0)
                {
                    find.add(EPUtility.ConditionSearchTermForQuery(val));
                }
            }
        }
    }


    /**
     * Returns true, and fills whereInList and this table's timestamp list from the user profile,
     * when the popover's active primary filter is "like" or "note". For any other filter, or none,
     * it returns false and the list is not used.
     */
    boolean RetrieveWhereInListFromPopoverState(int idx)
    {
        EPPopoverView popover2 = this.popover.GetPopover();        
        UserProfile up = ApplicationData.GetUserProfile();        
        
        bUseWhereInList = false;
        String[] primary = new String[1];
        if (popover2.GetActivePrimaryFilter(primary))
        {
            if (primary[0].equals("like"))
            {
                bUseWhereInList = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(idx),"like",whereInList,tsListList.get(idx));                
            }
            else if (primary[0].equals("note"))
            {
                bUseWhereInList = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(tableList.get(idx),"note",whereInList,tsListList.get(idx));                
            }
        }
        
        return bUseWhereInList;    
    }
    
    
    /**
     * Runs one table search with the parsed terms, adding hits to this table's id list up to its
     * cap, then resets the cap from how many hits were added. The text and id_list_list arguments
     * are not read; the id list is taken from idListList. Returns the table's total hit count.
     */
    int SearchTable(int idx, String text, boolean bPriority, ArrayList<String> id_list_list)
    {
        Log.i("SearchTable","GetTable("+tableList.get(idx)+")");
        
        NorbeRaTable table = ApplicationData.GetTable(this,tableList.get(idx));

        boolean bWhereInList = RetrieveWhereInListFromPopoverState(idx);
        
        // The priority pass searches only the priority fields. The full pass searches all search
        // fields, selected by the field count passed in.
        if (bPriority)
        {
            int preSearchNumber = idListList.get(idx).size();
                        
            table.GetTableSearch(find,  required, exclude, idListList.get(idx), bWhereInList ? whereInList : null, 0, table.GetTablePrioritySearchFields().size(), 
                maxList.get(idx), 0, false, false);

            int newSearchResult = idListList.get(idx).size() - preSearchNumber;
            
            // Any priority hit sets the cap to the hit count, so the "More Results" row shows. For
            // example, 3 hits give cap 3 and a "3+" label. With zero hits the cap is left as it
            // was, and RunSearchTableComplete moves on to the full pass.
            if (newSearchResult != 0)
                maxList.set(idx, idListList.get(idx).size() );
        }
        else
        {
            int preSearchNumber = idListList.get(idx).size();
            
            table.GetTableSearch(find, required, exclude, idListList.get(idx), bWhereInList ? whereInList : null, 0, table.GetTableSearchFields().size(), 
                                 maxList.get(idx), 0, false, false);

            int newSearchResult = idListList.get(idx).size() - preSearchNumber;

            // Fewer new hits than the cap means the table ran out: with cap 10 and 7 hits, the cap
            // becomes 8, so the count never equals it and no "More Results" row appears. With 10
            // hits the cap stays 10 and the row shows.
            if (newSearchResult < maxList.get(idx).intValue() )
            {
                maxList.set(idx, idListList.get(idx).size() + 1);
            }
            else
                maxList.set(idx, idListList.get(idx).size());
        }
                
        return idListList.get(idx).size();

    }

    /**
     * Created without a Looper, so it runs on the thread that built the activity. Each message's
     * what field is the table index to search next.
     */
    public Handler searchHandler = new Handler() {
        public void handleMessage(Message msg)
        {
             RunSearchTable(msg.what);
        }
    };

    /**
     * Picks the next step after a table search. During a full search, a table with no priority
     * hits is searched again at once with all fields; otherwise the next table follows, and after
     * the last table the indicator hides, the search text is restored and the list refreshes. A
     * single-table search just hides the indicator and refreshes.
     */
    void RunSearchTableComplete(int idx, int numResults)
    {
        if (this.bPerformingAllIndexSearch)
        {
            // Clearing the priority flag before searching again guarantees that the retry is the
            // full-field pass, so each table is searched at most twice.
            if (numResults == 0 && this.priorityList.get(idx))
            {                
                this.priorityList.set(idx, false);
                this.ShowActivityIndicator(titleList.get(idx));
                this.SearchIndex(idx);
            }
            else if (idx + 1 < this.tableList.size())
            {
                this.ShowActivityIndicator(titleList.get(idx+1));
                this.SearchIndex(idx+1);    
            }
            else
            {
                // Clearing this flag means later "More Results" searches take the single-table
                // branch below.
                this.bPerformingAllIndexSearch = false;
                this.HideActivityIndicator();
                this.searchBar.SetText(search_term);
                this.UpdateList();
            }
        }
        else
        {
            this.HideActivityIndicator();
            this.UpdateList();
        }        
    }
    
    
    void RunSearchTable(int idx)
    {
        // An index past the end does nothing, so a stray message cannot read beyond the per-table
        // lists.
        if (idx < this.tableList.size())
        {
            int numResults = SearchTable(idx,search_term, priorityList.get(idx), idListList.get(idx));
            RunSearchTableComplete(idx,numResults);
        }
    }
    
    
    /**
     * Parses the query only when it differs from the last parsed one; otherwise the current find,
     * required and exclude lists are reused.
     */
    void PrepSearch(String text)
    {
        search_term = text;
        
        if (!last_search_term.equals(search_term))
        {
            ScanSearchTerm(search_term);
            last_search_term = search_term;
        }
    }
    
    
    void Search(String text)
    {
        // Drops any queued table steps from an earlier search, so that two searches do not add to
        // the same id lists at the same time.
        searchHandler.removeCallbacksAndMessages(null);
        this.ResetSearchParameters();
        
        this.PrepSearch(text);

        this.bPerformingAllIndexSearch = true;

        // The search always starts at table 0, so tableList must not be empty when this is called.
        this.ShowActivityIndicator(this.titleList.get(0));
        
        // The first table runs as a Handler message rather than inline; each later step is queued
        // through SearchIndex.
        searchHandler.sendEmptyMessage(0);
    }

    /**
     * Queues the search of one table on the handler after a 10 ms delay instead of calling it
     * directly, so each table runs in its own message.
     */
    void SearchIndex(int idx)
    {
        searchHandler.sendEmptyMessageDelayed(idx,10);        
    }
    
    
    /**
     * Restores every table's starting cap, puts every table back on its priority pass and clears
     * all hits. The list then refreshes, so it is empty until the results arrive.
     */
    void ResetSearchParameters()
    {
        Log.i("GloalSearchActivity","ResetSearchParameters");
        
        for(int idx=0;idx<this.tableList.size();idx++)
        {
            maxList.set(idx, MAX_NUMBER_RESULTS);
            priorityList.set(idx, true);
            
            idListList.get(idx).clear();
        }
        
        this.UpdateList();
    }

    /**
     * Counts only the tables that have hits, using the same rule as GetIndex so that section
     * numbers match.
     */
    @Override
    int GetNumberOfSections() 
    {

    	int idx, numSections = 0;

        for (idx=0;idx<idListList.size();idx++)
            if (idListList.get(idx).size() > 0)
                numSections++;

        return numSections;
    }

    /**
     * Turns the section into a table index before reading the title, because empty tables have no
     * section.
     */
    @Override
    String GetSectionTitle(int section) 
    {
        int idx = GetIndex(section);
        return titleList.get(idx);
    }

    @Override
    String GetSectionColor(int section) 
    {
        return "FFFFFF";
    }

    @Override
    String GetSectionRightTitle(int section) 
    {
    	return "";
    }

    @Override
    int GetNumberOfRows(int section) 
    {
		int idx = GetIndex(section);
        
		int numRows = idListList.get(idx).size();
		// A hit count equal to the cap adds one row for "More Results" at position cap. For
		// example, 10 hits with cap 10 give 11 rows.
		if (numRows == maxList.get(idx).intValue() )
			numRows++;
		
		return numRows;
    }

    /**
     * Row number cap is the "More Results" row; any other row opens the selected item with the
     * screen for its table.
     */
    void OnRowSelect(int section,int row)
    {
		int idx = GetIndex(section);

        if (row == maxList.get(idx))
        {
            // more
            int max = maxList.get(idx);
            max += 5;
            maxList.set(idx, max);
            // Turning off the priority pass makes the extra search use all fields. With the cap
            // raised from 10 to 15, up to 15 hits can show.
            priorityList.set(idx,false);
            SearchIndex(idx);
            this.ShowActivityIndicator(this.titleList.get(idx));
            this.UpdateList();
        }
        else
        {
            // A mediaext item opens only if its record loads, its icon maps to a journal volume
            // and issue, and that issue gives a cover. If any lookup fails, nothing is launched.
            if (tableList.get(idx).equals("mediaext"))
            {        
                JournalManager jMgr = ApplicationData.Get(this).GetJournalManager(this, null);
                
                MediaData data = new MediaData();
                MediaTable table = (MediaTable)ApplicationData.GetTable(this,"mediaext");
                if (table.GetTableData(this.idListList.get(idx).get(row), data))
                {
                    int[] volume = new int[1];
                    int[] issue = new int[1];
                    if (jMgr.FindIssue(data.GetIcon(), volume, issue))
                    {
                        String[] cover = new String[1];
                        String[] json = new String[1];
                        String[] soundURL = new String[1];
                        if (jMgr.GetIssue(volume[0], issue[0], cover, json, soundURL))
                        {
        		            // The whole mediaext id list is passed along with the chosen item, so
        		            // the launched viewer can reach the other results.
        		            NorbeRaLaunchFactory.LaunchMediaItemWithAssociatedIds(this, "mediaext", cover[0], data, idListList.get(idx), true, this);                            
                        }
                    }
                }
            }
            else if (tableList.get(idx).equals("media"))
            {        
                MediaData data = new MediaData();
                MediaTable table = (MediaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                table.GetTableData(this.idListList.get(idx).get(row), data);
                
		        NorbeRaLaunchFactory.LaunchMediaItem(this, data, this);
            }
            else if (tableList.get(idx).equals("speakers") || tableList.get(idx).equals("members"))
            {
                NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, this,this.idListList.get(idx).get(row), this.tableList.get(idx), this);
            }
            else if (tableList.get(idx).equals("exhibitors"))
            {
                NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, this,this.idListList.get(idx).get(row), this);
            }
            else if (tableList.get(idx).equals("agenda"))
            {
                NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, idListList.get(idx).get(row), this);
            }
            
        }
    }

    /**
     * The "More Results" row uses a height of 40 and result rows use 70.
     */
    int GetRowHeight(int section,int row) 
    {
		int idx = GetIndex(section);
		return row == maxList.get(idx).intValue() ? 40 : 70;        
    }
    
    View CreateGroupView(int section) 
    {
    	return NorbeRaViewFactory.CreateVolumeCategoryGroupView(getBaseContext());
    }

    
    /**
     * The right-hand label shows the hit count, with "+" added when the count equals the cap, for
     * example "10+", meaning more may be loaded.
     */
    View FillGroupView(int section,View v)
    {
    	int idx = GetIndex(section);

    	String right_label = ""+idListList.get(idx).size();
    	
    	if (idListList.get(idx).size() == maxList.get(idx).intValue())
    		right_label = idListList.get(idx).size() + "+";

    	return NorbeRaViewFactory.FillVolumeCategoryGroupView(getBaseContext(), v, GetSectionTitle(section), right_label);
    }

    /**
     * Result rows get their table index as their view id and the "More Results" row gets 1000, so
     * a recycled view is rebuilt whenever it came from a different table or kind of row.
     */
    @Override
    protected boolean NeedsNewView( int section, int row, View v )
    {
    	boolean bNeedsNewView = false;

    	int idx = GetIndex(section);

    	if (v == null || v.getId() != idx)
    	{
    		bNeedsNewView = true;
    	}
    	
    	return bNeedsNewView;
    }

    
    View CreateMoreView() 
    {    	
        LinearLayout imageLayout = new LinearLayout(this);             
        imageLayout.setPadding(EPUtility.PixelHeight(10),EPUtility.PixelHeight(10),EPUtility.PixelHeight(10),EPUtility.PixelHeight(10));
        // The id 1000 marks this view as the "More Results" row for the id check in NeedsNewView.
        imageLayout.setId(1000);
        imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);        
        DefinesImageView iv = new DefinesImageView(this, null);
        iv.SetDimensions(EPUtility.PixelWidth(50), EPUtility.PixelHeight(50));
        iv.SetImage("images/tab_findprogram_sta_b@2x");
        imageLayout.addView(iv.BuildView(this));
        
        DefinesTextView tv = new DefinesTextView(this);
        tv.SetBackgroundColor(Color.TRANSPARENT);
        tv.SetTextSize(26);
        tv.SetText("More Results");
        imageLayout.addView(tv.BuildView(this));
        
        return imageLayout;
    }
    
    
    /**
     * Builds an empty cell of the right kind for the row's table and loads its record into the
     * matching cache. FillRowView later puts the data in the cell.
     */
    View CreateRowView( int section, int row ) 
    {
    	int idx = GetIndex(section);

    	View textView = null;

        // The extra row at position cap gets the "More Results" view instead of a record cell.
        if (row == maxList.get(idx))
        {
            textView = CreateMoreView();
            textView.setId(1000);
        }	
        else
        {
            if ( tableList.get(idx).equals("mediaext"))
            {
                MediaData data;
                // For mediaext, only the name and meta3 fields are loaded here. Because
                // FillRowView reads the same map, whichever load stored an id first is the one
                // reused.
                if (mediaList.containsKey(this.idListList.get(idx).get(row)))
                    data = mediaList.get(this.idListList.get(idx).get(row));
                else
                {
                    data = new MediaData();
                    MediaTable table = (MediaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                    table.GetTableDataOnlyNameAndMeta3(this.idListList.get(idx).get(row), data);
                    mediaList.put(this.idListList.get(idx).get(row), data);
                }
                
                textView = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
            }
            else if ( tableList.get(idx).equals("media"))
            {
                MediaData data;
                if (mediaList.containsKey(this.idListList.get(idx).get(row)))
                    data = mediaList.get(this.idListList.get(idx).get(row));
                else
                {
                    data = new MediaData();
                    MediaTable table = (MediaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                    table.GetTableData(this.idListList.get(idx).get(row), data);
                    mediaList.put(this.idListList.get(idx).get(row), data);
                }
                
                textView = NorbeRaViewFactory.CreateMediaIntHtmlItemView(this);
            }
            else if ( tableList.get(idx).equals("speakers") || tableList.get(idx).equals("members"))
            {
                SpeakerData data;
                if (speakerList.containsKey(this.idListList.get(idx).get(row)))
                    data = speakerList.get(this.idListList.get(idx).get(row));
                else
                {
                    data = new SpeakerData();
                    SpeakerTable table = (SpeakerTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                    table.GetTableData(this.idListList.get(idx).get(row), data);
                    speakerList.put(this.idListList.get(idx).get(row), data);
                }
                
                textView = NorbeRaViewFactory.CreateSpeakerCellView(this,this,data,this);
            }
            else if ( tableList.get(idx).equals("exhibitors"))
            {
                ExhibitorData data;
                if (exhibitorList.containsKey(this.idListList.get(idx).get(row)))
                    data = exhibitorList.get(this.idListList.get(idx).get(row));
                else
                {
                    data = new ExhibitorData();
                    ExhibitorsTable table = (ExhibitorsTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                    table.GetTableData(this.idListList.get(idx).get(row), data);
                    exhibitorList.put(this.idListList.get(idx).get(row), data);
                }
                
                // The exhibitor cell is built with its like and note flags from the user profile
                // for this table and id.
                boolean bLike = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx),"like",data.GetId());
                boolean bNote = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx),"note",data.GetId());
                textView = NorbeRaViewFactory.CreateExhibitorPreviewView(this, data.GetImg(), data.GetTitle(), data.GetLoc(), bNote, bLike);
            }
            else if (tableList.get(idx).equals("agenda"))
            {        
                AgendaData data;
                if (agendaList.containsKey(this.idListList.get(idx).get(row)))
                    data = agendaList.get(this.idListList.get(idx).get(row));
                else
                {
                    data = new AgendaData();
                    AgendaTable table = (AgendaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                    table.GetTableData(this.idListList.get(idx).get(row), data);
                    agendaList.put(this.idListList.get(idx).get(row), data);
                }
                
                textView = NorbeRaViewFactory.CreateSessionCellView(this,data);
            }

            // Tagging the cell with its table index is what NeedsNewView and FillRowView compare
            // to decide whether the view can be reused.
            textView.setId(idx);
        }

        return( textView );
    }

    
    /**
     * Fills a cell with its record and wraps it in a RelativeLayout with a right-aligned time
     * label. The "More Results" row is returned without the wrapper. A view whose id does not
     * match the table index is wrapped as it is.
     */
    View FillRowView( int section, int row, View textView ) 
    {
    	int idx = GetIndex(section);

    	if (textView != null && ApplicationData.EP_DEBUG)
        	Log.i("FillRowView","Section: "+ section + " Row: "+row+" tableList: "+tableList.get(idx)+" view: " + textView.getId());
        
        // Timestamps exist only for rows found under a like or note filter; other rows use "0".
        String ts = "0";
        if (idx < this.tsListList.size())
        {
            if (row < this.tsListList.get(idx).size())
                ts = this.tsListList.get(idx).get(row);            
        }

        RelativeLayout layout = new RelativeLayout(this);
        
        // Seconds are divided by 60, so both times are whole minutes before they are subtracted.
        long ts_back_in_min = Long.valueOf(ts) / 60;
        long ts_current_in_min = EPUtility.GetUTCTimeInSec(this) / 60; 
        
        long diffTime = ts_current_in_min - ts_back_in_min;
        
        LinearLayout timeLayout = new LinearLayout(this);
        timeLayout.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        timeLayout.setGravity( Gravity.RIGHT );            
    	
        String timeText = "";
        
        TextView tv = new TextView(this);
        tv.setText(timeText);
        tv.setTextSize(12);
        
        timeLayout.addView(tv);            

        if (row == maxList.get(idx))
        {
            // more
            textView = CreateMoreView();
        }	
        else
        {
            if (textView != null && textView.getId() == idx)
            {
                if (this.tableList.get(idx).equals("mediaext") || this.tableList.get(idx).equals("media"))
                {
                    MediaData data;
                    if (mediaList.containsKey(this.idListList.get(idx).get(row)))
                        data = mediaList.get(this.idListList.get(idx).get(row));
                    else
                    {
                        data = new MediaData();
                        MediaTable table = (MediaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                        table.GetTableData(this.idListList.get(idx).get(row), data);
                        mediaList.put(this.idListList.get(idx).get(row), data);
                    }
                    
                    // Like and note flags are looked up under the row's own media table.
                    boolean bLike = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx),"like",data.GetId());
                    boolean bNote = ApplicationData.GetUserProfile().ItemExists(this.tableList.get(idx),"note",data.GetId());
                    // Marked as downloaded only when the download library has an entry for the
                    // media URL and that entry is local.
                    boolean bDownloaded = false;
                    DownloadLibrary db = ApplicationData.Get(this).GetDownloadLibrary(this);
                    DownloadLibraryItem item = db.GetItem(data.GetURL());
                    if (item != null && item.GetLocal())
                        bDownloaded = true;
                    
                    // Marked as authorized only when a stop date is set and CompareDate2 of the
                    // current date against it returns zero or less; an empty stop date leaves the
                    // item unauthorized.
                    boolean bAuthorized = false;
                    String stop = data.GetStop();
                    String currDate = EPUtility.GetCurrentDate2(this);
                    if (stop.length() > 0 && EPUtility.CompareDate2(currDate, stop) <= 0)
                    {
                        bAuthorized = true;
                    }

                    View itemView = NorbeRaViewFactory.FillMediaIntHtmlItemView(this, textView, data, 80, bLike, bNote,bAuthorized,bDownloaded);
                    layout.addView(itemView);            
                    layout.addView(timeLayout);            
                    return( layout );
                }
                else if (this.tableList.get(idx).equals("speakers") || this.tableList.get(idx).equals("members"))
                {
                    SpeakerData data;
                    if (speakerList.containsKey(this.idListList.get(idx).get(row)))
                        data = speakerList.get(this.idListList.get(idx).get(row));
                    else
                    {
                        data = new SpeakerData();
                        SpeakerTable table = (SpeakerTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                        table.GetTableData(this.idListList.get(idx).get(row), data);
                        speakerList.put(this.idListList.get(idx).get(row), data);
                    }
                    
                    // Speaker and member cells are filled and returned directly, without the
                    // wrapper and time label.
                    return (NorbeRaViewFactory.FillSpeakerCellView(this,this,textView, data,this)); 
                }
                else if (this.tableList.get(idx).equals("exhibitors"))
                {
                    ExhibitorData data;
                    if (!speakerList.containsKey(this.idListList.get(idx).get(row)))
                    {
                        data = new ExhibitorData();
                        ExhibitorsTable table = (ExhibitorsTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                        table.GetTableData(this.idListList.get(idx).get(row), data);
                        exhibitorList.put(this.idListList.get(idx).get(row), data);
                    }
                    
                    // The exhibitor cell already holds its data from CreateRowView, so here it is
                    // only wrapped with the time label.
                    layout.addView(textView);            
                    layout.addView(timeLayout);            

                    return( layout );
                }
                else if (this.tableList.get(idx).equals("agenda"))
                {
                    AgendaData data;
                    if (agendaList.containsKey(this.idListList.get(idx).get(row)))
                        data = agendaList.get(this.idListList.get(idx).get(row));
                    else
                    {
                        data = new AgendaData();
                        AgendaTable table = (AgendaTable)ApplicationData.GetTable(this,this.tableList.get(idx));
                        table.GetTableData(this.idListList.get(idx).get(row), data);
                        agendaList.put(this.idListList.get(idx).get(row), data);
                    }

                    View itemView = NorbeRaViewFactory.FillSessionCellView(this,textView, data);
                    layout.addView(itemView);            
                    layout.addView(timeLayout);            

                    return( layout );
                }
            }
            
            // Reached when the view id does not match the table index, or when no branch above
            // handles the table name.
            layout.addView(textView);            
            layout.addView(timeLayout);            

            return( layout );
        }

        return( textView );
    }

    /**
     * Switches a popover filter and runs the current query again. With "like" or "note" on, each
     * table search is limited to the ids the profile has saved under it.
     */
    @Override
    public boolean PopoverButtonPress(String primary, boolean isOn)
    {
        EPPopoverView popover = this.popover.GetPopover();
     
        popover.SetState(this, primary, isOn);
        
        SetFilterButton();
        
        Search(search_term);
        
        actionBar.UpdateActionBar();
        
        return true;
    }    

    /**
     * Turns off both the like and note filters and searches again without them before passing the
     * press on to the base class.
     */
    @Override
    public void ActionBarButtonPressed()
    {
        EPPopoverView popover = this.popover.GetPopover();
        
        popover.SetState(this, "like", false);
        popover.SetState(this, "note", false);

        Search(search_term);
        
        super.ActionBarButtonPressed();
    }

    @Override
    public void OnDefinesSpeakerViewUpdate(String id) {
    }

    @Override
    public void OnDefinesSpeakerViewUpdateFailed(String id) {
    }

    
    /**
     * Created only in CreateActivityIndicator through SetHandler; it is null until then.
     */
    DefinesActivityIndicatorView activityIndicatorView;

    
    /**
     * The header stays "Searching", while the label is set to the title of the table being
     * searched.
     */
    DefinesView CreateActivityIndicator()
    {
        activityIndicatorView = new DefinesActivityIndicatorView(this);
        activityIndicatorView.SetHeader("Searching");
        activityIndicatorView.SetLabel("");
        
        return activityIndicatorView;
    }
    
    
    /**
     * Shows the indicator with the given table title; the running search calls it again for each
     * table in turn.
     */
    void ShowActivityIndicator(String label)
    {
        activityIndicatorView.SetLabel(label);
        activityIndicatorView.SetVisible(true);
    }
    
    void HideActivityIndicator()
    {
        activityIndicatorView.SetVisible(false);        
    }
}
