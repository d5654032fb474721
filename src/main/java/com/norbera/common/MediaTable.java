/*
 * Maps media records onto a main table plus three metadata index tables and builds the SQL for
 * lookups and writes on them. Table names sit in tableNameList in a fixed order: the main table at
 * 0 and the metadata1, metadata2 and metadata3 index tables at 1 to 3. The metadata and row
 * methods reach each table by that position. Text values go through EscapeSql before entering
 * hand-built statements, while writes go through the database's insert and update helpers as
 * parallel field and value lists. Each write tries an insert first and falls back to updating the
 * row keyed by confid and mediaid.
 */
package com.norbera.common;

import java.util.ArrayList;
import java.util.Map;

public class MediaTable extends NorbeRaTable
{
	MediaTable(NorbeRaDatabase database, String tablename)
	{
		super(database, tablename);

		tablePrimaryKey = "mediaid";
		// Quick and priority searches look at name only; full searches look at name and
		// description.
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");
		tableSearchFields.add("description");
		tableSearchField = "name";
		tableOrderField = "name";
		
		maxRowsToStore = 50;
		
		// Create list of table strings used to create table
        AddTable ("media");
        AddTable("media_metadata1_index");
		AddTable("media_metadata2_index");
		AddTable("media_metadata3_index");
		
		// Each primary data field is paired with an entry in the alternate name list at the same
		// position, so the two lists must grow together.
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");

		// Pools of reusable MediaData rows for normal and search results, sized by maxRowsToStore
		// and searchMaxRowsToStore.
		for (int i=0; i<maxRowsToStore; i++)
        	tableDataList.add(new MediaData());    	
    	
		for (int i=0; i<searchMaxRowsToStore; i++)
			searchTableDataList.add(new MediaData());
	}

	// Escape single quotes so a value can be placed inside a quoted SQL literal
	private static String EscapeSql(String value)
	{
		// Doubling quotes keeps the value inside its literal, so O'Hara becomes O''Hara. Null
		// comes back as null, which string concatenation writes as the word null.
		return value == null ? null : value.replace("'", "''");
	}

	boolean GetTableSearchId(String field, String search, ArrayList<String> idList)
	{
		// Selects the ids whose given column equals search exactly, using the inherited name field
		// as the table name. field is placed unquoted, so it must be a column name. Results go
		// into idList, with tableOrderField passed along to GetList.
		String sqlStr = "SELECT mediaid FROM ";
        sqlStr += name;
        sqlStr += " WHERE ";
        sqlStr += field; 
        sqlStr += " = '";
   		sqlStr += EscapeSql(search);
   		sqlStr += "'";         		
   	
   		return epDatabase.GetList(sqlStr, tableOrderField, idList, false); 
	}
	
	@Override
	public TableData CreateDataObject()
	{
		return new MediaData();
	}
	
	@Override
	public String GetTitleFromData(TableData td)
	{
		return ((MediaData)td).GetName();
	}
	
	public int GetDistinctFieldMapFromIds(String field, ArrayList<String> idList, Map<String, String> fieldMap)
	{
		// For ids m1 and m2 this builds SELECT DISTINCT field FROM the main table WHERE mediaid IN
		// ('m1','m2'), adding a comma after every id but the last. An empty list gives IN () with
		// no values. The distinct values land in fieldMap through GetMap, whose int result is
		// returned.
		String sqlStr = "SELECT DISTINCT ";
        sqlStr += field;
        sqlStr += " FROM ";
        sqlStr += tableNameList.get(0);
        sqlStr += " WHERE ";
        sqlStr += tablePrimaryKey;
        sqlStr += " IN (";        
        for (int idx=0; idx<idList.size(); idx++)
        {
	        sqlStr += "'";
            sqlStr += EscapeSql(idList.get(idx));
            sqlStr += "'";
            
            if (idx < idList.size()-1)
            	sqlStr += ",";
        }
        sqlStr += ") ";
        
        return epDatabase.GetMap(sqlStr, fieldMap);    
	}
	
	boolean ItemExists(String confid, String mediaid)
    {
    	int recs = 0;
    	boolean res = false;
   	
 	    // Counts rows matching both confid and mediaid; any count above zero means the item
 	    // exists.
 	    String sqlStr = "SELECT COUNT(mediaid) FROM ";
	    sqlStr += tableNameList.get(0);
	    sqlStr += " WHERE confid = '";
	    sqlStr += EscapeSql(confid);
	    sqlStr += "' AND mediaid = '";
	    sqlStr += EscapeSql(mediaid);
	    sqlStr += "'";
       
 		recs = epDatabase.GetNumItems(sqlStr);
        if (recs > 0)
            res = true;
                    
        return res;
    }

