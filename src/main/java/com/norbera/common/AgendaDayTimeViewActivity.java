/*
 * Shows the sessions on one day within a time window, limited to one category when a "type" extra
 * is given. BeforeActivityCreated reads the day, type, "tsi" and "tei" extras and then builds the
 * list. BuildAgendaIdList sets the parent and category selectors, runs a single id search, and
 * removes the category selector again straight away.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class AgendaDayTimeViewActivity extends AgendaViewActivity {
	
	/**
	 * Empty until extras are read; an empty type means no category limit.
	 */
	private String day = "";
	private String type = "";
	private String start = "", stop = "";

	//*****************************************************************************************************

    protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
    {
    	super.BeforeActivityCreated(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null)
		{	
			day = extras.getString("day");
			type = extras.getString("type");
			start = extras.getString("tsi");
			stop = extras.getString("tei");

			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaDayTimeViewActivity", "BeforeActivityCreated: Day=" + day + " type=" + type + " start=" + start + " stop=" + stop);
		}

		return BuildAgendaIdList();
	}
	    
	//*****************************************************************************************************

	public boolean BuildAgendaIdList()
	{
		Context context = getBaseContext();
		
		// Held in a local variable, so the inherited agendaTable field is not set by this method.
		AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");

		// With a primary filter active, sub-sessions are included; otherwise only sessions whose
		// parent is "" are kept.
		if((popover != null) && (popover.GetPopover() != null) && popover.GetPopover().PrimaryFilterActive())
			agendaTable.ClearSelector("parent");
		else
			agendaTable.AddSelector("parent","");
		
		if(type.length() > 0)
			agendaTable.AddSelector("categoryid",type);
		else
			agendaTable.ClearSelector("categoryid");
		
		agendaList.clear();
		ArrayList<String> agendaIdList = new ArrayList<String>();

    	String pri = "sessnum";
    	String sec = "title";
    	
    	if(ApplicationData.GetDefine(context,"EP_SUBSESSION_ORDERING").equals("Title"))
    	{
    		pri = "title";
    		sec = "sessnum";
    	}
    	
    	// The day is converted by EPUtility.GetDate2FromDate before the search. Results are
    	// ordered by start time, then by the chosen pair, with filtering on.
    	agendaTable.SearchTimeIds(EPUtility.GetDate2FromDate(day), start, stop, "start", pri, sec, agendaIdList,true);
		agendaTable.ClearSelector("categoryid"); // Clean up the category selector

		if(ApplicationData.EP_DEBUG)
			Log.i("AgendaDayTimeViewActivity", "SearchTime: " + agendaIdList.size());
		
		// An empty search adds no group, so an empty agendaList means there were no matches.
		if(agendaIdList.size() > 0)
			agendaList.add(agendaIdList);
		
		return true;
	}
}
