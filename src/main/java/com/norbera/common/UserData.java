package com.norbera.common;

import android.database.Cursor;

/**
 * One user of the directory (userprofile.db table user): 0 confid, 1 userid, 2 first, 3 last, 4 image.
 */
public class UserData extends TableData
{
	private String id = "", first = "", last = "", image = "";

	@Override
	boolean Init(Cursor cursor)
	{
		id = cursor.getString(1);
		first = cursor.getString(2);
		last = cursor.getString(3);
		image = cursor.getString(4);
		return id != null && !id.equals("");
	}

	String GetId()		{ return id; }
	String GetFirst()	{ return first; }
	String GetLast()	{ return last; }
	String GetImage()	{ return image; }
	String GetName()	{ return (first + " " + last).trim(); }
}
