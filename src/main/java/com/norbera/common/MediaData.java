/*
 * Holds one media record as strings and hands the fields back through getters. The record is
 * filled either from a database cursor row or from explicit values. Width and height arrive as
 * text and are parsed to ints only when first requested, with -1 meaning not yet parsed. The
 * comma-separated metaid1 value can be split into a caller's list. copy produces a new instance
 * carrying the string fields, so its dimensions are parsed again from the copied text.
 */
package com.norbera.common;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class MediaData extends TableData 
{
	private String idVal = "";
    private String name = "";
    private String start = "";
    private String stop = "";
    private String desc = "";
    private String type = "";
    private String url = "";
    private String img = "";
    private String icon = "";
    private String color = "";
    private String pos = "";
    private String widthStr = "";
    /**
     * -1 marks width as not yet parsed from widthStr; GetWidth replaces it on its first call.
     */
    private int width = -1;
    private String heightStr = "";
    /**
     * -1 marks height as not yet parsed from heightStr; GetHeight replaces it on its first call.
     */
    private int height = -1;
    private String metaid1 = "";
    private String metaid2 = "";
    private String metaid3 = "";
	  
    /**
     * Reads columns by fixed position in the order listed below, and positions 0, 10, 11, 15 and
     * 16 are not read, so pos keeps its earlier value. Width and height are reset to -1 so the
     * next getter call parses the new text. When the id column is null or empty the result is
     * false, but the other fields have still been overwritten.
     */
    @Override
    public boolean Init(Cursor cursor)
    {
    	boolean bSuccess = true;
        	
    	idVal = cursor.getString(1);
    	name = cursor.getString(2);
        start = cursor.getString(3);
        stop = cursor.getString(4);
    	desc = cursor.getString(5);
        type = cursor.getString(6);
        url = cursor.getString(7);
        img = cursor.getString(8);
        icon = cursor.getString(9);
        //CONFID,MEDIAID,NAME,STARTTIME,ENDTIME,DESCRIPTION,MEDIATYPE,MEDIAURL,MEDIAIMG,MEDIAICON,POSITION,ACTIVE,COLOR,WIDTH,HEIGHT,EDITED,ADDED,METAID1,METAID2,METAID3
        color = cursor.getString(12);
        widthStr = cursor.getString(13);
        heightStr = cursor.getString(14);
        width = height = -1;
        metaid1 = cursor.getString(17);
        metaid2 = cursor.getString(18);
        metaid3 = cursor.getString(19);
 
    	// Return false if no id
    	if (idVal == null || idVal.equals(""))
    		bSuccess = false;
     	
    	return bSuccess;    	
    }
    
    /**
     * Fills only id, name, stop, url and metaid3, the five columns GetTableDataOnlyNameAndMeta3
     * selects. Every other field keeps whatever it held, including values from an earlier row if
     * this instance is reused.
     */
    public void Init(String _id, String _name, String _stop, String _url, String _metaid3)
    {
    	idVal = _id;
        name = _name;
        stop = _stop;
        url = _url;
        metaid3 = _metaid3;
    }

    //***************************************************************************
    public boolean Init(String _mediaid, String _title, String _start, String _stop, String _desc,
    		String _type, String _url, String _img, String _icon, String _color, String _pos)
    {
        // Sets the eleven display fields but not the dimension text or the metadata ids; the
        // result is always true.
        boolean bSuccess = true;
        	
    	idVal = _mediaid;
    	name = _title;
        start = _start;
        stop = _stop;
    	desc = _desc;
        type = _type;
        url = _url;
        img = _img;
        icon = _icon;
        color = _color;
        pos = _pos;
    	        
    	return bSuccess;
    }
    
    /**
     * Copies every string field but not the parsed ints, which start at -1 in the new instance.
     * GetWidth and GetHeight on the copy therefore parse the copied text again.
     */
    public MediaData copy()
    {
    	MediaData tmpMediaData = new MediaData();
    	tmpMediaData.idVal = idVal;
    	tmpMediaData.name = name;
    	tmpMediaData.start = start;
    	tmpMediaData.stop = stop;
    	tmpMediaData.desc = desc;
    	tmpMediaData.type = type;
    	tmpMediaData.url = url;
    	tmpMediaData.img = img;
    	tmpMediaData.icon = icon;
    	tmpMediaData.color = color;
    	tmpMediaData.pos = pos;
    	tmpMediaData.widthStr = widthStr;
    	tmpMediaData.heightStr = heightStr;
    	tmpMediaData.metaid1 = metaid1;
    	tmpMediaData.metaid2 = metaid2;
    	tmpMediaData.metaid3 = metaid3;
    	
    	return tmpMediaData;
    }
    
    //***************************************************************************
	String GetId()
	{
		return idVal;
	}
	
	//***************************************************************************
	String GetName()
	{
		return name;
	}
	
	//***************************************************************************
	String GetStart()
	{
		return start;
	}
	
	//***************************************************************************
	String GetStop()
	{
		return stop;
	}
	
	//***************************************************************************
	String GetDesc()
	{
		return desc;
	}
	
	//***************************************************************************
	String GetType()
	{
		return type;
	}
	
	//***************************************************************************
	String GetURL()
	{
		return url;
	}
	
	//***************************************************************************
	String GetImg()
	{
		return img;
	}
	
	//***************************************************************************
	String GetIcon()
	{
		return icon;
	}
	
	//***************************************************************************
	String GetColor()
	{
		return color;
	}
	
	//***************************************************************************
	String GetPos()
	{
		return pos;
	}
	
	//***************************************************************************
	int GetWidth()
	{
		final String errmsg = "MediaData";
		
		// Null or empty text yields 0, which is cached. For "320" the first call stores 320 and
		// later calls skip parsing. Text that fails to parse, such as "abc", is logged and leaves
		// width at -1, so -1 is returned and every later call parses and logs again.
		if (width == -1)
		{
			if (widthStr == null || widthStr.equals(""))
				width = 0;
			else
			{
				try
				{
					width = Integer.parseInt(widthStr);
				}
   				catch (NumberFormatException e)
   				{
   					Log.e(errmsg, "NumberFormatException: " + e.getLocalizedMessage());
   				}
   				catch (Exception e)
   				{
   					Log.e(errmsg, "Exception: " + e.getLocalizedMessage());
   				}
			}
		}
		
		return width;
	}
	
	//***************************************************************************
	int GetHeight()
	{
		final String errmsg = "MediaData";
		
		// Same lazy parse and caching as GetWidth, applied to heightStr and height.
		if (height == -1)
		{
			if (heightStr == null || heightStr.equals(""))
				height = 0;
			else
			{
				try
				{
					height = Integer.parseInt(heightStr);
				}
   				catch (NumberFormatException e)
   				{
   					Log.e(errmsg, "NumberFormatException: " + e.getLocalizedMessage());
   				}
   				catch (Exception e)
   				{
   					Log.e(errmsg, "Exception: " + e.getLocalizedMessage());
   				}
			}
		}
		
		return height;
	}
	
	//***************************************************************************
	String GetMetaId1()
	{
		return metaid1;	
	}
	
	//***************************************************************************
	boolean GetMetaId1(ArrayList<String> _idList)
	{
		// Splits on commas, so "a,b" fills the list with a and b and returns true. The list is
		// cleared only when metaid1 has text; for null or empty it is left as is and false is
		// returned. String.split drops trailing empty pieces, so "," clears the list, adds nothing
		// and returns false.
		if (metaid1 != null && metaid1.length() > 0)
		{
			String[] idList = metaid1.split(",");
				
			_idList.clear();
			for (int idx=0; idx<idList.length; idx++)
				_idList.add(idList[idx]);
			
			if (_idList.size() > 0)
				return true;
		}
		
		return false;
	}
	
	//***************************************************************************
	String GetMetaId2()
	{
		return metaid2;
	}
	
	//***************************************************************************
	String GetMetaId3()
	{
		return metaid3;
	}
	
}
