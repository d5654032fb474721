/*
 * Reuses MediaTable's setup for the mediaext table, then replaces the table names and primary data
 * fields with the same four-part layout: the main table first and the three metadata index tables
 * after it. That order matters because MediaTable's metadata and row methods address the tables by
 * position 0 to 3.
 */
package com.norbera.common;

public class MediaExtTable extends MediaTable
{
	MediaExtTable(NorbeRaDatabase database, String tablename)
	{
		super(database, tablename);

		tablePrimaryKey = "mediaid";
		tableSearchField = "name";
		tableOrderField = "name";
		
		maxRowsToStore = 50;
		
		// Create list of table strings used to create table
		tableNameList.clear();
        AddTable ("mediaext");
        AddTable("mediaext_metadata1_index");
		AddTable("mediaext_metadata2_index");
		AddTable("mediaext_metadata3_index");
		
		tablePrimaryDataFieldList.clear();
		tableAlternateNameFieldList.clear();
		
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");

		for (int i=0; i<maxRowsToStore; i++)
        	tableDataList.add(new MediaData());    	
    	
		for (int i=0; i<searchMaxRowsToStore; i++)
			searchTableDataList.add(new MediaData());
	}

}
