/*
 * Configures a user table: userid is the key, last is the sort and search field, first and last
 * are the free-text search fields, and 50 UserData slots are preallocated. Queries are built by
 * appending to a one-element String array, so the inherited helpers (FromSelected, WhereSelectors,
 * WhereIn, GroupBy, OrderBy) can extend the same string in turn. The id set through SetMyId is
 * left out of the id list built for the collated ordering.
 */
package com.norbera.common;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import java.util.ArrayList;

public class UserTable extends NorbeRaTable
{
    /**
     * Current user's id, set through SetMyId and left out of the results by
     * BuildIdListQueryCollateUnicode.
     */
    private String myid = "";

    UserTable(NorbeRaDatabase database, String name)
    {
    	super(database, name);

        tablePrimaryKey = "userid";
        tableOrderField = "last";
        tableSearchField = "last";
        tableSearchFields.add("first");
        tableSearchFields.add("last");
        maxRowsToStore = 50;

        AddTable("user");
        tablePrimaryDataFieldList.add("userid");
        tableAlternateNameFieldList.add("");
        // One UserData object per row slot: maxRowsToStore for the main list and
        // searchMaxRowsToStore for search results.
        for (int i=0;i<maxRowsToStore;i++) { tableDataList.add(new UserData()); }
        for (int i=0;i<searchMaxRowsToStore;i++) { searchTableDataList.add(new UserData()); }
    }

    void SetMyId(String uid) { myid = uid; }

    int GetItemIdsFromStartCharWithOrder(String start_char, ArrayList<String> fieldList, ArrayList<String> list)
    {
        // An empty search clears the idList field, not the list argument, and returns 0 without
        // querying.
        if (start_char.equals(""))
        {
            idList.clear();
            return 0;
        }
        else
        {
            int idListSize = 0;
            // A one-element array lets the helper methods append to the caller's string in place.
            String[] sqlStatement = {""};
            SelectId(tablePrimaryKey, sqlStatement);
            FromSelected(sqlStatement);

             sqlStatement[0] += " WHERE (";

            // Each field adds an alias.field like '%text%' test, joined by OR; for the fields
            // first and last and the text Ann, the group reads (alias.first like '%Ann%' OR
            // alias.last like '%Ann%').
            for (int i=0;i<fieldList.size();++i)
            {
                if (i != 0)
                    sqlStatement[0] += " OR ";

                sqlStatement[0] += GetTableAliasFromFieldName(fieldList.get(i));
                sqlStatement[0] += ".";
                sqlStatement[0] += fieldList.get(i);
                sqlStatement[0] += " like '%";
                // Quotes are doubled so the value stays inside the SQL literal
                sqlStatement[0] += start_char.replace("'", "''");
                sqlStatement[0] += "%'";
            }

            sqlStatement[0] += ") ";

            // Selector conditions must also hold, so they are joined to the search group with AND.
            if (!SelectorsEmpty())
            {
                sqlStatement[0] += " AND ";
                WhereSelectors(sqlStatement, false);
            }

            WhereIn(sqlStatement, false);

            GroupBy(sqlStatement);

            OrderBy(sqlStatement);

            epDatabase.GetList(sqlStatement[0], list);
            // The returned count is the size of list after GetList has run.
            idListSize = list.size();

            return idListSize;
        }
    }

    @Override
    String BuildIdListQueryCollateUnicode(String orderByField1, String orderByField2)
    {
        String[] idListQuery = {"SELECT a."};
        idListQuery[0] += tablePrimaryKey;
        idListQuery[0] += " ";
        FromSelected(idListQuery);

        // Exactly one of the two helpers is passed true, depending on whether selectors exist.
        if (!SelectorsEmpty())
        {
            WhereSelectors(idListQuery, true);
            WhereIn(idListQuery, false);
        }
        else
            WhereIn(idListQuery, true);

        // Whether a WHERE is already present is checked as text in the query so far; without one,
        // the exclusion clause opens the WHERE itself.
        if (idListQuery[0].contains("WHERE"))
            idListQuery[0] += " AND ";
        else
            idListQuery[0] += " WHERE ";

        // Exclude the current user from the list
        idListQuery[0] += "userid != '" + String.valueOf(myid).replace("'", "''") + "' ";

        GroupBy(idListQuery);

        // Both sort fields are compared upper-cased; with last and first the query ends ORDER BY
        // UPPER(a.last), UPPER(a.first) COLLATE UNICODE.
        idListQuery[0] += "ORDER BY UPPER(a.";
        idListQuery[0] += orderByField1;
        idListQuery[0] += "), UPPER(a.";
        idListQuery[0] += orderByField2;
        idListQuery[0] += ") COLLATE UNICODE";

        return idListQuery[0];
    }

    @Override
    boolean GetIdListCollateUnicode(String orderByField1, String orderByField2, ArrayList<String> idList)
    {
        String sqlStatement = BuildIdListQueryCollateUnicode(orderByField1, orderByField2);

        // The caller's list is emptied first, so it holds only this query's ids, and the result of
        // GetList is returned.
        idList.clear();
        return epDatabase.GetList(sqlStatement, idList);
    }

    public AlphabetIndexer GetAlphabetIndexer()
    {
        String sqlStatement = "SELECT last, first FROM user ORDER BY UPPER(last), UPPER(first) ASC";
        // The cursor holds rows sorted by last name and then first name, and the indexer uses the
        // last column for its sections.
        Cursor c = epDatabase.GetCursor(sqlStatement);

        AlphabetIndexer ai = new AlphabetIndexer(c, c.getColumnIndex("last"), " ABCDEFGHIJKLMNO\ufffdPQRSTU\ufffdVWXYZ");

        return ai;
    }

    @Override
    public TableData CreateDataObject()
    {
        return new UserData();
    }

    @Override
    public String GetTitleFromData(TableData tableData)
    {
        return ((UserData)tableData).GetName();
    }

}
