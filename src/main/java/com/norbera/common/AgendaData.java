/*
 * Holds one agenda session row. Init fills it from a database cursor at fixed column positions,
 * and the getters hand the values out. Organisation, media, speaker and sub-session columns are
 * parsed by TableDataListItem objects. The category string is split on commas on first use, and
 * the start and stop times are converted to integers on first use and cached. AgendaTable
 * preallocates pools of these objects that are refilled row by row, so Init resets the cached
 * times for each new row.
 */
package com.norbera.common;

import android.database.Cursor;
import android.util.Log;

public class AgendaData extends TableData 
{
	private String idVal = "";
	private String sessnum = "";
	private String title = "";
	private String description = "";
	private String start = "";
	private String stop = "";
	private String location = "";
	private String active = "";
	
	private String date = "";
	private String parent = "";
	private String category = "";
	/**
	 * Built from category on the first GetCategory call; Init does not reset it.
	 */
	private String []categoryList;
	
	private TableDataListItem orgListItem = new TableDataListItem();
	private TableDataListItem mediaListItem = new TableDataListItem();
	private TableDataListItem speakerListItem = new TableDataListItem();
	private String meta1 = "";
	private String []meta1List;
	private String meta2 = "";
	private String []meta2List;
	
	private TableDataListItem subSessionListItem = new TableDataListItem();	
	
	/**
	 * -1 marks that the value has not been computed yet.
	 */
	private int startInt = -1;
	private int stopInt = -1;

	//*****************************************************************************************************

	public AgendaData copy()
	{
		// The copy shares the same String and TableDataListItem references as the source.
		// categoryList and the cached start and stop values are not carried over, so the copy
		// recomputes them on demand.
		AgendaData tmpAgendaData = new AgendaData();

		tmpAgendaData.idVal = this.idVal;
		tmpAgendaData.sessnum = this.sessnum;
		tmpAgendaData.title = this.title;
		tmpAgendaData.description = this.description;
		tmpAgendaData.start = this.start;
		tmpAgendaData.stop = this.stop;
		tmpAgendaData.location = this.location;
		tmpAgendaData.active = this.active;
		tmpAgendaData.date = this.date;
		tmpAgendaData.parent = this.parent;
		tmpAgendaData.category = this.category;

		// These list objects are shared, not duplicated, so a later Init on either instance
		// re-initialises the lists both instances see.
		tmpAgendaData.orgListItem = this.orgListItem;
		tmpAgendaData.mediaListItem = this.mediaListItem;
		tmpAgendaData.speakerListItem = this.speakerListItem;
		
		tmpAgendaData.meta1 = this.meta1;
		tmpAgendaData.meta2 = this.meta2;
		
		tmpAgendaData.subSessionListItem = this.subSessionListItem;
		
		return tmpAgendaData;
	}

	//*****************************************************************************************************
	
	// Get the element from the query result
	public boolean Init(Cursor cursor) 
	{
		// Cleared because a pooled instance may still hold the times of its previous row.
		startInt = -1;
		stopInt = -1;
		
		// Columns are read by position, so the query's select order must match these indexes.
		// Columns 0, 11 and 12 are not read.
		idVal = cursor.getString(1);
		sessnum = cursor.getString(2);
		title = cursor.getString(3);
		description = cursor.getString(4);
		start = cursor.getString(5);
		stop = cursor.getString(6);
		location = cursor.getString(7);
		active = cursor.getString(8);
		
		parent = cursor.getString(9);
		date = cursor.getString(10);
		
		category = cursor.getString(13);
		
		orgListItem.Init(cursor.getString(14));
		mediaListItem.Init(cursor.getString(15));
		speakerListItem.Init(cursor.getString(16));
		
		meta1 = cursor.getString(17);
		meta2 = cursor.getString(18);
		
		subSessionListItem.Init(cursor.getString(19));
				
		// A row without an id is reported as invalid, although the fields have already been
		// overwritten.
		if((idVal == null) || idVal.equals(""))
	        return false;

	    return true;
	}

