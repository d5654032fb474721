/*
 * Configures the agenda table: its primary key, search fields, joined index tables, primary data
 * fields with their alternate names, and preallocated row pools. It also offers date helpers and
 * time-window queries. Each date helper clears the "date" selector before reading distinct dates.
 * Each time query adds a "date" selector and leaves it set, so later queries on the same table are
 * narrowed to that date until something clears it.
 */
package com.norbera.common;

import java.util.ArrayList;

public class AgendaTable extends NorbeRaTable
{

	AgendaTable(NorbeRaDatabase epd,String table)
	{
		super(epd,table);
		tablePrimaryKey = "sessionid";
		tableSearchField = "title";
		tableOrderField = "start";
		tableQuickSearchFields.add("title");
		tablePrioritySearchFields.add("title");
		tableSearchFields.add("title");
		tableSearchFields.add("description");
		tableSearchFields.add("sessnum");
		tableSearchFields.add("location");
		
		AddTable("agenda");
		AddTable("agenda_category_index");
		AddTable("agenda_exhibitor_index");
		AddTable("agenda_media_index");
		AddTable("agenda_speaker_index");
		AddTable("agenda_metadata1_index");
		AddTable("agenda_metadata2_index");
		
		AddTable("agenda");
		// Primary data fields, each paired with an alternate name
		tablePrimaryDataFieldList.add("sessionid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("categoryid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("orgid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("personid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("parent");
		tableAlternateNameFieldList.add("children");

		// Pools of empty rows are prefilled, because the database reader fills existing objects up
		// to each list's size rather than adding new ones.
		for (int i = 0 ; i < maxRowsToStore ; i++)
    		tableDataList.add(new AgendaData());
		
		for (int i = 0 ; i < searchMaxRowsToStore ; i++)
			searchTableDataList.add(new AgendaData());
	}

	//*****************************************************************************************************

	// How many unique days are in the agenda?
	int GetNumDays()
	{
		// Clearing the date selector lets the distinct list cover every day. The selector stays
		// cleared afterwards.
		ClearSelector("date");
		ArrayList<String> valueList = GetDistinctValueList("date");
		return valueList.size();
	}

	//*****************************************************************************************************

	// What index is the input date in the agenda?
	int GetDayIndex(String date) 
	{
		ClearSelector("date");
		ArrayList<String> valueList = GetDistinctValueList("date");
		
		// Returns the position in the distinct date list, or -1 when the date is absent.
		for(int i = 0 ; i < valueList.size() ; i++)
			if(valueList.get(i).equals(date))
				return i;

		return -1;
	}

	//*****************************************************************************************************

	// Get a specific date in the agenda based on an index
	String GetDayDate(int index) 
	{
		ClearSelector("date");
		ArrayList<String> valueList = GetDistinctValueList("date");
		
		// An index past the end returns "". For example, with three dates, index 3 gives "".
		return ((valueList != null) && index < (valueList.size()) && valueList.size() > 0) ? valueList.get(index) : ("");
	}

	//*****************************************************************************************************

	// Get a list of Subsessions with a specific sort order
	int GetSubSessionList(String uniquePID,String secondaryOrdering, ArrayList<TableData> subSessionDataList) 
	{
		int result = 0;
		if (epDatabase != null)
		{
			// A one-element array lets the helper methods append to the same query string.
			String[] queryArray = new String[1];
			queryArray[0] = "";
			SelectAllConcat(queryArray,"sessionid");
			FromAll(queryArray);
			// Single quotes are doubled for the SQL literal, so a value of O'Neil becomes
			// 'O''Neil'.
			queryArray[0] += "WHERE a.parent = '" + String.valueOf(uniquePID).replace("'", "''") + "' ";
			// Selector conditions are joined with AND only when there are some; WhereIn runs on
			// both paths.
			if(SelectorsEmpty() == false)
			{
				queryArray[0] += " AND ";
				WhereSelectors(queryArray,false);
				WhereIn(queryArray,false);
			}
			else
				WhereIn(queryArray,false);				
			
			GroupBy(queryArray);
	    	// Sub-sessions are ordered by start time, then by the secondary field qualified with
	    	// its table alias.
	    	queryArray[0] += " ORDER BY a.start, " + GetTableAliasFromFieldName(secondaryOrdering) + "." + secondaryOrdering;
			// The row limit is the list's current size, so the caller must prefill
			// subSessionDataList with objects to receive the rows.
			result = epDatabase.GetItemList(queryArray[0],"",0,subSessionDataList.size(),subSessionDataList);
		}

		return result;
	}

	//*****************************************************************************************************

	// Get a list of sessions which start and stop within a specific time range on a specific day
	int SearchTime(String date,String startTime,String stopTime,ArrayList<TableData> listOfSessions,boolean filtering)
	{
		int result = 0;
		
		if (epDatabase == null)
			result = 0;
		else
		{
			// The date selector added here stays on the table after the query.
			AddSelector("date",date);
			
			// Both bounds are applied to the start field: startTime as the lower bound and
			// stopTime as the upper one.
			String query = BuildTimeSearchQuery("start", startTime, "start", stopTime, filtering);
			
			result = epDatabase.GetItemList(query, "start", 0, listOfSessions.size(), listOfSessions);
		}
		return result;
	}

	//*****************************************************************************************************

	// Get a list of session id's which start and stop within a specific time range on a specific day
	boolean SearchTimeIds(String date,String startTime,String stopTime,String orderBy,String secondaryOrdering,String tertiaryOrdering,ArrayList<String> listOfSessions,boolean filtering)
	{
		boolean result = true;
		
		if (epDatabase == null)
			result = false;
		else
		{
			AddSelector("date",date);
			
			String query = BuildTimeSearchQueryForIds("start", startTime, "start", stopTime, filtering);
			
			// Returns GetList's success flag; the ids are appended to listOfSessions in the
			// requested three-level order.
			result = epDatabase.GetList(query, orderBy, secondaryOrdering, tertiaryOrdering, listOfSessions,true);
		}
		return result;
	}
	
	//*****************************************************************************************************

	// Count the sessions which start within a specific time range on a specific day
	int SearchTimeCount(String date,String startTime,String stopTime)
	{
		int result = 0;
		
		if (epDatabase == null)
			result = 0;
		else
		{
			AddSelector("date",date);
			
			// Uses the same start-field bounds as SearchTime but no filtering flag, so the count
			// and the later fetch can differ when filtering narrows the fetch.
			String query = BuildSearchTimeCountQuery("start", startTime, "start", stopTime);
			
			result = epDatabase.GetNumItems(query);
		}
		return result;
	}

	//*****************************************************************************************************

}
