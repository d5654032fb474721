/*
 * Wraps one SQLite file, which GetPath places in the manifest item's event folder or else in the
 * app's files folder. OpenFile must succeed before the query and write methods are called, since
 * they use the handle it opens, and Close releases that handle. Reads go through GetCursor, and
 * the helpers copy columns into the caller's lists, maps or TableData rows. Errors caught in their
 * try blocks are logged and give false, 0, -1 or null.
 */
package com.norbera.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * A SQLite database file: the event database (a manifest item, in the event folder) or, without an
 * item, an app-wide file in the files folder. Callers pass SQL text; errors are logged and give
 * false, 0 or null.
 */
public class NorbeRaDatabase
{
	private ManifestItem item;
	private String fileName;
	private boolean bReadOnly;
	private boolean bCreated = false;
	private SQLiteDatabase db = null;

	public NorbeRaDatabase(ManifestItem item, String fileName, boolean bReadOnly)
	{
		this.item = item;
		this.fileName = fileName;
		this.bReadOnly = bReadOnly;
	}

	String GetPath(Context context)
	{
		// The confid is read on each call, so calling SetConfid on the item changes the path.
		if (item != null)
			return ApplicationData.GetLocalPath(context, fileName, item.GetConfid());
		return context.getFilesDir().getAbsolutePath() + "/" + fileName;
	}

	public boolean OpenFile(Context context)
	{
		String path = GetPath(context);
		// This check comes before the open, because CREATE_IF_NECESSARY makes the file during the
		// open. A read-only open never creates the file, so a missing file fails there.
		bCreated = !new File(path).exists();
		try
		{
			db = SQLiteDatabase.openDatabase(path, null,
					bReadOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			return true;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "OpenFile failed: " + path + " " + e.getLocalizedMessage());
			db = null;
			return false;
		}
	}

	/** True when OpenFile made a new, empty file. */
	public boolean Created()
	{
		return bCreated;
	}

	public boolean IsOpen()
	{
		return db != null && db.isOpen();
	}

	public void Close()
	{
		if (db != null) db.close();
		db = null;
	}

	/**
	 * Opens its own read-only handle, apart from this instance's, and counts the sqlite_master
	 * rows to show the file reads as a database.
	 */
	public static boolean Validate(Context context, String fullPath)
	{
		try
		{
			SQLiteDatabase d = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = d.rawQuery("SELECT COUNT(*) FROM sqlite_master", null);
			c.close();
			d.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean ExecQuery(String sql)
	{
		try
		{
			// Needs a successful OpenFile first: while db is null the call throws inside the try
			// and returns false, as an SQL error would.
			db.execSQL(sql);
			return true;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "ExecQuery: " + e.getLocalizedMessage());
			return false;
		}
	}

	public Cursor GetCursor(String sql)
	{
		try
		{
			if (ApplicationData.EP_DEBUG) Log.i("NorbeRaDatabase", sql);
			return db.rawQuery(sql, null);
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "Query failed: " + sql + " " + e.getLocalizedMessage());
			return null;
		}
	}

	public void CloseCursor(Cursor cursor)
	{
		if (cursor != null) cursor.close();
	}

	private static String OrderBy(String sql, String orderBy)
	{
		// For example, SELECT * FROM t with name gives SELECT * FROM t ORDER BY name.
		return (orderBy == null || orderBy.equals("") ? sql : sql + " ORDER BY " + orderBy);
	}