	//*****************************************************************************************************

	String GetId()
	{
		return idVal;
	}

	//*****************************************************************************************************
	
	String GetSessionNum()
	{
		return sessnum;
	}
	
	//*****************************************************************************************************
	
	String GetTitle()
	{
		return title;
	}

	//*****************************************************************************************************
	
	String GetDesc()
	{
		return description;
	}

	//*****************************************************************************************************
	
	String GetStart()
	{
		return start;
	}

	//*****************************************************************************************************
	
	int GetStartInt()
	{
		// Computed once by TimeSinceMidnight and cached. A result of exactly -1 would be
		// recomputed on every call.
		if(startInt == -1)
			startInt = TimeSinceMidnight(start);
		
		return startInt;
	}
	
	//*****************************************************************************************************
	
	String GetStop()
	{
		return stop;
	}
	
	//*****************************************************************************************************
	
	int GetStopInt()
	{
		if(stopInt == -1)
			stopInt = TimeSinceMidnight(stop);

		return stopInt;
	}

	//*****************************************************************************************************
	
	String GetLocation()
	{
		return location;
	}

	//*****************************************************************************************************
	
	String GetActive()
	{
		return active;
	}
	
	//*****************************************************************************************************

	String GetDate()
	{
		return date;
	}
	
	//*****************************************************************************************************

	String GetParentId()
	{
		// A null parent is logged and treated as "", which is the same value the list screens use
		// to select top-level sessions.
		if(parent == null)
		{
			Log.e("AgendaData", "##################### parent == null" );
			return "";
		}
		
		return parent;
	}
	
	//*****************************************************************************************************

	int GetNumCategories()
	{
		// Calls GetCategory only to make sure categoryList is split before its length is read.
		GetCategory(0); // force a load of the categoryList
		return (categoryList == null ? 0 : categoryList.length); 
	}
	
	//*****************************************************************************************************

	String GetCategory(int index)
	{
		// Splitting "3,7" gives ["3","7"], so index 1 returns "7" and index 2 returns "". An empty
		// category splits into one empty element, so GetNumCategories reports 1 in that case.
		if((categoryList == null) && (category != null))
			categoryList = category.split(","); 
		
		return ((categoryList != null) && (index < categoryList.length)) ? categoryList[index] : "";
	}

	//*****************************************************************************************************

	String GetCategory()
	{
		return category;
	}
	
	//*****************************************************************************************************

	int GetNumOrg()
	{
		// This getter and the organisation, media, speaker and sub-session getters below all
		// delegate to the matching TableDataListItem parsed in Init.
		return orgListItem.GetNum();
	}

	//*****************************************************************************************************

	String GetOrg(int index)
	{
		return orgListItem.Get(index);
	}

	//*****************************************************************************************************

	String GetOrg()
	{
		return orgListItem.Get();
	}

	//*****************************************************************************************************

	int GetNumMedia()
	{
		return mediaListItem.GetNum();
	}

	//*****************************************************************************************************

	String GetMedia(int index)
	{
		return mediaListItem.Get(index);
	}

	//*****************************************************************************************************

	String GetMedia()
	{
		return mediaListItem.Get();
	}

	//*****************************************************************************************************

	int GetNumSpeaker()
	{
		return speakerListItem.GetNum();
	}

	//*****************************************************************************************************

	String GetSpeaker(int index)
	{
		return speakerListItem.Get(index);
	}

	//*****************************************************************************************************

	String GetSpeaker()
	{
		return speakerListItem.Get();
	}

	//*****************************************************************************************************

	int GetNumSubSession()
	{
		return subSessionListItem.GetNum();
	}

	//*****************************************************************************************************

	String GetSubSession(int index)
	{
		return subSessionListItem.Get(index);
	}

	//*****************************************************************************************************

	String GetSubSession()
	{
		return subSessionListItem.Get();
	}

	//*****************************************************************************************************

}
