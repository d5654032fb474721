/*
 * Wraps the speakers tables in the database. When the table name is "speakers", the constructor
 * sets the primary key, order and search fields, the joined index tables and the preallocated row
 * objects. A cached, sorted id list of every speaker is used while no selectors or where-in are
 * set; otherwise id lists are queried fresh. The class also provides full-text search by name and
 * by organization, a first-letter indexer, and the ordered id query the base class uses.
 */
package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import java.util.ArrayList;

public class SpeakerTable extends NorbeRaTable {

	/**
	 * Filled once, sorted by last then first name, and handed out as-is by GetSpeakerList, so a
	 * caller that edits it edits the cache.
	 */
	private ArrayList<String> fullSpeakerList = new ArrayList<String>();
	
	SpeakerTable(NorbeRaDatabase db, String append)
	{
		super(db, append);

		// All configuration applies only to the "speakers" name; any other name keeps the base
		// class defaults.
		if (append.equals("speakers"))
		{
			tablePrimaryKey = "personid";
			
			tableOrderField = "lastname";
			tableSearchField = "lastname"; 
			tableQuickSearchFields.add("lastname");
			tableQuickSearchFields.add("firstname");
			
			tablePrioritySearchFields.add("lastname");
			tablePrioritySearchFields.add("firstname");
			
			tableSearchFields.add("lastname");
			tableSearchFields.add("firstname");
			tableSearchFields.add("title");
			tableSearchFields.add("org");
			tableSearchFields.add("description");
			tableOrderField = "lastname";
			orderNoCase = true;
			
			AddTable("speakers");


			AddTable("speakers_media_index");

			// Optional tables.
			AddTable("speakers_metadata1_index");
			AddTable("speakers_metadata2_index");
	
			// Each primary data field is paired by index with an alternate name, and all four
			// alternate names here are empty.
			tablePrimaryDataFieldList.add("personid");
			tableAlternateNameFieldList.add(""); 			
			
			tablePrimaryDataFieldList.add("mediaid");
			tableAlternateNameFieldList.add(""); 

			// Optional meta data lists.
			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add(""); 
						
			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add(""); 
		
			for (int idx = 0; idx < maxRowsToStore; idx++)
				tableDataList.add(new SpeakerData());
					
			for (int idx = 0; idx < searchMaxRowsToStore; idx++)
				searchTableDataList.add(new SpeakerData());

			// If the selectors are not set, we have everything. 
			if (SelectorsEmpty() 
					&& !WhereInSet() 
					&& fullSpeakerList.size() == 0)
				GetIdListCollateUnicode("lastname", "firstname", fullSpeakerList);
			
		}
	}
	
	/**
	 * Java passes the list reference by value, so assigning fullSpeakerList only changes the
	 * local; unfiltered callers see the full list only through the return value, while filtered
	 * callers get their own list filled.
	 */
	public ArrayList<String> GetSpeakerList(ArrayList<String> speakerList) {
		if (SelectorsEmpty() && !WhereInSet())
		{
			if (fullSpeakerList.size() == 0)
				GetIdListCollateUnicode("lastname", "firstname", fullSpeakerList);
			speakerList = fullSpeakerList;
		}
		else	
			GetIdListCollateUnicode("lastname", "firstname", speakerList);

		return speakerList;
	}

	int GetDistinctStartCharacters(ArrayList<String> letterList)
	{
		// Collects the distinct upper-cased first letters of last names in sorted order and
		// returns the size of letterList.
		String sql = "SELECT DISTINCT UPPER(SUBSTR(lastname, 1,1)) as letter FROM ";
		sql += GetTableName();
		sql += " ORDER BY letter";
		 
		epDatabase.GetList(sql, letterList);
		
		return letterList.size();
	}
	
	@Override
	int GetItemIdsFromSearch(String searchString, ArrayList<String> searchFieldList, ArrayList<String> sList)
	{
		// Escape quotes so the term stays inside the MATCH literal.
		String escapedSearch = (searchString != null) ? searchString.replace("'", "''") : searchString;

		String sql = "SELECT personid FROM ";
		sql += GetTableName();
		sql += "_fts WHERE fullname MATCH '";
		sql += escapedSearch;
		sql += "*'";	
		// At most 15 name matches, ordered case-insensitively by last then first name.
		sql += " ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 15 OFFSET 0 ";

		epDatabase.GetList(sql, sList, true);
		
		// Organization matches go into the same sList, and the count returned is sList's size
		// after both queries.
		GetItemIdsFromOrg(searchString, sList);
		
		return sList.size();
	}
	
	int GetItemIdsFromOrg(String searchString, ArrayList<String> sList)
	{
		int ret = 0;
		// A null or empty term runs no query, clears idList and returns 0.
		if (searchString != null && !searchString.equals(""))
		{
			String searchTerm = EPUtility.ConditionSearchTermForQuery(searchString);
			
			String[] sql = {""};
			// Select specific primary key for this table.
			SelectId(tablePrimaryKey, sql);
						
			sql[0] += " FROM "; 
			sql[0] += GetTableName();
			sql[0] += "_fts ";
			sql[0] += " a WHERE a.org MATCH '";
			sql[0] += searchTerm;
			sql[0] += "*' ORDER BY a.org LIMIT 15 OFFSET 0";
			// The organization query runs only when the conditioned term is longer than 3
			// characters, e.g. "abcd" but not "abc"; ret is still sList's size either way.
			if (searchTerm.length() > 3)
				epDatabase.GetList(sql[0], sList, false);
			
			ret = sList.size();
		}
		else
			idList.clear();
				
		return ret;
	}
	
	AlphabetIndexer GetAlphabetIndexer()
	{
		// Index speakers by the first letter of their last name.
		String query = "SELECT lastname, firstname FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC";
		// AlphabetIndexer reads this cursor whenever positions are asked for, so it is left open;
		// CloseAlphabetIndexer closes a cursor through the database.
		Cursor cursor = epDatabase.GetCursor(query);
		AlphabetIndexer alphaIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), 
				" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		
		return alphaIndexer;
	}
	
	@Override
	String BuildIdListQuery(String fieldName)
	{
		String[] idListQuery = {"SELECT a."};
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";
		FromSelected(idListQuery);
		
		if (!SelectorsEmpty())
		{
			// Note: The where ins come after the primary selector conditions
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else   // Note: If using a where in, add the initial where here.
		{
			// After the WHERE clause comes GROUP BY, then ordering by the given field and then
			// first name, both upper-cased.
			WhereIn(idListQuery,true);
		}
		GroupBy(idListQuery);

		// Order the list.
		idListQuery[0] += " ORDER BY UPPER(a.";
		idListQuery[0] += fieldName;
		idListQuery[0] += "), UPPER(a.firstname) ";
		
		return idListQuery[0];
	}	

	void CloseAlphabetIndexer(Cursor cursor)
	{
		epDatabase.CloseCursor(cursor);
	}

	@Override
	public TableData CreateDataObject() {
		return new SpeakerData();
	}

	@Override
	public String GetTitleFromData(TableData data) {
		// A speaker's title is the speaker's name.
		return ((SpeakerData) data).GetName();
		
	}
}
