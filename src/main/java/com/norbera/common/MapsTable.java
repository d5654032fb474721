/*
 * Configures a table keyed and searched by roomname, created from the single maps table, with
 * pools of MapsData rows set up for both normal and search results.
 */
package com.norbera.common;

public class MapsTable extends NorbeRaTable
{
	MapsTable(NorbeRaDatabase database, String tablename)
	{
		super(database, tablename);
		
		tablePrimaryKey = "roomname";
		tableSearchField = "roomname";
		
		// Create list of table strings used to create table
        AddTable ("maps");
		
		tablePrimaryDataFieldList.add("roomname");
		tableAlternateNameFieldList.add("");

		for (int i=0; i<maxRowsToStore; i++)
        	tableDataList.add(new MapsData());    	
    	
		for (int i=0; i<searchMaxRowsToStore; i++)
			searchTableDataList.add(new MapsData());
	}
}
