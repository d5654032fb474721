package com.norbera.common;

import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;

public abstract class NorbeRaTable
{
    protected NorbeRaDatabase epDatabase; // database associated with this table

		String name = "";
    
    int maxRowsToStore; // store this many rows in memory
		/** entries < lower index of table data */
    int[] lower = new int[1];
    /** entries >= the upper index of table data */
    int[] upper = new int[1];
    /** loaded table data */
    ArrayList<TableData> tableDataList = new ArrayList<TableData>();

		int searchMaxRowsToStore;
		/** holds the first record of the search list */
		int[] searchLower = new int[1];
		/** holds the upper bound of the search list */
		int[] searchUpper = new int[1];
		ArrayList<TableData> searchTableDataList = new ArrayList<TableData>();

		String tablePrimaryKey;
		String tableOrderField;
		/** contains list of fields to search */
		ArrayList<String> tableSearchFields;
		String tableSearchField;

		ArrayList<String> tableNameList = new ArrayList<String>();
		ArrayList<String> tablePrimaryDataFieldList = new ArrayList<String>();
		ArrayList<String> tableAlternateNameFieldList = new ArrayList<String>();
		ArrayList<String> tableNameAliasList = new ArrayList<String>();

		ArrayList<String> tableQuickSearchFields = new ArrayList<String>();
		ArrayList<String> tablePrioritySearchFields = new ArrayList<String>();

		boolean orderNoCase = false;

    String valueListQuery = "";
    ArrayList<String> valueList = new ArrayList<String>();

		String[] distinctValueListQuery = new String[1];
		ArrayList<String> distinctValueList = new ArrayList<String>();
    
    String[] selectorQuery = new String[1];
    String[] listQuery = new String[1];
    String[] searchQuery = new String[1];
    String[] countQuery = new String[1];
    int queryCount;
    String lastCountQuery;
    
    String[] idQuery = new String[1];
    String lastIdQuery;

    String[] idListQuery = new String[1];
    String lastIdListQuery;
    ArrayList<String> idList = new ArrayList<String>();
    /** holds list of data to be included in search */
    ArrayList<String> whereInList = new ArrayList<String>();
    
    String lastSelectorQuery;
    /** list of field names to filter queries with */ 
    ArrayList<String> selectorFieldArray = new ArrayList<String>();
    /** field value for the corresponding field name to filter queries with */
    ArrayList<String> selectorFieldValueArray = new ArrayList<String>();
    /** field name wrapper for the corresponding field value to filter queries with */
    ArrayList<String> selectorFieldWrapperArray = new ArrayList<String>();

		/**
		 * Constructor to create a table bound to a database, keeping a limited number
		 * of rows in memory.
		 *
		 */
		NorbeRaTable(NorbeRaDatabase database,
														String full_table_name)
		{
				name = full_table_name;

				// maximum number rows to store in memory
				maxRowsToStore = 50;
				lower[0] = 0;
				upper[0] = 0;

				searchMaxRowsToStore = 50;
				searchLower[0] = 0;
				searchUpper[0] = 0;

				epDatabase = database;
				tableSearchFields = new ArrayList<String>();

				distinctValueListQuery[0] = "";
		}

		/** 
		 * @desc Init method associates the database with this table
		 * 
		 * @param database
		 */
		void Init(NorbeRaDatabase database)
		{
				epDatabase = database;
		}

		/** 
		 * @desc Returns pointer to a database
		 * 
		 * @return NorbeRaDatabase
		 */
		NorbeRaDatabase GetDatabase()
		{
				return epDatabase;
		}

	void SetWhereIn(ArrayList<String> whereIn)
	{
		whereInList.clear();
		for (int idx=0; idx<whereIn.size(); idx++) {
			whereInList.add(whereIn.get(idx));
		}
	}

	void ClearWhereIn()
	{
		whereInList.clear();
	}

	boolean SelectorsNotSet()
	{
		return selectorFieldValueArray.size() == 0;
	}
	boolean SelectorsEmpty()
	{
		return selectorFieldValueArray.size() == 0;
	}

	/** 
	 * @desc Empties all the current selectors
	 * 
	 * @return boolean
	 */
	boolean ClearSelectors()
	{
		selectorFieldArray.clear();
		selectorFieldValueArray.clear();
		selectorFieldWrapperArray.clear();

		valueList.clear();
		valueListQuery = "";

		distinctValueList.clear();
		distinctValueListQuery[0] = "";

		return true;
	}

	/** 
	 * @desc Returns number of selectors in use
	 * 
	 * @return int
	 */
	int GetNumSelectors()
	{
		return selectorFieldArray.size();
	}

	/** 
	 * @desc Returns selector field name
	 * 
	 * @param idx index
	 * 
	 * @return String
	 */
	String GetSelectorFieldName(int idx)
	{
		String field_name = "";

		if (idx < selectorFieldArray.size()) field_name = selectorFieldArray.get(idx);
		return field_name;
	}

	String GetTableName()
	{
		String tName = "";

		if (tableNameList.size() > 0) tName = tableNameList.get(0);

		return tName;
	}

	/** 
	 * @desc Adds table to the list and assigns it the next single letter alias
	 * 
	 * @param table_name table to be added
	 * 
	 * @return boolean
	 */
	boolean AddTable(String table_name)
	{
		tableNameList.add(table_name);
		StringBuffer table_alias = new StringBuffer();
		table_alias.append((char)('a'+(char)(tableNameList.size()-1)));
		tableNameAliasList.add(table_alias.toString());
		return true;
	}

