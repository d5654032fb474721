/*
 * Sets up the members table as a SpeakerTable keyed by personid, ordered by lastname without
 * regard to case, and searched on last and first name. It is backed by the members table plus
 * media, metadata1 and metadata2 index tables.
 */
package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

public class MembersTable extends SpeakerTable
{

	MembersTable(NorbeRaDatabase database, String tablename)
    {
		super(database, tablename);

		tablePrimaryKey = "personid";
		tableOrderField = "lastname";
		tableSearchField = "lastname";
		tableSearchFields.add("lastname");
		tableSearchFields.add("firstname");
		
		orderNoCase = true;

		// Create list of table strings used to create table
		AddTable ("members");
        AddTable("members_media_index");
        AddTable("members_metadata1_index");
		AddTable("members_metadata2_index");
	
		tablePrimaryDataFieldList.add("personid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");		
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		
		for (int i=0; i<maxRowsToStore; i++)
        	tableDataList.add(new MembersData());
    
		for (int i=0; i<searchMaxRowsToStore; i++)
			searchTableDataList.add(new MembersData());
   }
	
	//***************************************************************************
   @Override
   AlphabetIndexer GetAlphabetIndexer()
   {
       // AlphabetIndexer needs the cursor sorted in the alphabet's order, hence the ORDER BY on
       // upper-cased names. The leading space gives a section before A. The cursor is not closed
       // here because the indexer reads from it.
       String s_alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
       String sqlStr = "SELECT lastname, firstname FROM members ORDER BY UPPER(lastname), UPPER(firstname) ASC";
       Cursor cursor = epDatabase.GetCursor(sqlStr);
       AlphabetIndexer alphaIndexer  = new AlphabetIndexer(cursor, cursor.getColumnIndex("lastname"), s_alphabet);
       
	   return alphaIndexer; 
   }
}
