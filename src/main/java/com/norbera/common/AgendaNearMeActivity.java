/*
 * Lists the sessions in a time window on a given day that are held at locations near a given one,
 * ordered by how the maps data ranks those locations. BeforeActivityCreated reads the day, loc,
 * start and stop extras, then calls BuildAgendaIdList. SetHandler places a banner title above the
 * expandable list. The build loads the matching rows into preallocated AgendaData objects, asks
 * MapsXml for nearby locations, and collects the matching session ids into a single group.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;

public class AgendaNearMeActivity extends AgendaViewActivity {

	/**
	 * Entries are appended on each BuildAgendaIdList call and never cleared here.
	 */
	private ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
	
	private String day = "", loc = "";
	private String start = "", stop = "";

	@Override
	protected DefinesView SetHandler(DefinesView view) 
	{
		Context context = getBaseContext();
		DefinesLinearView mainLayout = new DefinesLinearView(context,false);
    	mainLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		
		DefinesLinearView titleLayout = new DefinesLinearView(context,true);
    	titleLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
    	titleLayout.SetGravity((Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
     	DefinesTextView titleView = new DefinesTextView(context);
     	titleView.SetBackgroundColor(Color.TRANSPARENT);
     	titleView.SetTextColor(Color.WHITE);
     	titleView.SetText(EPLocal.GetString(135));
     	titleLayout.AddDefinesView(titleView,context);

        // The base class must supply a DefinesExpListView here, or this cast throws.
        expListView = (DefinesExpListView) view;
        
    	((DefinesExpListView)view).SetHandler(this);

        mainLayout.AddDefinesView(titleLayout,context);
		mainLayout.AddDefinesView(expListView,context);
		
		return mainLayout;
	}
 
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		super.BeforeActivityCreated(savedInstanceState);

		getBaseContext();

		Bundle extras = getIntent().getExtras(); 
		if (extras != null)
		{	
			day = extras.getString("day");
			loc = extras.getString("loc");
			start = extras.getString("start");
			stop = extras.getString("stop");

			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaNearMeActivity", "BeforeActivityCreated: day=" + day + " location=" + loc + " start=" + start + " end=" + stop);
		}

		BuildAgendaIdList();
		
		// The build's result is ignored, so creation always proceeds.
		return true;
	}

	protected boolean BuildAgendaIdList()
	{
		Context context = getBaseContext();

		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

		if((popover != null) && (popover.GetPopover() != null) && popover.GetPopover().PrimaryFilterActive())
			agendaTable.ClearSelector("parent");
		else
			agendaTable.AddSelector("parent","");
		
		// Lets get all the sessions from the day
		int num = agendaTable.SearchTimeCount(day, start, stop);
    	// The list is sized to the row count first, because SearchTime uses the list's size as the
    	// row limit and fills the existing objects.
    	for(int i = 0 ; i < num ; i++)
    		agendaDataList.add(new AgendaData());
    	agendaTable.SearchTime(day, start, stop,agendaDataList,true);
    	
    	// Now lets get a prioritized list of locations close to this one
		Integer[] mapIndex = new Integer[1]; // Out parameter for GetLocationsNearby
		ArrayList<String> locList = new ArrayList<String>();

		MapsXml mapXml = ApplicationData.GetMapsXml(context);
		if(mapXml != null)
		{
			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaNearMeActivity", "loc=" + loc + " mapIndex=" + mapIndex[0] + "locList=" + locList);
			
    		if(mapXml.GetLocationsNearby(loc, mapIndex, locList) > 0)
    		{
    			// With the prioritized list, run through each and add any in the agendaDataList under the same location
    			for(int i = 0 ; i < locList.size() ; i++)
    			{
    				for(int j = 0 ; j < agendaDataList.size() ; j++)
    				{
    					AgendaData agendaData = (AgendaData)agendaDataList.get(j);
    					// The outer loop follows the ranked location list, so ids come out in
    					// ranked order, and sessions at the starting location itself are skipped.
    					// For example, with loc A and a list of B, A, C, the ids from B come first
    					// and then those from C.
    					if(!loc.equals(locList.get(i)) && agendaData.GetLocation().equals(locList.get(i)))
    					{
    		    			// Only one group is ever used, and it is created on the first match,
    		    			// so agendaList stays empty when nothing matches.
    		    			if(agendaList.size() == 0)
    		    				agendaList.add(new ArrayList<String>());
    						agendaList.get(0).add(agendaData.GetId());
    					}
    				}
    			}
    		}
		}
		
		return true;
	}
}
