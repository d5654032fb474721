package com.norbera.common;

import android.database.Cursor;

/**
 * One room of the maps table: 0 confid, 1 roomname, 2 map (the map that shows it).
 */
public class MapsData extends TableData
{
	private String roomname = "";

	@Override
	boolean Init(Cursor cursor)
	{
		roomname = cursor.getString(1);
		return roomname != null && !roomname.equals("");
	}
}
