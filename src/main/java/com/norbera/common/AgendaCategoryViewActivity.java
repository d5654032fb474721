/*
 * Shows the agenda for a single category, grouped by date. The category comes from the "type"
 * extra and is applied to the shared agenda table as a "categoryid" selector in onResume, before
 * the base class resumes. The same selector is removed again in onPause. BuildAgendaIdList fills
 * agendaList with one list of session ids for each distinct date.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class AgendaCategoryViewActivity extends AgendaViewActivity {
	
	/**
	 * An empty value means no category selector is added in onResume.
	 */
	private String category = "";

    protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
    {
    	super.BeforeActivityCreated(savedInstanceState);

    	getBaseContext();

		Bundle extras = getIntent().getExtras(); 
		if (extras != null)
		{	
			category = extras.getString("type");
			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaCategoryViewActivity", "BeforeActivityCreated: " + category);
		}
		
		// The creation result is whatever BuildAgendaIdList returns, and that method always
		// returns true here.
		return BuildAgendaIdList();
	}

	protected boolean BuildAgendaIdList()
	{
		Context context = getBaseContext();
		
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

		// Cleared first so that GetDistinctValueList sees every date, not just the one left over
		// from an earlier query.
		agendaTable.ClearSelector("date"); // Start with all in the table

		if((popover != null) && (popover.GetPopover() != null) && popover.GetPopover().PrimaryFilterActive())
			agendaTable.ClearSelector("parent"); // Include sub sessions
		else
			agendaTable.AddSelector("parent", ""); // Just the parent sessions
		
		agendaList.clear();
		
		int cnt = 0;
		// Produces one inner list per distinct date. For example, three dates yield agendaList
		// entries 0, 1 and 2.
		dateArray = agendaTable.GetDistinctValueList("date");
		
		for(int i = 0 ; i < dateArray.size() ; i++)
		{
			// For each date, cached rows are dropped and the date selector is narrowed to that
			// day. The selector is left set to the last date when the loop ends.
			agendaTable.ClearTableData();
			agendaTable.AddSelector("date", dateArray.get(i));
			
			// Secondary and tertiary sort order, switched by EP_SUBSESSION_ORDERING
			String pri = "sessnum";
			String sec = "title";
			
	    	if(ApplicationData.GetDefine(context,"EP_SUBSESSION_ORDERING").equals("Title"))
	    	{
	    		pri = "title";
	    		sec = "sessnum";
	    	}

			// Ids are ordered by start time, then by the pair chosen above.
			ArrayList<String> idList = agendaTable.GetIdList("start", pri, sec);
			
			agendaList.add(new ArrayList<String>());
		
			for(int j = 0 ; j < idList.size() ; j++)
					agendaList.get(cnt).add(idList.get(j));

			cnt++;
		}

		// cnt counts dates, not sessions, so the toast appears only when the table has no dates at
		// all under the current selectors.
		if(cnt == 0)
			Toast.makeText(this, "No Sessions Available, Check your filter!", Toast.LENGTH_LONG).show();
		
		return true;
	}
	    
	public void onPause()
	{
		super.onPause();
		agendaTable.ClearSelector("categoryid"); // Remove the category selector
	}
		
	public void onResume()
	{
		// The selector is added before super.onResume so that it is already in place while the
		// base class resumes.
		if(category.length() > 0)
			agendaTable.AddSelector("categoryid", category);			
		
		super.onResume();
	}
}
