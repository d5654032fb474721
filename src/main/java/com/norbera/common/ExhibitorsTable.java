package com.norbera.common;

import java.util.ArrayList;

/**
 * This class is used by the application data. It provides an index for
 *  the exhibitors table for the given application.
 *
 */
public class ExhibitorsTable extends NorbeRaTable {

	ExhibitorsTable(NorbeRaDatabase app, String id) {

		super(app, id);

		tablePrimaryKey = "orgid";
		tableSearchField = "title";

		tableQuickSearchFields.add("title");
		tablePrioritySearchFields.add("title");
		tableSearchFields.add("title");
		tableSearchFields.add("type");
		tableSearchFields.add("description");
		
		tableOrderField = "title";
		
		AddTable("exhibitors");
		
		AddTable("exhibitors_media_index");
		AddTable("exhibitors_location_index");
		
		AddTable("exhibitors_metadata1_index");
		AddTable("exhibitors_metadata2_index");
		AddTable("exhibitors_metadata3_index");
		AddTable("exhibitors_metadata4_index");
		
		/**
		 * The number of fields to be matched MUST equal the number of tables 
		 */
		tablePrimaryDataFieldList.add("orgid");
		tableAlternateNameFieldList.add("");
		
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		
		tablePrimaryDataFieldList.add("location");
		tableAlternateNameFieldList.add("");

		/**
		 * Meta data index fields
		 */
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid4");
		tableAlternateNameFieldList.add("");
		
		for (int i = 0; i < maxRowsToStore; i++) {
			tableDataList.add(new ExhibitorData());
		}

		for (int i = 0; i < searchMaxRowsToStore; i++) {
			searchTableDataList.add(new ExhibitorData());
		}
	}
	
	@Override
	public TableData CreateDataObject() {
		
		return (TableData)new ExhibitorData();
	}
	
	@Override
	int GetItemIdsFromSearch(String searchTerm, ArrayList<String> tableSearchFieldList, ArrayList<String> idList) {
		
		super.GetItemIdsFromSearch(searchTerm, tableSearchFieldList, idList);
		
		GetItemIdsFromLocation(searchTerm, idList);
		
		return idList.size();
	}
	
	/**
	 * Finds exhibitors by location.
	 * 
	 * @param searchTerm String to search for.
	 * 
	 * @return Returns the number of exhibitor IDs in the list.
	 */
	int GetItemIdsFromLocation(String searchTerm, ArrayList<String> list) {

		int count = 0;

		if (searchTerm != null && !searchTerm.equals("")) {
			
			searchTerm = EPUtility.ConditionSearchTermForQuery(searchTerm);

			String sqlStatement[] = { "" };

			SelectId(tablePrimaryKey, sqlStatement);

			sqlStatement[0] += " FROM exhibitors_location_index a WHERE LOWER(a.location) = '";
			sqlStatement[0] += searchTerm.toLowerCase();
			sqlStatement[0] += "' ORDER BY a.location LIMIT 15 OFFSET 0";
		
			epDatabase.GetList(sqlStatement[0], list, false);
			count = list.size();
			
		} else {		
			idList.clear();
		}
		
		return count;
	}

	@Override
	public String GetTitleFromData(TableData tableData) {

		ExhibitorData exhibitorData = (ExhibitorData)tableData;
		
		return exhibitorData.GetTitle();
	}
}
