package com.norbera.common;

import java.util.Arrays;

/**
 * The schedule's time blocks: "TimeBlock" elements under "TimeBlocks", with attributes "id",
 * "day", "tsi"/"tei" (start/end in minutes since midnight), "type" (a category name), "s" (the
 * label) and "colpos"/"numcol" (column and column count of blocks that share a time).
 */
public class TimeBlockXml extends NorbeRaXml
{
	public TimeBlockXml(String path)
	{
		super(path, "TimeBlocks", Arrays.asList("TimeBlock"), true);
	}

	public int GetNumTimeBlocks()
	{
		return GetNumSubItems(0);
	}

	private String GetAttr(int index, String name)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute(name));
	}

	private int GetInt(int index, String name)
	{
		try
		{
			return Integer.parseInt(GetAttr(index, name).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String GetId(int index)
	{
		return GetAttr(index, "id");
	}

	public String GetDay(int index)
	{
		return GetAttr(index, "day");
	}

	public int GetStart(int index)
	{
		return GetInt(index, "tsi");
	}

	public int GetEnd(int index)
	{
		return GetInt(index, "tei");
	}

	public String GetType(int index)
	{
		return GetAttr(index, "type");
	}

	public String GetName(int index)
	{
		return GetAttr(index, "s");
	}

	public int GetColPos(int index)
	{
		return GetInt(index, "colpos");
	}

	public int GetNumCol(int index)
	{
		return GetInt(index, "numcol");
	}
}
