package com.norbera.common;

import android.database.Cursor;

/**
 * One speaker row: 0 confid, 1 personid, 2 lastname, 3 firstname, 4 title, 5 org, 6 description,
 * 7 img, 8 url, 9 email, then the joined 10 mediaid list.
 */
public class SpeakerData extends TableData
{
	private String id = "", last = "", first = "", title = "", org = "", desc = "", img = "", url = "", email = "", media = "";

	private static String Str(Cursor cursor, int col)
	{
		String s = (col < cursor.getColumnCount() ? cursor.getString(col) : null);
		return (s == null ? "" : s);
	}

	@Override
	boolean Init(Cursor cursor)
	{
		id = Str(cursor, 1);
		last = Str(cursor, 2);
		first = Str(cursor, 3);
		title = Str(cursor, 4);
		org = Str(cursor, 5);
		desc = Str(cursor, 6);
		img = Str(cursor, 7);
		url = Str(cursor, 8);
		email = Str(cursor, 9);
		media = Str(cursor, 10);
		return !id.equals("");
	}

	String GetId()			{ return id; }
	String GetLastName()	{ return last; }
	String GetFirstName()	{ return first; }
	String GetName()		{ return (first + " " + last).trim(); }
	String GetTitle()		{ return title; }
	String GetOrg()			{ return org; }
	String GetDescription()	{ return desc; }
	String GetImage()		{ return img; }
	String GetURL()			{ return url; }
	String GetEmail()		{ return email; }
	/** The media ids quoted for an id list, as ExhibitorData gives them: "m1,m2" gives "'m1','m2'". */
	String GetMedia()		{ return media.equals("") ? "" : "'" + media.replace(",", "','") + "'"; }
}