	/** Column c of each row into lists.get(c); the number of rows, -1 when the query failed. */
	private int GetLists(String sql, ArrayList<String>[] lists, boolean bClear)
	{
		// With bClear false, new rows are appended after what the lists already hold.
		if (bClear)
			for (ArrayList<String> l : lists) l.clear();
		Cursor c = GetCursor(sql);
		if (c == null) return -1;
		int num = 0;
		try
		{
			while (c.moveToNext())
			{
				for (int i = 0; i < lists.length; i++)
				{
					String s = c.getString(i);
					// A NULL becomes empty, so every list gets one entry per row and the lists
					// stay aligned.
					lists[i].add(s == null ? "" : s);
				}
				num++;
			}
		}
		catch (Exception e)
		{
			// Rows read before the error stay in the lists and are counted.
			Log.e("NorbeRaDatabase", "GetLists: " + e.getLocalizedMessage());
		}
		c.close();
		return num;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<String>[] Lists(ArrayList<String>... lists)
	{
		return lists;
	}

	public boolean GetList(String sql, ArrayList<String> list)
	{
		return GetList(sql, list, true);
	}

	public boolean GetList(String sql, ArrayList<String> list, boolean bClear)
	{
		// >= 0 makes an empty result count as success, so only a failed query gives false.
		return GetLists(sql, Lists(list), bClear) >= 0;
	}

	public boolean GetList(String sql, String orderBy, ArrayList<String> list, boolean bClear)
	{
		return GetList(OrderBy(sql, orderBy), list, bClear);
	}

	public boolean GetList(String sql, String order1, String order2, String order3, ArrayList<String> list, boolean bClear)
	{
		return GetList(sql + " ORDER BY " + order1 + ", " + order2 + ", " + order3, list, bClear);
	}

	public boolean GetList(String sql, ArrayList<String> l0, ArrayList<String> l1, ArrayList<String> l2, ArrayList<String> l3)
	{
		return GetLists(sql, Lists(l0, l1, l2, l3), true) >= 0;
	}

	public int GetTwoLists(String sql, ArrayList<String> l0, ArrayList<String> l1)
	{
		// max turns the -1 of a failed query into 0, so a failure and an empty result look the
		// same.
		return Math.max(0, GetLists(sql, Lists(l0, l1), true));
	}

	public int GetThreeLists(String sql, ArrayList<String> l0, ArrayList<String> l1, ArrayList<String> l2)
	{
		return Math.max(0, GetLists(sql, Lists(l0, l1, l2), true));
	}

	public int GetFiveLists(String sql, ArrayList<String> l0, ArrayList<String> l1, ArrayList<String> l2, ArrayList<String> l3, ArrayList<String> l4)
	{
		return Math.max(0, GetLists(sql, Lists(l0, l1, l2, l3, l4), true));
	}

	/** Column 0 to column 1 (or to itself for a one-column query); the number of entries. */
	public int GetMap(String sql, Map<String, String> map)
	{
		Cursor c = GetCursor(sql);
		if (c == null) return 0;
		while (c.moveToNext())
		{
			String key = c.getString(0);
			// A repeated key keeps its last value. The count returned is map.size(), which
			// includes any entries the map held before the call.
			map.put(key, c.getColumnCount() > 1 ? c.getString(1) : key);
		}
		c.close();
		return map.size();
	}

	/** The integer in column 0 of the first row (a COUNT), 0 when there is none. */
	public int GetNumItems(String sql)
	{
		Cursor c = GetCursor(sql);
		if (c == null) return 0;
		int num = (c.moveToFirst() ? c.getInt(0) : 0);
		c.close();
		return num;
	}

	/**
	 * Fills the caller's rows in place from the result, starting at row offset: at most max rows
	 * and no more than rows holds. Returns the number filled.
	 */
	public int GetItemList(String sql, String orderBy, int offset, int max, ArrayList<TableData> rows)
	{
		Cursor c = GetCursor(OrderBy(sql, orderBy));
		if (c == null) return 0;
		int num = 0;
		try
		{
			// An offset past the end gives 0. Example: with a 25-row result, offset 20, max 10 and
			// ten rows, result rows 20 to 24 fill rows 0 to 4 and 5 is returned.
			if (c.moveToPosition(offset))
			{
				do
				{
					// The caller's TableData objects are reused, so rows must already hold them
					// before the call.
					rows.get(num).Init(c);
					num++;
				}
				while (num < max && num < rows.size() && c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "GetItemList: " + e.getLocalizedMessage());
		}
		c.close();
		return num;
	}

	public boolean GetItem(String sql, TableData row)
	{
		return GetItem(sql, null, 0, row);
	}

	/** Row idx of the result into row; false when there is no such row. */
	public boolean GetItem(String sql, String orderBy, int idx, TableData row)
	{
		Cursor c = GetCursor(OrderBy(sql, orderBy));
		if (c == null) return false;
		boolean bOK = false;
		try
		{
			if (c.moveToPosition(idx))
			{
				row.Init(c);
				bOK = true;
			}
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "GetItem: " + e.getLocalizedMessage());
		}
		c.close();
		return bOK;
	}

	private static ContentValues Values(ArrayList<String> fields, ArrayList<String> vals, ContentValues cv)
	{
		for (int i = 0; i < fields.size(); i++)
			cv.put(fields.get(i), vals.get(i));
		return cv;
	}

	/** Inserts one row; false when it fails, e.g. on a duplicate key. */
	public boolean InsertItem(String table, ArrayList<String> fields, ArrayList<String> vals)
	{
		try
		{
			// insertOrThrow throws on a constraint failure, and that failure is logged only when
			// EP_DEBUG is set.
			return db.insertOrThrow(table, null, Values(fields, vals, new ContentValues())) != -1;
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.i("NorbeRaDatabase", "InsertItem: " + e.getLocalizedMessage());
			return false;
		}
	}

	public boolean InsertItem(String table, ArrayList<String> fields1, ArrayList<String> vals1, ArrayList<String> fields2, ArrayList<String> vals2)
	{
		// New lists are built, so the caller's lists stay unchanged, and fields2 follow fields1.
		ArrayList<String> fields = new ArrayList<String>(fields1);
		ArrayList<String> vals = new ArrayList<String>(vals1);
		fields.addAll(fields2);
		vals.addAll(vals2);
		return InsertItem(table, fields, vals);
	}

	public boolean InsertItem(String table, TableData item)
	{
		return InsertItem(table, item.GetFieldList(), item.GetValList());
	}

	/** UPDATE table SET fields = vals WHERE each where field = its value. */
	public boolean UpdateItem(String table, ArrayList<String> fields, ArrayList<String> vals, ArrayList<String> whereFields, ArrayList<String> whereVals)
	{
		String where = "";
		// For example, where fields a and b give a = ? AND b = ?, bound to whereVals in that
		// order.
		for (int i = 0; i < whereFields.size(); i++)
			where += (i == 0 ? "" : " AND ") + whereFields.get(i) + " = ?";
		try
		{
			// True only when at least one row changed.
			return db.update(table, Values(fields, vals, new ContentValues()), where,
					whereVals.toArray(new String[0])) > 0;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaDatabase", "UpdateItem: " + e.getLocalizedMessage());
			return false;
		}
	}
}
