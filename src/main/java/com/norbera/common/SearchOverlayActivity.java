/*
 * Shows a search bar over a list of matching records from one table chosen by intent extras, and
 * opens the detail view of the record the user taps. Typing or pressing ok runs the table's quick
 * search, which fills the static idList. The list adapter reads idList for its row count and loads
 * each row's title when the row is drawn. Tapping a row hands the whole idList to the detail
 * launcher and closes this screen. The action bar button sends the last typed term to the global
 * search, and onResume empties idList so each visit starts with no results.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SearchOverlayActivity extends NorbeRaActivity implements DefinesListViewHandler, DefinesSearchBarViewHandler, NorbeRaLaunchFactoryHandler, DefinesActionBarViewHandler
{
    /**
     * Static, so every instance shares one result list; it holds record ids in display order, and
     * its indexes are the list row positions.
     */
    private static ArrayList<String>idList = new ArrayList<String>();

    String uid = "";
    String table = "";
    /**
     * Default hint, replaced by the "hint" extra when one is given.
     */
    String hint = "Find by Title";
    private boolean bPost = false;
    int numSpeakers = 0;
    /**
     * Only OnSearchBarButtonKeyInput updates this, so the full-search button sends the last typed
     * term even after ok was pressed.
     */
    String search_term = "";

    DefinesSearchBarView searchBar = null;
    protected DefinesActionBarView actionBar = null;
    boolean actionBarHidden = true;

    protected DefinesListView definesListView = null;
    private BaseAdapter listViewAdapter = null;

    NorbeRaTable epTable = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        // If the intent has no extras, getExtras gives null and the first lookup throws; the catch
        // logs it and table, hint and bPost keep their defaults.
        try
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras.getString("table") != null)
            {
                table = extras.getString("table");
            }

            if (extras.getString("hint") != null)
            {
                hint = extras.getString("hint");
            }

            bPost = extras.getBoolean("bPost");
        }
        catch (Exception e)
        {
            Log.e("SessinoViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
        }

        // Outside the try, so the table lookup runs whether or not the extras were read.
        epTable = ApplicationData.GetTable(this, table);

        return true;
    }

    protected boolean HasHandler()
    {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
        Context context = getBaseContext();

        definesListView = new DefinesListView(context);
        definesListView.SetBackgroundColor(Color.WHITE);
        definesListView.SetSeparator(true);
        // Hidden until a search term is entered; the search handlers switch it on and off.
        definesListView.SetVisible(false);
        definesListView.SetHandler(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        searchBar = new DefinesSearchBarView(context, this, false);
        searchBar.SetHint(hint);
        searchBar.SetClearButton(true);

        actionBar = new DefinesActionBarView(context, this);
        actionBar.SetHidden(true);

        DefinesLinearView linLayout = new DefinesLinearView(context, false);
        linLayout.SetBackgroundColor(0);
        linLayout.AddDefinesView(searchBar, context);
        linLayout.AddDefinesView(actionBar, context);
        linLayout.AddDefinesView(new DefinesSeparatorView(context), context);
        linLayout.AddDefinesView(definesListView, context);

        return linLayout;
    }

    @Override
    public View DefinesListViewItemView(View convertView, int position)
    {
        Context context = getBaseContext();

        // Each row builds a new data object and text view and reloads the record by id;
        // convertView is not reused.
        TableData tableData = epTable.CreateDataObject();

        String objId = idList.get(position);
        epTable.GetTableData(objId, tableData, true);

        DefinesTextView definesTextView = new DefinesTextView(context);
        definesTextView.SetGravity(Gravity.LEFT);
        definesTextView.SetBackgroundColor(0);
        definesTextView.SetBold(false);
        definesTextView.SetSingleLine(true);
        definesTextView.SetTextSize(18);
        definesTextView.SetText(epTable.GetTitleFromData(tableData));

        return definesTextView.BuildView(context);
    }

    @Override
    public void DefinesListViewOnItemClick(View view, int position)
    {
        String objId = idList.get(position);

        // The full result list goes along with this row's id, and finish then removes the overlay.
        NorbeRaLaunchFactory.LaunchDetailViewActivity(this, getBaseContext(), objId, idList, table, bPost, this);

        finish();
    }

    @Override
    public BaseAdapter GetListViewAdapter()
    {
        if (listViewAdapter == null)
        {
            listViewAdapter = new CustomViewAdapter(this);
        }
        return listViewAdapter;
    }

    @Override
    public int NumDefinesListViewItems()
    {
        return idList.size();
    }

    public void CallDidYouKnow(Context context, int msgIndex)
    {
    }

    @Override
    public int OnSearchBarButtonClick(String buttonName, String currentSearchTerm)
    {
        int searchResults = 0;
        if (buttonName.equals("ok"))
        {
            // Replaces the contents of idList with the ids matching the term in the table's quick
            // search fields, then refreshes the list.
            epTable.GetItemIdsFromSearch(currentSearchTerm, epTable.GetTableQuickSearchFields(), idList);
            GetListViewAdapter().notifyDataSetChanged();
            // On ok, any non-empty term shows the list, even a single character such as "a",
            // whereas key input needs at least two characters.
            if (currentSearchTerm.length() > 0)
            {
                definesListView.SetVisible(true);
            }
            else
            {
                definesListView.SetVisible(false);
                actionBarHidden = true;
            }
            searchBar.HideKeyboard(this);
            // The count is read from idList after the search; cancel finishes the activity and
            // returns 0.
            searchResults = idList.size();
        }
        else if (buttonName.equals("cancel"))
        {
            finish();
        }
        return searchResults;
    }

    @Override
    public int OnSearchBarButtonKeyInput(String currentSearchTerm)
    {
        epTable.GetItemIdsFromSearch(currentSearchTerm, epTable.GetTableQuickSearchFields(), idList);
        GetListViewAdapter().notifyDataSetChanged();
        // While typing, results show only from two characters on: "ab" shows the list and the
        // action bar, but with "a" the list is hidden even though idList was refilled.
        if (currentSearchTerm.length() > 1)
        {
            definesListView.SetVisible(true);
            actionBar.SetHidden(false);
        }
        else
        {
            definesListView.SetVisible(false);
        }
        search_term = currentSearchTerm;
        return idList.size();
    }

    @Override
    public void OnSearchBarSelect(String currentSearchTerm)
    {
    }

    protected boolean BuildActivityAfterViewsCreated()
    {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing the static list here hides results left by another instance or by an earlier
        // visit.
        idList.clear();
        GetListViewAdapter().notifyDataSetChanged();
    }

    public boolean ActionBarHidden() {
        return actionBarHidden;
    }
    public int ActionBarHeight() {
        return 45;
    }
    public String ActionBarIcon() {
        return "button_action_search_xml";
    }

    public String ActionBarText() {
        return "Full Search";
    }

    public void ActionBarButtonPressed() {
        NorbeRaLaunchFactory.LaunchGlobalSearchActivity(this, table, search_term);
        finish();
    }
}