    boolean GetTableDataOnlyNameAndMeta3(String uid, MediaData mediaData)
    {
    	boolean bSuccess = false; 
		// The index table name is the main table name plus _metadata3_index, for example
		// media_metadata3_index. The left join keeps a media row even when it has no metaid3
		// entries, giving a null metaid3. GROUP_CONCAT(DISTINCT) folds several index rows into one
		// comma-separated value, so entries x and y become a single string such as x,y.
		String sqlStr = "SELECT a.mediaid, a.name, a.endtime, a.mediaurl, "+ 
			"GROUP_CONCAT(DISTINCT d.metaid3) AS metaid3 " +
			"FROM ";
		sqlStr += tableNameList.get(0);
		sqlStr += " a LEFT OUTER JOIN ";
		sqlStr += tableNameList.get(0);
		sqlStr += "_metadata3_index d ON a.mediaid = d.mediaid " +
				"WHERE a.mediaid = '";
		sqlStr += EscapeSql(uid);
		sqlStr += "' GROUP BY a.mediaid, a.name, a.endtime, a.mediaurl";
		
		ArrayList<String> uidList = new ArrayList<String>();		
		ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> stopList = new ArrayList<String>();
        ArrayList<String> urlList = new ArrayList<String>();
        ArrayList<String> meta3List = new ArrayList<String>();
		
		int recs = epDatabase.GetFiveLists(sqlStr, uidList, nameList, stopList, urlList, meta3List);
		// Only exactly one row fills mediaData; zero rows, or several rows for one id, leave it
		// untouched and return false.
		if (recs == 1)// uidList MUST be a list of 1 match
		{
			mediaData.Init(uidList.get(0), nameList.get(0), stopList.get(0), urlList.get(0), meta3List.get(0));
			bSuccess = true;
		}
		
		return bSuccess;
    }
    