  void PrintSelectors()
  {
  	int idx;
  	int num = selectorFieldValueArray.size();
  
  	for (idx=0; idx<num; idx++)
  	{
  		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "field=" + selectorFieldArray.get(idx) + " val=" + selectorFieldValueArray.get(idx));
  	}
  }

	/** 
	 * @desc Adds a field to the selector list
	 *    Keep track of the columns where data is going to be filtered
	 * 
	 * @param field_name field to be filtered
	 * @param field_val corresponding value for the field
	 * @param wrapper sql function to wrap in the the field name
	 * 
	 * @return boolean
	 */
	boolean AddSelector(String field_name, String field_val, String wrapper)
	{
  	int idx;
  	int num = selectorFieldValueArray.size();

		if (ApplicationData.EP_DEBUG) Log.i("NorbeRaTable", "AddSelector(" + field_name + ", " + field_val + ")");

  	for (idx=0; idx<num; idx++)
  	{
  		if (selectorFieldArray.get(idx).equals(field_name))
  		{
  			selectorFieldArray.set(idx, field_name);
  			selectorFieldValueArray.set(idx, field_val);
  			selectorFieldWrapperArray.set(idx, wrapper);
  			return true;
  		}
  	}
  
  	selectorFieldArray.add(field_name);
  	selectorFieldValueArray.add(field_val);
  	selectorFieldWrapperArray.add(wrapper);
  	return true;
	}

	boolean AddSelector(String field_name, String field_val)
	{
		return AddSelector(field_name, field_val, "");
	}

	/** 
	 * @desc Remove selector item by field name
	 * 
	 * @param field_name field to be removed
	 * 
	 * @return boolean
	 */
	boolean ClearSelector(String field_name)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "ClearSelector(" + field_name + ")");

		int idx;
		int num = selectorFieldValueArray.size();

		for (idx=0; idx<num; idx++)
		{
			if (selectorFieldArray.get(idx).equals(field_name))
			{
				selectorFieldValueArray.remove(idx);
				selectorFieldArray.remove(idx);
				selectorFieldWrapperArray.remove(idx);
				return true;
			}
		}
		return false;
	}

	/** 
	 * @desc Removes the first selector whose value matches the given string
	 * 
	 * @param field_name value of the selector to be removed
	 * 
	 * @return boolean
	 */
	boolean RemoveSelector(String field_name)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "RemoveSelector(" + field_name + ")");

		int idx;
		for (idx=0; idx<selectorFieldValueArray.size(); idx++)
		{
			if (selectorFieldValueArray.get(idx).equals(field_name))
			{
				selectorFieldValueArray.remove(idx);
				selectorFieldArray.remove(idx);
				selectorFieldWrapperArray.remove(idx);
				return true;
			}
		}
		return false;
	}

	/** 
	 * @desc Returns the selectors value for a given field name
	 * 
	 * @param field_name
	 * 
	 * @return String
	 */
	String GetSelectorValue(String field_name)
	{
		int idx;
		for (idx=0; idx<selectorFieldValueArray.size(); idx++)
		{
			if (selectorFieldArray.get(idx).equals(field_name))
			{
				if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "GetSelectorValue(" + field_name + ") =" + selectorFieldValueArray.get(idx));

				return selectorFieldValueArray.get(idx);
			}
		}

		return "";
	}

	/** 
	 * @desc Sets a selector's value for a given field name
	 * 
	 * @param field_name field name
	 * @param field_val corresponding field value
	 * 
	 * @return boolean
	 */
	boolean SetSelectorValue(String field_name, String field_val)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "SetSelectorValue(" + field_name + ", " + field_val + ")");

		int idx;
		for (idx=0; idx<selectorFieldValueArray.size(); idx++)
		{
			if (selectorFieldArray.get(idx).equals(field_name))
			{
				selectorFieldValueArray.set(idx, field_val);
				return true;
			}
		}

		return false;
	}

	String GetTableAliasFromFieldName(String fieldName)
	{
		int idx;
		String table_alias = "";

		for (idx=0; idx<tableNameList.size(); idx++)
		{
			if (tablePrimaryDataFieldList.get(idx).equals(fieldName))
			{
				if (!tableNameList.get(idx).equals(tableNameList.get(0)))
				{
					table_alias = tableNameAliasList.get(idx);
					return table_alias;
				}
			}
		}
		table_alias = tableNameAliasList.get(0);
		return table_alias;
	}
	
	String GetTableNameFromFieldName(String fieldName)
	{
		int idx;
		String table_name = "";

		for (idx=0; idx<tableNameList.size(); idx++)
		{
			if (tablePrimaryDataFieldList.get(idx).equals(fieldName))
			{
				table_name = tableNameList.get(idx);
				return table_name;
			}
		}
		table_name = tableNameList.get(0);
		return table_name;
	}
	
  String SelectCount(String[] queryStr)
  {
  	// add statements to the selected fields
  	queryStr[0] = "";
  	queryStr[0] += "SELECT COUNT(*) ";
  	return queryStr[0];
  }

	String SelectId(String idVal, String[] queryStr)
	{
		queryStr[0] += "SELECT a.";
		queryStr[0] += tablePrimaryKey;
		queryStr[0] += " ";

		return queryStr[0];
	}

  String SelectDistinctFieldFromTable(String fieldName, String[] queryStr, String wrapper)
  {
  	// add statements to the selected fields
  	queryStr[0] = "";

  	queryStr[0] = "";
  	queryStr[0] += "SELECT DISTINCT ";
  	if (wrapper.length() != 0)
  	{
  		queryStr[0] += wrapper;
  		queryStr[0] += "(";
  	}
  	
  	queryStr[0] += GetTableAliasFromFieldName(fieldName);
  	queryStr[0] += ".";
  	queryStr[0] += fieldName;
  	if (wrapper.length() != 0)
  	{
  		queryStr[0] += ")";
  	}
  	queryStr[0] += " ";

  	return queryStr[0];
  }

	String SelectDistinctFieldFromTable(String fieldName, String[] queryStr)
	{
		return SelectDistinctFieldFromTable(fieldName, queryStr, "");
	}

	String SelectDistinctField(String fieldName, String[] queryStr, String wrapper)
  {
  	// add statements to the selected fields
  	queryStr[0] = "";

  	queryStr[0] = "";
  	queryStr[0] += "SELECT DISTINCT ";
  	if (wrapper.length() != 0)
  	{
  		queryStr[0] += wrapper;
  		queryStr[0] += "(";
  	}
  	
  	queryStr[0] += GetTableAliasFromFieldName(fieldName);
  	queryStr[0] += ".";
  	queryStr[0] += fieldName;
  	if (wrapper.length() != 0)
  	{
  		queryStr[0] += ")";
  	}
  	queryStr[0] += " ";

  	return queryStr[0];
  }

	String SelectDistinctField(String fieldName, String[] queryStr)
	{
		return SelectDistinctField(fieldName, queryStr, "");
	}

	String SelectAll(String[] queryStr, String field)
	{
		// add statements to the selected fields
		return SelectAllConcat(queryStr, field);
	}

	String SelectAllConcat(String[] queryStr, String field)
  {
  	int idx;

  	// add statements to the selected fields
  	queryStr[0] = "";
  
  	queryStr[0] += "SELECT ";

  	for (idx=0; idx<tableNameList.size(); idx++)
  	{
  		if (idx == 0)
  		{
  			if (tableNameList.size() > 1)
  			{
  				queryStr[0] += "a.*, ";
  			}
  			else
  			{
  				queryStr[0] += "a.* ";
  			}
  		}
  		else
  		{
  			if (field.length()>0 && tablePrimaryDataFieldList.get(idx).equals(field))
  			{
  				queryStr[0] += " ";
  				queryStr[0] += tableNameAliasList.get(idx);
  				queryStr[0] += ".";
  				queryStr[0] += tablePrimaryDataFieldList.get(idx);
  				queryStr[0] += "";

  				queryStr[0] += " AS ";
  				queryStr[0] += tablePrimaryDataFieldList.get(idx);
  				queryStr[0] += " ";
  			}
  			else
  			{
  				queryStr[0] += "GROUP_CONCAT(DISTINCT ";
  				queryStr[0] += tableNameAliasList.get(idx);
  				queryStr[0] += ".";

  				if (tableNameList.get(idx).equals(tableNameList.get(0)))
  				{
  					queryStr[0] += tablePrimaryDataFieldList.get(0);
  				}
  				else
  				{
  					queryStr[0] += tablePrimaryDataFieldList.get(idx);
  				}
  				queryStr[0] += ")";

  				queryStr[0] += " AS ";
  				if (tableAlternateNameFieldList.get(idx).length()>0)
  				{
  					queryStr[0] += tableAlternateNameFieldList.get(idx);
  				}
  				else
  				{
  					queryStr[0] += tablePrimaryDataFieldList.get(idx);
  				}
  				queryStr[0] += " ";
  			}
  
  			if (idx != tableNameList.size() - 1)
  			{
  				queryStr[0] += ",";
  			}
  		}
  	}

  	return queryStr[0];
  }

  String GroupBy(String[] queryStr)
  {
  	queryStr[0] += " GROUP BY a.";
  	queryStr[0] += tablePrimaryKey;
  	queryStr[0] += " ";
  	return queryStr[0];
  }

	String Limit(String[] queryStr, int limit)
	{
		queryStr[0] += " LIMIT " + limit;
		return queryStr[0];
	}

	String Offset(String[] queryStr, int offset)
	{
		queryStr[0] += " OFFSET " + offset;
		return queryStr[0];
	}

  String FromMain(String[] queryStr)
  {
  	queryStr[0] += "FROM ";
  	queryStr[0] += tableNameList.get(0);
  	queryStr[0] += " ";
  	return queryStr[0];
  }
  
	String FromCorrespondingTable(String field, String[] queryStr)
  {
  	queryStr[0] += "FROM ";
  	queryStr[0] += GetTableNameFromFieldName(field);
  	queryStr[0] += " ";
	queryStr[0] += GetTableAliasFromFieldName(field);
	queryStr[0] += " ";
  	return queryStr[0];
  }
  
	String FromSpecifiedTables(ArrayList<String> fieldNames, String[] queryStr)
  {
		String tableName, tableAlias;
		String mainTableAlias;
		int idx;

		if (fieldNames.size() == 0)
		{
			return "";
		}

		mainTableAlias = GetTableAliasFromFieldName(fieldNames.get(0));

  	queryStr[0] += "FROM ";
  	queryStr[0] += GetTableNameFromFieldName(fieldNames.get(0));
  	queryStr[0] += " ";
  	queryStr[0] += mainTableAlias;
  	queryStr[0] += " ";

		// look for other fieldNames which are from different tables
		for (idx=1; idx<fieldNames.size(); idx++)
		{
			tableName = GetTableNameFromFieldName(fieldNames.get(idx));
			tableAlias = GetTableAliasFromFieldName(fieldNames.get(idx));

			queryStr[0] += "LEFT OUTER JOIN ";
			queryStr[0] += tableName;
			queryStr[0] += " ";
			queryStr[0] += tableAlias;
			queryStr[0] += " ON ";
			queryStr[0] += mainTableAlias;
			queryStr[0] += ".";
			queryStr[0] += tablePrimaryKey;
			queryStr[0] += " = ";
			queryStr[0] += tableAlias;
			queryStr[0] += ".";
			queryStr[0] += tablePrimaryKey;
			queryStr[0] += " ";

		}

  	return queryStr[0];
  }
  
	String FromSelected(String[] queryStr)
	{
		int idx;
	
		queryStr[0] += "FROM ";
		queryStr[0] += tableNameList.get(0);
		queryStr[0] += " a ";
	
		for (idx=0; idx<selectorFieldArray.size(); idx++)
		{
			if (!selectorFieldValueArray.get(idx).equals(""))
			{
				String tableName = GetTableNameFromFieldName(selectorFieldArray.get(idx));
				if (!tableName.equals(tableNameList.get(0)))
				{
					String tableAlias = GetTableAliasFromFieldName(selectorFieldArray.get(idx));
	
					queryStr[0] += "LEFT OUTER JOIN ";
					queryStr[0] += tableName;
					queryStr[0] += " ";
					queryStr[0] += tableAlias;
					queryStr[0] += " ON ";
					queryStr[0] += "a.";
					queryStr[0] += tablePrimaryKey;
					queryStr[0] += " = ";
					queryStr[0] += tableAlias;
					queryStr[0] += ".";
					queryStr[0] += tablePrimaryKey;
					queryStr[0] += " ";
				}
			}
		}
	
		return queryStr[0];
	}
	  
	String FromAll(String[] queryStr)
  {
  	int idx;
  
  	queryStr[0] += "FROM ";
  	queryStr[0] += tableNameList.get(0);
  	queryStr[0] += " a ";
  
  	for (idx=1; idx<tableNameList.size(); idx++)
  	{
  		queryStr[0] += "LEFT OUTER JOIN ";
  		queryStr[0] += tableNameList.get(idx);
  		queryStr[0] += " ";
  		queryStr[0] += tableNameAliasList.get(idx);
  		queryStr[0] += " ON ";
  		queryStr[0] += "a.";
  		queryStr[0] += tablePrimaryKey;
  		queryStr[0] += " = ";
  		queryStr[0] += tableNameAliasList.get(idx);
  		queryStr[0] += ".";
  		if (tableNameList.get(idx).equals(tableNameList.get(0)))
  		{
  			queryStr[0] += tablePrimaryDataFieldList.get(idx);
  		}
  		else
  		{
  			queryStr[0] += tablePrimaryKey;
  		}
  		queryStr[0] += " ";
  	}

  	return queryStr[0];
  }

  String OrderBy(String[] sql)
  {
  	// add statements to the selected fields
  	sql[0] += " ORDER BY ";
  	sql[0] += GetTableAliasFromFieldName(tableOrderField);
  	sql[0] += ".";
  	sql[0] += tableOrderField;
  
  	return sql[0];
  }

	String OrderByField(String[] sql, String field)
	{
		// add statements to the selected fields
		sql[0] += " ORDER BY ";
		sql[0] += GetTableAliasFromFieldName(field);
		sql[0] += ".";
		sql[0] += field;

		return sql[0];
	}

	boolean WhereInSet()
	{
		if (whereInList.size() == 0) return false;
		return true;
	}

	String WhereIn(String[] queryStr, boolean includeWhere)
	{
		return WhereIn(queryStr, whereInList, includeWhere, null);
	}
	String WhereIn(String[] queryStr, ArrayList<String>whereInArray)
	{
		return WhereIn(queryStr, whereInArray, false, null);
	}

	String WhereIn(String[] queryStr,
														ArrayList<String>whereInArray,
														boolean includeWhere,
														String fieldName)
	{
		int idx;

		if (whereInArray.size() > 0)
		{
			if (includeWhere)
			{
				queryStr[0] += " WHERE ";
			}
			else
			{
				queryStr[0] += " AND ";
			}

			if (fieldName != null)
			{
				queryStr[0] += GetTableAliasFromFieldName(fieldName);
				queryStr[0] += ".";
				queryStr[0] += tablePrimaryKey;
			}
			else
			{
				queryStr[0] += "a.";
				queryStr[0] += tablePrimaryKey;
			}
			
			queryStr[0] += " IN (";
			for (idx=0; idx<whereInArray.size(); idx++)
			{
				if (idx != 0)
				{
					queryStr[0] += ",";
				}
				queryStr[0] += DatabaseUtils.sqlEscapeString(whereInArray.get(idx));
			}
			queryStr[0] += ") ";
		}

  	return queryStr[0];
	}

	String WhereNotIn(String[] queryStr, boolean includeWhere)
	{
		return WhereNotIn(queryStr, whereInList, includeWhere, null);
	}
	String WhereNotIn(String[] queryStr, ArrayList<String>whereInArray)
	{
		return WhereNotIn(queryStr, whereInArray, false, null);
	}

	String WhereNotIn(String[] queryStr,
														ArrayList<String>whereInArray,
														boolean includeWhere,
														String fieldName)
	{
		int idx;

		if (whereInArray.size() > 0)
		{
			if (includeWhere)
			{
				queryStr[0] += " WHERE ";
			}
			else
			{
				queryStr[0] += " AND ";
			}

			if (fieldName != null)
			{
				queryStr[0] += GetTableAliasFromFieldName(fieldName);
				queryStr[0] += ".";
				queryStr[0] += tablePrimaryKey;
			}
			else
			{
				queryStr[0] += "a.";
				queryStr[0] += tablePrimaryKey;
			}
			
			queryStr[0] += " NOT IN (";
			for (idx=0; idx<whereInArray.size(); idx++)
			{
				if (idx != 0)
				{
					queryStr[0] += ",";
				}
				queryStr[0] += DatabaseUtils.sqlEscapeString(whereInArray.get(idx));
			}
			queryStr[0] += ") ";
		}

  	return queryStr[0];
	}

	String WhereSearchFindExclude(ArrayList<String> find,
															ArrayList<String> required,
															ArrayList<String> exclude,
															int startSearchField,
															int numSearchFields,
															boolean bUseOrOperator,
															Integer[] numFound,
															String[] queryStr)
	{
		int idx, i;
		ArrayList<String> queryArray = new ArrayList<String>();
		String tmp = "";

		// first find the fields where a word starts with the term
		for (i=0; i<find.size(); i++)
		{
			if (i == 0)
			{
				tmp += " (";
			}

			for (idx=startSearchField; idx<tableSearchFields.size() && idx<numSearchFields; idx++)
			{
				if (idx == startSearchField)
				{
					tmp += " (";
				}

				tmp += " (";
				tmp += GetTableAliasFromFieldName(tableSearchFields.get(idx));
				tmp += ".";
				tmp += tableSearchFields.get(idx);
				tmp += " LIKE '% ";
				tmp += find.get(i);
				tmp += "%'";
				tmp += " OR ";
				tmp += GetTableAliasFromFieldName(tableSearchFields.get(idx));
				tmp += ".";
				tmp += tableSearchFields.get(idx);
				tmp += " LIKE '";
				tmp += find.get(i);
				tmp += "%' )";
				if (idx<numSearchFields-1)
				{
					tmp += " OR ";
				}
				else if (idx==numSearchFields-1)
				{
					tmp += ") ";
				}
			}
			if (i==find.size()-1)
			{
				tmp += ") ";
			}
			else
			{
				if (bUseOrOperator)
				{
					tmp += " OR ";
				}
				else
				{
					tmp += " AND ";
				}
			}
		}

		if (tmp.length()>0) queryArray.add(tmp);

		// next find the ones where the term is required anywhere
		for (i=0; i<required.size(); i++)
		{
			tmp = " (";
			for (idx=0; idx<tableSearchFields.size(); idx++)
			{
				tmp += GetTableAliasFromFieldName(tableSearchFields.get(idx));
				tmp += ".";
				tmp += tableSearchFields.get(idx);
				tmp += " LIKE '% ";
				tmp += required.get(i);
				tmp += "%'";
				tmp += " OR ";
				tmp += GetTableAliasFromFieldName(tableSearchFields.get(idx));
				tmp += ".";
				tmp += tableSearchFields.get(idx);
				tmp += " LIKE '";
				tmp += required.get(i);
				tmp += "%' ";
				if (idx<tableSearchFields.size()-1)
				{
					tmp += " OR ";
				}
				else
				{
					tmp += ") ";
				}
			}
			queryArray.add(tmp);
		}

		// exclude this term anywhere
		for (i=0; i<exclude.size(); i++)
		{
			tmp = " (";
			for (idx=0; idx<tableSearchFields.size(); idx++)
			{
				tmp += GetTableAliasFromFieldName(tableSearchFields.get(idx));
				tmp += ".";
				tmp += tableSearchFields.get(idx);
				tmp += " NOT LIKE '%";
				tmp += exclude.get(i);
				tmp += "%' ";
				if (idx<tableSearchFields.size()-1)
				{
					tmp += " AND ";
				}
				else
				{
					tmp += ") ";
				}
			}
			queryArray.add(tmp);
		}

		if (queryArray.size() > 0)
		{
			queryStr[0] += "WHERE ";
			for (idx=0; idx<queryArray.size(); idx++)
			{
		    queryStr[0] += queryArray.get(idx);
				if (idx<queryArray.size()-1)
				{
					queryStr[0] += " AND ";
				}
			}
		}

		numFound[0] = queryArray.size();
		return queryStr[0];
	}

  String WhereSearch(String[] field, String[] term, String[] queryStr)
  {
  	int idx;
  
  	queryStr[0] += "WHERE ";
  
  	for (idx=0; idx<field.length; idx++)
  	{
			queryStr[0] += GetTableAliasFromFieldName(field[idx]);
  		queryStr[0] += ".";
  		queryStr[0] += field[idx];
  		queryStr[0] += " LIKE '%";
  		queryStr[0] += (idx == 0) ? term[idx] : EPUtility.ConditionSearchTermForQuery(term[idx]);
  		queryStr[0] += "%'";
  		if (idx<field.length-1)
  		{
  			queryStr[0] += " OR ";
  		}
  	}
  	return queryStr[0];
  }

  String WhereTimeBetween(String startField, String startTime,
												String stopField, String stopTime,
												String[] queryStr)
  {
  	queryStr[0] += "WHERE a.";
  	queryStr[0] += startField;
  	queryStr[0] += " >= ";
  	queryStr[0] += DatabaseUtils.sqlEscapeString(startTime);
  	queryStr[0] += " AND a.";
  	queryStr[0] += stopField;
  	queryStr[0] += " < ";
  	queryStr[0] += DatabaseUtils.sqlEscapeString(stopTime);
  	queryStr[0] += " ";
  	return queryStr[0];
  }

	String WhereId(String idVal, String[] queryStr)
	{
		queryStr[0] += "WHERE a.";
		queryStr[0] += tablePrimaryKey;

		queryStr[0] += " =";
		queryStr[0] += DatabaseUtils.sqlEscapeString(idVal);
		queryStr[0] += " ";

		return queryStr[0];
	}

	String WhereId(String field_name, String field_val, String[] queryStr)
	{
		String table_alias = GetTableAliasFromFieldName(field_name);

		queryStr[0] += "WHERE ";
  	queryStr[0] += table_alias;
  	queryStr[0] += ".";
  	queryStr[0] += field_name;
  	queryStr[0] += " =";
		queryStr[0] += DatabaseUtils.sqlEscapeString(field_val);
		queryStr[0] += " ";

		return queryStr[0];
	}

	String WhereIds(String field_name, String vals, String[] queryStr)
	{
		String table_alias = GetTableAliasFromFieldName(field_name);

		queryStr[0] += "WHERE ";
		queryStr[0] += table_alias;
		queryStr[0] += ".";
		queryStr[0] += field_name;
		queryStr[0] += " IN (";
		queryStr[0] += vals;
		queryStr[0] += ") ";

		return queryStr[0];
	}

	boolean WhereSelectors(String[] queryStr, boolean includeWhere)
	{
		return WhereSelectors(queryStr, includeWhere, null);
	}
  boolean WhereSelectors(String[] queryStr, boolean includeWhere, ArrayList<String> fieldNames)
  {
  	int idx;
  	int elemIdx;
  	boolean result = false;
  	ArrayList<Integer> selectorIndexArray = new ArrayList<Integer>();
  	String wrapper, field, field_val;

		if (fieldNames != null)
		{
			int fieldIdx, nameIdx;

			for (fieldIdx=0; fieldIdx<selectorFieldArray.size(); fieldIdx++)
			{
				for (nameIdx=0; nameIdx<fieldNames.size(); nameIdx++)
				{
					if (fieldNames.get(nameIdx).equals(selectorFieldArray.get(fieldIdx)))
					{
						selectorIndexArray.add(fieldIdx);
					}
				}
			}
		}
		else
		{
			for (idx=0; idx<selectorFieldArray.size(); idx++)
			{
				selectorIndexArray.add(idx);
			}
		}

  	if (selectorIndexArray.size() > 0 && includeWhere)
  	{
  		queryStr[0] += "WHERE ";
			result = true;
  	}

		for (idx=0; idx<selectorIndexArray.size(); idx++)
  	{
  		wrapper = selectorFieldWrapperArray.get(selectorIndexArray.get(idx));
  		field = selectorFieldArray.get(selectorIndexArray.get(idx));
  		field_val = selectorFieldValueArray.get(selectorIndexArray.get(idx));
  
  		String elemList[] = field_val.split(";");

  		if (elemList.length == 0)
			{
  			if (!wrapper.equals(""))
				{
					queryStr[0] += wrapper;
					queryStr[0] += "(";
				}
				queryStr[0] += GetTableAliasFromFieldName(field);
       	queryStr[0] += ".";
 			  queryStr[0] += field;
 			  if (!wrapper.equals(""))
 			  {
 			  	queryStr[0] += ")";
 			  }
 			  queryStr[0] += " = ";
   		  queryStr[0] += DatabaseUtils.sqlEscapeString(field_val);
   		  queryStr[0] += " ";
 			}
  		else
  		{
  			if (elemList.length > 1)
  			{
  				queryStr[0] += "( ";
  			}

  			for (elemIdx=0; elemIdx<elemList.length; elemIdx++)
  			{
  	  		if (!wrapper.equals(""))
					{
						queryStr[0] += wrapper;
						queryStr[0] += "(";
					}
					queryStr[0] += GetTableAliasFromFieldName(field);
  		  	queryStr[0] += ".";
  		  	queryStr[0] += field;
  		  	if (!wrapper.equals(""))
  		  	{
  		  		queryStr[0] += ")";
  		  	}
  		  	queryStr[0] += " = ";
			  	queryStr[0] += DatabaseUtils.sqlEscapeString(elemList[elemIdx]);
			  
			  	if (elemIdx < elemList.length-1)
			  	{
			  		queryStr[0] += " OR ";
			  	}
  			}

  			if (elemList.length > 1)
  			{
  				queryStr[0] += ") ";
  			}
  		}
  
  		if (idx != selectorIndexArray.size()-1)
  		{
  			queryStr[0] += " AND ";
  		}
  	}

		return result;
  }

  /** 
   * @desc Builds and executes a query, but stores the result in a member variable
   * 
   * @return ArrayList<String>
   */
  ArrayList<String> GetIdList(String orderByField)
  {
  	String sqlStatement = BuildIdListQuery(orderByField);

    if (!sqlStatement.equals(lastIdListQuery))
    {
       lastIdListQuery = sqlStatement;
       idList.clear();
       epDatabase.GetList(sqlStatement, idList);
    }

  	return idList;
  }

	ArrayList<String> GetIdList(String orderByField1, String orderByField2, String orderByField3)
	{
		String sqlStatement = BuildIdListQuery(orderByField1, orderByField2, orderByField3);

		if (!sqlStatement.equals(lastIdListQuery))
		{
			lastIdListQuery = sqlStatement;
			idList.clear();
			epDatabase.GetList(sqlStatement, idList);
		}

		return idList;
	}

	ArrayList<String> GetUpperIdList(String orderByField)
  {
  	String sqlStatement = BuildUpperIdListQuery(orderByField);

    if (!sqlStatement.equals(lastIdListQuery))
    {
       lastIdListQuery = sqlStatement;
       idList.clear();
       epDatabase.GetList(sqlStatement, idList);
    }

  	return idList;
  }

  /** 
   * @desc Fetches a list of Ids, but does not set a member variable with the data
   * 
   * @param orderByField
   * @param idList list to fill
   * 
   * @return boolean
   */
  boolean GetIdList(String orderByField, ArrayList<String> idList)
  {
  	String sqlStatement = BuildIdListQuery(orderByField);
  	
  	idList.clear();
  	return epDatabase.GetList(sqlStatement, idList);
  }

	/** 
	 * @desc Runs a unicode query and fetches a list of Ids, but does not set a member variable with the data
	 * 
	 * @param orderByField1
	 * @param orderByField2
	 * @param idList list to fill
	 * 
	 * @return boolean
	 */
	boolean GetIdListCollateUnicode(String orderByField1, String orderByField2, ArrayList<String> idList)
	{
		idList.clear();
		String sqlStatement = BuildIdListQueryCollateUnicode(orderByField1, orderByField2);
		return epDatabase.GetList(sqlStatement, idList);
	}

	/** 
	 * @desc Counts all the items for the current query/selector values
	 * 
	 * @return int
	 */
  int GetNumItems()
  {
  	String sqlStatement = BuildCountQuery();
  	    	
    if (sqlStatement.equals(lastCountQuery))
    {
    	return queryCount;
    }
    else
    {
      if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "GetNumCourses Query: " + sqlStatement);
    	
    	lastCountQuery = sqlStatement;
    	queryCount = epDatabase.GetNumItems(sqlStatement);
    	return queryCount;
    }
  }

	int GetNumItemsFromIdPrimaryTable(String field_name, String field_val)
	{
		String sqlStatement = BuildCountQueryForFieldValueFromPrimaryTable(field_name, field_val);

		return epDatabase.GetNumItems(sqlStatement);
	}

	/** 
	 * @desc Counts all the items from the supplied id
	 * 
	 * @param field_name
	 * @param field_val
	 * 
	 * @return int
	 */
	int GetNumItemsFromId(String field_name, String field_val)
	{
		String sqlStatement = BuildCountQueryForFieldValue(field_name, field_val);

		if (ApplicationData.EP_DEBUG) Log.i("NorbeRaTable", "" + sqlStatement);

		return epDatabase.GetNumItems(sqlStatement);
	}

	/** 
	 * @desc Fetches a list of table items from a comma delimited list of table data ids
	 *   The member variable tableDataList is not updated with this data
	 * 
	 * @param ids comma delimited list of ids to fetch
	 * @param tableDataList list to fill
	 * @param useSelectors whether to use the current selectors
	 * 
	 * @return int of how many items retrieved
	 */
	int GetListFromIds(String ids, ArrayList<TableData> tableDataList, boolean useSelectors)
	{
		String sqlStatement = BuildQueryForFieldValues(tablePrimaryKey, ids, useSelectors);

		return epDatabase.GetItemList(sqlStatement, tableOrderField, 0, tableDataList.size(), tableDataList);
	}

	int GetItemFromId(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList)
	{
		String sqlStatement = BuildQueryForFieldValue(field_name, field_val);

		return epDatabase.GetItemList(sqlStatement, tableOrderField, 0, max, tableDataList);
	}

  boolean GetItemFromId(String id_val, TableData tableData)
  {
  	String sqlStatement = BuildQueryForFieldValue(tablePrimaryKey, id_val);

  	return epDatabase.GetItem(sqlStatement, tableOrderField, 0, tableData);
  }

	int GetItemFromIdWithSelectors(int idx, int max, String field_name, String field_val, ArrayList<TableData> tableDataList)
	{
		String sqlStatement = BuildQueryForFieldValueWithSelectors(field_name, field_val);

		return epDatabase.GetItemList(sqlStatement, tableOrderField, 0, max, tableDataList);
	}
  
  String BuildIdListQuery(String orderByField)
  {
  	String[] idListQuery = new String[1];

  	idListQuery[0] = "";
  	idListQuery[0] += "SELECT a.";
  	idListQuery[0] += tablePrimaryKey;
  	idListQuery[0] += " ";
  	
  	FromSelected(idListQuery);
  	if (!SelectorsEmpty())
  	{
    	WhereSelectors(idListQuery, true);
    	WhereIn(idListQuery, false);
  	}
  	else
  	{
  		WhereIn(idListQuery, true);
  	}
  	GroupBy(idListQuery);
  
  	idListQuery[0] += " ORDER BY a.";
  	idListQuery[0] += orderByField;
		idListQuery[0] += " ";

  	return idListQuery[0];
  }

	String BuildIdListQuery(String orderByField1, String orderByField2, String orderByField3)
	{
		String[] idListQuery = new String[1];

		idListQuery[0] = "";
		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";

		FromSelected(idListQuery);
		if (!SelectorsEmpty())
		{
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else
		{
			WhereIn(idListQuery, true);
		}
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY a.";
		idListQuery[0] += orderByField1;
		idListQuery[0] += ", a.";
		idListQuery[0] += orderByField2;
		idListQuery[0] += ", a.";
		idListQuery[0] += orderByField3;
		return idListQuery[0];
	}

	String BuildIdListQueryCollateUnicode(String orderByField1, String orderByField2)
	{
		String[] idListQuery = new String[1];

		idListQuery[0] = "";
		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";

		FromSelected(idListQuery);
		if (!SelectorsEmpty())
		{
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else
		{
			WhereIn(idListQuery, true);
		}
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY UPPER(a.";
		idListQuery[0] += orderByField1;
		idListQuery[0] += "), UPPER(a.";
		idListQuery[0] += orderByField2;
		idListQuery[0] += ") COLLATE UNICODE";

		return idListQuery[0];
	}

	/** 
	 * @desc Builds a query ordered by a upper cased field name.
	 *   The case insensitive capability is included in the order by statement.
	 * 
	 * @param orderByField name of field to order with in uppercase
	 * 
	 * @return String
	 */
	String BuildUpperIdListQuery(String orderByField)
	{
		String[] idListQuery = new String[1];

		idListQuery[0] = "";
		idListQuery[0] += "SELECT a.";
		idListQuery[0] += tablePrimaryKey;
		idListQuery[0] += " ";

		FromSelected(idListQuery);
		if (!SelectorsEmpty())
		{
			WhereSelectors(idListQuery, true);
			WhereIn(idListQuery, false);
		}
		else
		{
			WhereIn(idListQuery, true);
		}
		GroupBy(idListQuery);

		idListQuery[0] += " ORDER BY UPPER(a.";
		idListQuery[0] += orderByField;
		idListQuery[0] += ") ";

		return idListQuery[0];
	}

  String BuildCountQueryForFieldValueFromPrimaryTable(String field_name, String field_val)
  {
    String[] idCountQuery = new String[1];

  	idCountQuery[0] = "";

    SelectCount(idCountQuery);

		FromMain(idCountQuery);
    idCountQuery[0] += " a ";

    WhereId(field_name, field_val, idCountQuery);

    return idCountQuery[0];
  }

  String BuildCountQueryForFieldValue(String field_name, String field_val)
  {
    String[] idCountQuery = new String[1];

  	idCountQuery[0] = "";

    SelectCount(idCountQuery);
		FromAll(idCountQuery);

    WhereId(field_name, field_val, idCountQuery);

		if (!SelectorsEmpty()) 
		{
			idCountQuery[0] += " AND ";
			WhereSelectors(idCountQuery, false);
		}

    return idCountQuery[0];
  }

  String BuildCountQuery()
  {
  	countQuery[0] = "";
  	SelectCount(countQuery);
  	
  	countQuery[0] += " FROM (SELECT a.";
  	countQuery[0] += tablePrimaryKey;
  	countQuery[0] += " ";
  	
  	if (SelectorsNotSet())
  	{
  		// all records are included when no selectors are present
  		FromMain(countQuery);
  		countQuery[0] += "a ";
  	}
  	else
  	{
    	FromSelected(countQuery);
    	WhereSelectors(countQuery, true);
    	GroupBy(countQuery);
  	}

  	countQuery[0] += ") AS cnt ";

  	return countQuery[0];
  }

  String BuildSearchTimeCountQuery(String startField, String startTime,
  																	String stopField, String stopTime)
  {
  	countQuery[0] = "";
  	SelectCount(countQuery);
  	
    if (SelectorsEmpty())
    {
    	// all records are included when no selectors are present
    	FromMain(countQuery);
    	countQuery[0] += "a ";
    	WhereTimeBetween(startField, startTime, stopField, stopTime, countQuery);
    }
    else
    {
    	FromSelected(countQuery);
    	WhereTimeBetween(startField, startTime, stopField, stopTime, countQuery);
    	countQuery[0] += " AND ";
    	WhereSelectors(countQuery, false);
    }
  	
  	if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildCountQuery: " + countQuery[0]);
  	return countQuery[0];
  }

	String BuildQueryForIdMainOnly(String idVal)
	{
		idQuery[0] = "";
		idQuery[0] += "SELECT * ";
		idQuery[0] += "FROM ";
		idQuery[0] += tableNameList.get(0);
		idQuery[0] += " a ";
		WhereId(idVal, idQuery);

		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildQueryForIdMainOnly(" + idVal + ") " + idQuery[0]);

		return idQuery[0];
	}

  String BuildQueryForId(String idVal)
  {
  	idQuery[0] = "";
  	SelectAllConcat(idQuery, idVal);
  	FromAll(idQuery);
    WhereId(idVal, idQuery);
    GroupBy(idQuery);
    return idQuery[0];
  }

	String BuildQueryForFieldValue(String field_name, String field_val, boolean useSelectors)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildQueryForFieldValue(" + field_name + "," + field_val + ")");

		SelectAll(idQuery, field_name);
		FromAll(idQuery);
		WhereId(field_name, field_val, idQuery);
		if (useSelectors && !SelectorsEmpty())
		{
			idQuery[0] += " AND ";
			WhereSelectors(idQuery, false);
		}
		GroupBy(idQuery);
		return idQuery[0];
	}

	String BuildQueryForFieldValueWithSelectors(String field_name, String field_val)
	{
		return BuildQueryForFieldValue(field_name, field_val, true);
	}

	String BuildQueryForFieldValue(String field_name, String field_val)
	{
		return BuildQueryForFieldValue(field_name, field_val, false);
	}

	/** 
	 * @desc Builds a query and selects all fields of a particular type, filtered by an id list
	 * 
	 * @param field_name id type
	 * @param vals ids comma separated
	 * @param useSelectors
	 * 
	 * @return String
	 */
	String BuildQueryForFieldValues(String field_name, String vals, boolean useSelectors)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildQueryForFieldValue(" + field_name + "," + vals + ")");

		SelectAll(idQuery, field_name);
		FromAll(idQuery);
		WhereIds(field_name, vals, idQuery);
		if (useSelectors && !SelectorsEmpty())
		{
			idQuery[0] += " AND ";
			WhereSelectors(idQuery, false);
		}
		GroupBy(idQuery);
		return idQuery[0];
	}

	String BuildDistinctFieldQuery(String fieldName, String wrapper)
	{
		boolean found = false;

		if (found)
		{
			SelectDistinctField(fieldName, selectorQuery, wrapper);
			FromAll(selectorQuery);
		}
		else
		{
			SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
			FromCorrespondingTable(fieldName, selectorQuery);
		}

		return selectorQuery[0];
	}

	String BuildSelectorQuery(String fieldName)
	{
		return BuildSelectorQuery(fieldName, "", null, null);
	}

	String BuildSelectorQuery(String fieldName, ArrayList<String> fieldNames)
	{
		return BuildSelectorQuery(fieldName, "", fieldNames, null);
	}

  String BuildSelectorQuery(String fieldName, String wrapper, ArrayList<String> fieldNames, String orderBy)
  {
		if (selectorFieldArray.size() > 0)
    {
    	SelectDistinctField(fieldName, selectorQuery, wrapper);
			if (fieldNames == null)
			{
				FromAll(selectorQuery);
			}
			else
			{
				FromSpecifiedTables(fieldNames, selectorQuery);
			}

			if (WhereSelectors(selectorQuery, true, fieldNames))
			{
				WhereIn(selectorQuery, whereInList, false, fieldName);
			}
			else
			{
				WhereIn(selectorQuery, whereInList, true, fieldName);
			}
    }
    else
    {
    	SelectDistinctFieldFromTable(fieldName, selectorQuery, wrapper);
    	FromCorrespondingTable(fieldName, selectorQuery);
			WhereSelectors(selectorQuery, true);
			if (SelectorsEmpty())
			{
				WhereIn(selectorQuery, whereInList, true, fieldName);
			}
			else
			{
				WhereIn(selectorQuery, whereInList, false, fieldName);
			}
    }

		selectorQuery[0] += " GROUP BY ";
		selectorQuery[0] += GetTableAliasFromFieldName(fieldName);
		selectorQuery[0] += ".";
		selectorQuery[0] += fieldName;
		if (orderBy != null && orderBy.length() > 0)
		{
			selectorQuery[0] += " ORDER BY ";
			selectorQuery[0] += GetTableAliasFromFieldName(orderBy);
			selectorQuery[0] += ".";
			selectorQuery[0] += orderBy;
		}

    return selectorQuery[0];
  }

  String BuildListQuery()
	{
		listQuery[0] = "";
		SelectAll(listQuery, "");
		FromAll(listQuery);
		WhereSelectors(listQuery, true);
		GroupBy(listQuery);

		return listQuery[0];
	}

	String BuildSearchFindExcludeQuery(ArrayList<String> find,
																			ArrayList<String> required,
																			ArrayList<String> exclude,
																			ArrayList<String> idList,
																			ArrayList<String> includeIdList,
																			int startSearchField,
																			int numSearchFields,
																			int limit,
																			int offset,
																			boolean bUseOrOperator,
																			boolean bUseSelectors)
	{
		searchQuery[0] = "SELECT a.";
		searchQuery[0] += tablePrimaryKey;
		searchQuery[0] += " ";
		FromCorrespondingTable(tablePrimaryKey, searchQuery);
		Integer[] numFound = new Integer[1];

		WhereSearchFindExclude(find, required, exclude, startSearchField, numSearchFields, bUseOrOperator, numFound, searchQuery);

		if (numFound[0] > 0)
		{
			WhereNotIn(searchQuery, idList, false, tablePrimaryKey);

			if (bUseSelectors && !SelectorsEmpty())
			{
				searchQuery[0] += " AND ";
				WhereSelectors(searchQuery, false);
			}
		}

		if(includeIdList != null)
		{
			if (includeIdList.size() == 0)
			{
				searchQuery[0] += " AND a." + tablePrimaryKey + " IN () ";
			}
			else
			{
				WhereIn(searchQuery, includeIdList);
			}
		}

		GroupBy(searchQuery);

		Limit(searchQuery, limit);
		Offset(searchQuery, offset);

		return searchQuery[0];
	}

	/** 
	 * @desc Generates the query to search table fields with given search strings.
	 *   Also orders the results by the given field names
	 * 
	 * @param field field(s) to check against
	 * @param term term to use for the search
	 * @param order field names to order with
	 * 
	 * @return String
	 */
	String BuildSearchQuery(String[] field, String[] term, String[] order)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildSearchQuery(" + field[0] + "," + term[0] + "...)\n");

		searchQuery[0] = "";
		SelectAll(searchQuery, "");
		FromAll(searchQuery);
		WhereSearch(field, term, searchQuery);
		GroupBy(searchQuery);

		searchQuery[0] += " ORDER BY ";
		for (int idx=0; idx<order.length; idx++)
		{
			if  (idx!=0)
			{
				searchQuery[0] += " , ";
			}
			searchQuery[0] += GetTableAliasFromFieldName(order[idx]);
			searchQuery[0] += ".";
			searchQuery[0] += order[idx];
			searchQuery[0] += " ASC ";
		}

		return searchQuery[0];
	}

	String BuildSearchQuery(String[] field, String[] term)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildSearchQuery(" + field[0] + "," + term[0] + "...)\n");

		searchQuery[0] = "";
		SelectAll(searchQuery, "");
		FromAll(searchQuery);
		WhereSearch(field, term, searchQuery);
		GroupBy(searchQuery);

		return searchQuery[0];
	}

  String BuildTimeSearchQueryForIds(String startField, String startTime,
  																String stopField, String stopTime,
  																boolean useSelectors)
  {
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildTimeSearchQuery(" + startField + "," + startTime + "," + stopField + "," + stopTime + ")");

		searchQuery[0] = "SELECT a.";
		searchQuery[0] += tablePrimaryKey;
		searchQuery[0] += " ";
		FromSelected(searchQuery);
		WhereTimeBetween(startField, startTime, stopField, stopTime, searchQuery);
		if (useSelectors && !SelectorsEmpty())
		{
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
		WhereIn(searchQuery, false);
		GroupBy(searchQuery);

		return searchQuery[0];
  }

	String BuildTimeSearchQuery(String startField, String startTime,
															String stopField, String stopTime,
															boolean useSelectors)
	{
		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "BuildTimeSearchQuery(" + startField + "," + startTime + "," + stopField + "," + stopTime + ")");
  																	
  	SelectAll(searchQuery, "");
		FromAll(searchQuery);
		WhereTimeBetween(startField, startTime, stopField, stopTime, searchQuery);
		if (useSelectors)
		{
			searchQuery[0] += " AND ";
			WhereSelectors(searchQuery, false);
		}
		WhereIn(searchQuery, false);
		GroupBy(searchQuery);
		return searchQuery[0];
  }

	/** 
	 * @desc Searches a table for Ids and fills a list with search results
	 * 
	 * @param find
	 * @param required
	 * @param exclude
	 * @param idList
	 * @param includeIdList
	 * @param startSearchField
	 * @param numSearchFields
	 * @param limit
	 * @param offset
	 * @param bUseOrOperator
	 * @param bUseSelectors
	 * 
	 * @return int
	 */
	int GetTableSearch(ArrayList<String> find,
														ArrayList<String> required,
														ArrayList<String> exclude,
														ArrayList<String> idList,
														ArrayList<String> includeIdList,
														int startSearchField,
														int numSearchFields,
														int limit,
														int offset,
														boolean bUseOrOperator,
														boolean bUseSelectors)
	{
		String sqlStatement = BuildSearchFindExcludeQuery(find,
																			required,
																			exclude,
																			idList,
																			includeIdList,
																			startSearchField,
																			numSearchFields,
																			limit,
																			offset,
																			bUseOrOperator,
																			bUseSelectors);

		Log.i("NorbeRaTable", "GetTableSearch: " + sqlStatement);
		epDatabase.GetList(sqlStatement, idList, false);
		return idList.size();
	}

	/** 
	 * @desc Does a search with the supplied conditions and returns the result list
	 * 
	 * @param search_field
	 * @param search_term
	 * @param orderByField
	 * @param searchTableDataList
	 * 
	 * @return int
	 */
	int GetTableSearch(String[] search_field, String[] search_term, String[] orderByField, ArrayList<TableData> searchTableDataList)
	{
		int list_len;

		search_term[0] = EPUtility.ConditionSearchTermForQuery(search_term[0]);

		String sqlStatement = BuildSearchQuery(search_field, search_term, orderByField);

		list_len = epDatabase.GetItemList(sqlStatement, "", 0, searchTableDataList.size(), searchTableDataList);

		return list_len;
	}

	int GetTableSearch(String[] search_field, String[] search_term, String orderByField, ArrayList<TableData> searchTableDataList)
	{
		int list_len;

		search_term[0] = EPUtility.ConditionSearchTermForQuery(search_term[0]);

		String sqlStatement = BuildSearchQuery(search_field, search_term);

		list_len = epDatabase.GetItemList(sqlStatement, orderByField, 0, searchTableDataList.size(), searchTableDataList);

		return list_len;
	}

	int GetNumItemIdsFromSelector(String selector_field, String value)
	{
		String[] countQuery = new String[1];

		SelectCount(countQuery);
  
  	countQuery[0] += " FROM (SELECT a.";
  	countQuery[0] += tablePrimaryKey;
  	countQuery[0] += " "; 	
  	FromAll(countQuery);

		if (!SelectorsEmpty())
		{
			WhereSelectors(countQuery, true);
			WhereIn(countQuery, false);
			countQuery[0] += " AND ";
		}
		else
		{
			WhereIn(countQuery, true);
			if (WhereInSet())
			{
				countQuery[0] += " AND ";
			}
			else
			{
				countQuery[0] += " WHERE ";
			}
		}

		countQuery[0] += GetTableAliasFromFieldName(selector_field);
  	countQuery[0] += ".";
  	countQuery[0] += selector_field;
		countQuery[0] += "=";
		countQuery[0] += DatabaseUtils.sqlEscapeString(value);
		countQuery[0] += " ";

		GroupBy(countQuery);

		countQuery[0] += ") AS cnt ";

		return epDatabase.GetNumItems(countQuery[0]);
	}

	/** 
	 * @desc Search the given fields with a search string, restricted by the
	 *    current selectors, and fill the list with the matching ids.
	 * 
	 * @param searchString the phrase sent to the sql like clause
	 * @param fieldList the field list to check against the search for inclusion
	 * @param list to be filled and returned
	 * 
	 * @return int Number of match items
	 */
	int GetItemIdsFromSearch(String searchString, ArrayList<String> fieldList, ArrayList<String> list)
	{
		int idx, count = 0;

		if (searchString.equals(""))
		{
			list.clear();
			count = 0;
		}
		else
		{
			String s = EPUtility.ConditionSearchTermForQuery(searchString);
			String[] sqlStatement = { "" };

			SelectId(tablePrimaryKey, sqlStatement);
			FromSelected(sqlStatement);

			sqlStatement[0] += " WHERE (";
			for (idx=0; idx<fieldList.size(); idx++)
			{
				if (idx!=0)
				{
					sqlStatement[0] += " OR ";
				}
				sqlStatement[0] += GetTableAliasFromFieldName(fieldList.get(idx));
				sqlStatement[0] += ".";
				sqlStatement[0] += fieldList.get(idx);
				sqlStatement[0] += " like '%";
				sqlStatement[0] += s;
				sqlStatement[0] += "%'";
			}
			sqlStatement[0] += ") ";

			if (!SelectorsEmpty())
			{
				sqlStatement[0] += " AND ";
				WhereSelectors(sqlStatement, false);
			}

			WhereIn(sqlStatement, false);
			OrderBy(sqlStatement);

			if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "" + sqlStatement[0]);

			epDatabase.GetList(sqlStatement[0], list);

			count = list.size();
		}

		return count;
	}

	/** 
	 * @desc Checks if item in a table cache is already loaded, retrieve cache if not loaded,
	 *    or retrieve another record list if out of cache bounds.
	 * 
	 * @param sqlStatement query to execute
	 * @param orderByField sort by field
	 * @param dataList table data to be returned
	 * @param idx index within the dataList
	 * @param low lower bound of the data list
	 * @param up upper bound of the data list
	 * @param max number of records to keep in memory
	 * 
	 * @return TableData array index matching
	 */
	TableData GetCachedTableData(String sqlStatement, String orderByField,
																	ArrayList<TableData> dataList,
																	int idx, int[] low, int[] up, int max)
	{
		final TableData data;
		int ind, cnt;

		if (up[0] == low[0] && up[0] == 0)
		{
			low[0] = max * (idx / max);
			cnt = epDatabase.GetItemList(sqlStatement, orderByField, low[0], max, dataList);
			up[0] = low[0] + cnt;
			data = dataList.get(idx-low[0]);
		}
		else if (idx<up[0] && idx>=low[0])
		{
			data = dataList.get(idx-low[0]);
		}
		else if (idx >= up[0])
		{
			ind = idx / max;
			low[0] = max * ind;
			cnt = epDatabase.GetItemList(sqlStatement, orderByField,
																			low[0], max,
																			dataList);
			up[0] = low[0] + cnt;
			data = dataList.get(idx-low[0]);
		}
		else if (idx < low[0])
		{
			ind = idx / max;
			low[0] = max * ind;
			if (idx>=0)
			{
				cnt = epDatabase.GetItemList(sqlStatement, orderByField, low[0], max, dataList);
			}
			else
			{
				low[0] = 0;
				cnt = epDatabase.GetItemList(sqlStatement, orderByField, low[0], max, dataList);
			}
			up[0] = low[0] + cnt;
			data = dataList.get(idx-low[0]);
		}
		else
		{
			data = null;
		}

		return data;
	}

	/** 
	 * @desc Returns the table data for a search
	 * 
	 * @param idx index within the array list
	 * @param search_field string array of field names
	 * @param search_term string array of corresponding field values
	 * @param orderByField field name that will be used for the sort order
	 * 
	 * @return TableData
	 */
	TableData GetSearchTableData(int idx, String[] search_field, String[] search_term, String orderByField)
	{
		String sqlStatement = BuildSearchQuery(search_field, search_term);

		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "GetSearchTableData(" + idx + ") Query: " + sqlStatement);

		return GetCachedTableData(sqlStatement,
																orderByField,
																searchTableDataList, idx, searchLower, searchUpper, searchMaxRowsToStore);
	}

	/** 
	 * @desc Retrieves table data for a given id and the main table only
	 * 
	 * @param dataId selector id
	 * @param tableData return list
	 * 
	 * @param bMainOnly flag to do nothing, just to ease duplicate method signatures
	 * 
	 * @return boolean 
	 */
	boolean GetTableData(String dataId, TableData tableData, boolean bMainOnly)
	{
		if (dataId == null) return false;

		if (epDatabase == null) return false;

		String sqlStatement = BuildQueryForIdMainOnly(dataId);
		boolean result = epDatabase.GetItem(sqlStatement, tableData);
		return result;
	}

	/** 
	 * @desc Retrieves table data for a given id
	 * 
	 * @param dataId selector id
	 * @param tableData return list
	 * 
	 * @return boolean
	 */
	boolean GetTableData(String dataId, TableData tableData)
  {
  	if (dataId == null) return false;
  	
  	if (epDatabase == null) return false;
  
  	String sqlStatement = BuildQueryForId(dataId);
  	boolean result = epDatabase.GetItem(sqlStatement, tableData);
 	  return result;
  }

	/** 
	 * @desc Returns table data for a given idx.  Does not require id value
	 * 
	 * @param idx index to retrieve
	 * @param orderField sort field
	 * 
	 * @return TableData
	 */
	TableData GetTableData(int idx, String orderField)
	{
		String sqlStatement = BuildListQuery();

		String orderByField = GetTableAliasFromFieldName(orderField);
		orderByField += ".";
		orderByField += orderField;
		if (orderNoCase) orderByField += " COLLATE LOCALIZED";

		return GetCachedTableData(sqlStatement, orderByField, tableDataList, idx, lower, upper, maxRowsToStore);
	}

	String GetFullNameFromFieldItem(String fieldName, String fieldVal)
	{
		return fieldVal;
	}

	boolean ClearTableData()
	{
		lower[0] = 0;
		upper[0] = 0;

		return true;
	}

	boolean ClearTableSearchData()
	{
		searchLower[0] = 0;
		searchUpper[0] = 0;

		return true;
	}

	/** 
	 * @desc Retrieves the distinct values of a field, filtered by the current selectors.
	 * 
	 * @param field field name to list values for
	 * 
	 * @return ArrayList<String> fieldvalues
	 */
	ArrayList<String> GetValueListFromCurrentSelectors(String field)
	{
		return GetValueListFromCurrentSelectors(field, null);
	}

	ArrayList<String> GetValueListFromCurrentSelectors(String field, ArrayList<String> fieldNamesToCompareAgainst)
	{
		String sqlStatement = BuildSelectorQuery(field, fieldNamesToCompareAgainst);

		if (ApplicationData.EP_DEBUG)Log.i("NorbeRaTable", "GetValueListFromCurrentSelectors: " + sqlStatement);

		if (!valueListQuery.equals(sqlStatement))
		{
			valueListQuery = sqlStatement;
			if (ApplicationData.EP_DEBUG)Log.i("CourseTable", "GetValueListFromCurrentSelectors(" + field + " Query: " + sqlStatement);

			epDatabase.GetList(sqlStatement, valueList);
		}

		return valueList;
	}

	/** 
	 * @desc Retrieves the distinct values of a field, filtered by the current selectors
	 *    on the given field names and optionally ordered.
	 * 
	 * @param field field name to list values for
	 * @param wrapper sql function to wrap the field in
	 * @param fieldNames selector fields to filter with
	 * @param orderByField field to order with
	 * 
	 * @return ArrayList<String> fieldvalues
	 */
	ArrayList<String> GetValueListFromCurrentSelectors(String field,
																											String wrapper,
																											ArrayList<String> fieldNames,
																											String orderByField)
	{
		String sqlStatement = BuildSelectorQuery(field, wrapper, fieldNames, orderByField);

		if (!valueListQuery.equals(sqlStatement))
		{
			epDatabase.GetList(sqlStatement, valueList);
			valueListQuery = sqlStatement;
		}

		return valueList;
	}

	ArrayList<String> GetDistinctValueList(String field, String wrapper)
	{
		String sqlStatement = BuildDistinctFieldQuery(field, wrapper);

		if (!distinctValueListQuery[0].equals(sqlStatement))
		{
			if (epDatabase.GetList(sqlStatement, distinctValueList))
			{
				distinctValueListQuery[0] = sqlStatement;
			}
		}

		return distinctValueList;
	}

	boolean GetValueListForId(String field, String id_val, ArrayList<String> valList)
	{
		String sql = "";
		sql += "SELECT ";
		sql += field;
		sql += " FROM ";
		sql += GetTableNameFromFieldName(field);
		sql += " WHERE ";
		sql += tablePrimaryKey;
		sql += " = ";
		sql += DatabaseUtils.sqlEscapeString(id_val);
		sql += " ";

		return epDatabase.GetList(sql, valList);
	}

	ArrayList<String> GetDistinctValueList(String field)
	{
		return GetDistinctValueList(field, "");
	}

  //////////////// methods to be overridden

	String GetTableSearchField()
	{
		return tableSearchField;
	}

	ArrayList<String> GetTableSearchFields()
	{
		return tableSearchFields;
	}

	ArrayList<String> GetTableQuickSearchFields()
	{
		return tableQuickSearchFields;
	}

	ArrayList<String> GetTablePrioritySearchFields()
	{
		return tablePrioritySearchFields;
	}

	public TableData CreateDataObject()
	{
		return null;
	}

	public String GetTitleFromData(TableData tableData)
  {
  	return "";
  }
}
