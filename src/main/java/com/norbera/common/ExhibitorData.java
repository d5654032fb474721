/*
 * Holds one exhibitor row taken from a database cursor and exposes its fields through getters.
 * Media and location are stored as comma-separated strings and split into cached arrays the first
 * time an indexed getter or a count needs them.
 */
package com.norbera.common;

import android.database.Cursor;

public class ExhibitorData extends TableData
{
	private String idVal,title,desc;
	private String type,url,email,img;
	String media,loc;
	
	/**
	 * Copies all nine string fields but not the cached mediaList and locList arrays, so the copy
	 * splits its own media and location strings on first use.
	 */
	public ExhibitorData copy()
	{
		ExhibitorData tmpMapsData = new ExhibitorData();
		tmpMapsData.idVal = idVal; 	
		tmpMapsData.title = title;
		tmpMapsData.desc = desc;
		tmpMapsData.type = type;
		tmpMapsData.url = url;
		tmpMapsData.email = email;
		tmpMapsData.img = img;
		tmpMapsData.media = media;
		tmpMapsData.loc = loc;
		return tmpMapsData;
	}
	
	/**
	 * Reads cursor columns 1 to 7, 10 and 11, skipping columns 0, 8 and 9, and returns false when
	 * the id is null or empty, true otherwise.
	 */
	@Override
	public boolean Init(Cursor cursor) 
	{
		idVal = cursor.getString(1);
		title = cursor.getString(2);
		desc = cursor.getString(3);
		type = cursor.getString(4);
		url = cursor.getString(5);
		email = cursor.getString(6);
		img = cursor.getString(7);
		media = cursor.getString(10);
		loc = cursor.getString(11);
		if(idVal == null || idVal.equals(""))
			return false;
		return true;
	}
	
	String GetId()
	{
		return idVal;
	}
	
	String GetTitle()
	{
		return title;
	}
	
	String GetDesc()
	{
		return desc;
	}
	
	String GetType()
	{
		return type;
	}
	
	String GetURL()
	{
		return url;
	}
	
	String GetImg()
	{
		return img;
	}
	
	String GetEmail()
	{
		return email;
	}
	
	String[] mediaList = null;
	String mediaListStr;
	/**
	 * Wraps each media entry in single quotes and joins them with commas, so media "a,b" yields
	 * "'a','b'" and empty or null media yields "".
	 */
	String GetMedia()
	{
		mediaListStr = "";
		for(int idx=0;idx<GetNumMedia();idx++)
		{
			if(idx > 0)
				mediaListStr += ",";
			mediaListStr += "'";
			mediaListStr += GetMedia(idx);
			mediaListStr += "'";
		}			
		return mediaListStr;
	}
	
	int GetNumMedia()
	{
		// fills mediaList on first use
		GetMedia(0);
		return (mediaList != null ? mediaList.length : 0);
	}
	
	String GetMedia(int idx)
	{
		// The split happens once; the cached array is not refreshed if media changes afterwards.
		if(mediaList == null && media != null && !media.equals(""))
			mediaList = media.split(",");
		
		// An index past the end returns "" rather than throwing.
		if(mediaList != null && idx < mediaList.length)
			return mediaList[idx];
		else
			return "";
	}
	
	String[] locList = null;
	String GetLoc()
	{
		return loc == null ? "" : loc;
	}
	
	int GetNumLoc()
	{
		// fills locList on first use
		GetLoc(0);
		return (locList != null ? locList.length : 0);
	}
	
	String GetLoc(int idx)
	{
		// Same lazy split as media: done once, and never refreshed if loc changes later.
		if(locList == null && loc != null && !loc.equals(""))
			locList = loc.split(",");
		
		if(locList != null && idx < locList.length)
			return locList[idx];
		else
			return "";
	}
}