    boolean AddMetadata1(String confid, String mediaid, ArrayList<String> metaList)
    {
        // Rows in the metadata1 index table are keyed by confid and mediaid.
        ArrayList<String> whereClauseFieldList = new ArrayList<String>();  
        whereClauseFieldList.add("confid");
        whereClauseFieldList.add("mediaid");
         
        ArrayList<String> whereClauseValueList = new ArrayList<String>();  
        whereClauseValueList.add(confid);
        whereClauseValueList.add(mediaid);    
   	
    	// Each value is inserted with the key columns; if the insert fails, the row matching
    	// confid and mediaid is updated instead. The first value for which both fail returns
    	// false, and values already written stay written. An empty list writes nothing and returns
    	// true.
    	for (int idx=0; idx<metaList.size(); idx++)
        {   	
	        ArrayList<String> insertFieldList = new ArrayList<String>();  
	        insertFieldList.add("metaid1");

	        ArrayList<String> insertValueList = new ArrayList<String>();  
	        insertValueList.add(metaList.get(idx));
	        
	        if (!epDatabase.InsertItem(tableNameList.get(1), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	        {
	    		if (!epDatabase.UpdateItem(tableNameList.get(1), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	    		{
	    			return false;
	    		}
	        }
        }
 		
    	return true;
    }

    boolean AddMetadata2(String confid, String mediaid, ArrayList<String> metaList)
    {
        ArrayList<String> whereClauseFieldList = new ArrayList<String>();  
        whereClauseFieldList.add("confid");
        whereClauseFieldList.add("mediaid");
         
        ArrayList<String> whereClauseValueList = new ArrayList<String>();  
        whereClauseValueList.add(confid);
        whereClauseValueList.add(mediaid);    
   	
    	// Same insert-then-update loop as AddMetadata1, against the metadata2 index table at
    	// position 2.
    	for (int idx=0; idx<metaList.size(); idx++)
        {   	
	        ArrayList<String> insertFieldList = new ArrayList<String>();  
	        insertFieldList.add("metaid2");

	        ArrayList<String> insertValueList = new ArrayList<String>();  
	        insertValueList.add(metaList.get(idx));
	        
	        if (!epDatabase.InsertItem(tableNameList.get(2), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	        {
	    		if (!epDatabase.UpdateItem(tableNameList.get(2), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	    		{
	    			return false;
	    		}
	        }
        }
 		
    	return true;
    }
    
    boolean AddMetadata3(String confid, String mediaid, ArrayList<String> metaList)
    {
        ArrayList<String> whereClauseFieldList = new ArrayList<String>();  
        whereClauseFieldList.add("confid");
        whereClauseFieldList.add("mediaid");
         
        ArrayList<String> whereClauseValueList = new ArrayList<String>();  
        whereClauseValueList.add(confid);
        whereClauseValueList.add(mediaid);   
        
    	// Same insert-then-update loop as AddMetadata1, against the metadata3 index table at
    	// position 3.
    	for (int idx=0; idx<metaList.size(); idx++)
        {   	
	        ArrayList<String> insertFieldList = new ArrayList<String>();  
	        insertFieldList.add("metaid3");

	        ArrayList<String> insertValueList = new ArrayList<String>();  
	        insertValueList.add(metaList.get(idx));
	        
	        if (!epDatabase.InsertItem(tableNameList.get(3), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	        {
	    		if (!epDatabase.UpdateItem(tableNameList.get(3), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList))
	    		{
	    			return false;
	    		}
	        }
        }
 		
    	return true;
    }
    
    /**
     * Writes one main-table row keyed by confid and the record's id, taking nine text columns from
     * mediaData. The field and value lists are parallel, fifteen entries each, so any added column
     * needs a value at the same position.
     */
    boolean AddItem(String confid, MediaData mediaData)
    {   	
        ArrayList<String> whereClauseFieldList = new ArrayList<String>();  
        whereClauseFieldList.add("confid");
        whereClauseFieldList.add("mediaid");
         
        ArrayList<String> whereClauseValueList = new ArrayList<String>();  
        whereClauseValueList.add(confid);
        whereClauseValueList.add(mediaData.GetId());    
        
        
        ArrayList<String> insertFieldList = new ArrayList<String>();  
        insertFieldList.add("name"); 
        insertFieldList.add("starttime");
        insertFieldList.add("endtime");
        insertFieldList.add("description");
        insertFieldList.add("mediatype");
        insertFieldList.add("mediaurl");
        insertFieldList.add("mediaimg");
        insertFieldList.add("mediaicon");
        insertFieldList.add("position");
        insertFieldList.add("active");
        insertFieldList.add("color");
        insertFieldList.add("height");     
        insertFieldList.add("width"); 
        insertFieldList.add("edited");
        insertFieldList.add("added");
        
        ArrayList<String> insertValueList = new ArrayList<String>();  
        insertValueList.add(mediaData.GetName());
        insertValueList.add(mediaData.GetStart());
        insertValueList.add(mediaData.GetStop());
        insertValueList.add(mediaData.GetDesc());
        insertValueList.add(mediaData.GetType());
        insertValueList.add(mediaData.GetURL());
        insertValueList.add(mediaData.GetImg());
        insertValueList.add(mediaData.GetIcon());
        insertValueList.add(mediaData.GetPos());
    	// Active, color, height, width, edited and added always get these fixed values, so the
    	// color, size and metadata ids held in mediaData are not stored here. Metadata goes
    	// through AddMetadata1 to 3.
    	insertValueList.add("1");
    	insertValueList.add("FFFFFF");
    	insertValueList.add("80");
    	insertValueList.add("320");
    	insertValueList.add("0");
	    insertValueList.add("0");

     	// If the insert fails, the existing row is updated and that result is returned; otherwise
     	// the result is true.
     	if (!epDatabase.InsertItem(tableNameList.get(0), whereClauseFieldList, whereClauseValueList, insertFieldList, insertValueList))
    		return epDatabase.UpdateItem(tableNameList.get(0), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList);

    	return true;
    }
    
    /**
     * Same write as the MediaData overload, taking the nine text values as separate arguments.
     */
    boolean AddItem(String confid, String mediaid, String title, String start, String stop,
    		String desc, String type, String url, String img, String icon, String pos)
    {   	
        ArrayList<String> whereClauseFieldList = new ArrayList<String>();  
        whereClauseFieldList.add("confid");
        whereClauseFieldList.add("mediaid");
         
        ArrayList<String> whereClauseValueList = new ArrayList<String>();  
        whereClauseValueList.add(confid);
        whereClauseValueList.add(mediaid);    
        
        ArrayList<String> insertFieldList = new ArrayList<String>();  
        insertFieldList.add("name"); 
        insertFieldList.add("starttime");
        insertFieldList.add("endtime");
        insertFieldList.add("description");
        insertFieldList.add("mediatype");
        insertFieldList.add("mediaurl");
        insertFieldList.add("mediaimg");
        insertFieldList.add("mediaicon");
        insertFieldList.add("position");
        insertFieldList.add("active");
        insertFieldList.add("color");
        insertFieldList.add("height");     
        insertFieldList.add("width"); 
        insertFieldList.add("edited");
        insertFieldList.add("added");
        
        ArrayList<String> insertValueList = new ArrayList<String>();  
        insertValueList.add(title);
        insertValueList.add(start);
        insertValueList.add(stop);
        insertValueList.add(desc);
        insertValueList.add(type);
        insertValueList.add(url);
        insertValueList.add(img);
        insertValueList.add(icon);
        insertValueList.add(pos);
    	insertValueList.add("1");
    	insertValueList.add("FFFFFF");
    	insertValueList.add("80");
    	insertValueList.add("320");
    	insertValueList.add("0");
	    insertValueList.add("0");

     	if (!epDatabase.InsertItem(tableNameList.get(0), whereClauseFieldList, whereClauseValueList, insertFieldList, insertValueList))
    		return epDatabase.UpdateItem(tableNameList.get(0), insertFieldList, insertValueList, whereClauseFieldList, whereClauseValueList);

    	return true;
    }

}
