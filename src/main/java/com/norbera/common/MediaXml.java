/*
 * Reads media entries from XML through NorbeRaXml, passing "Media" and a one-entry element name
 * list built from elemNameArray. Start and stop attributes are read through either the
 * single-index or the two-index element lookup, depending on bUseIndex. Type and image always come
 * from the s attribute of the Type and Img sub-elements.
 */
package com.norbera.common;

import java.util.Arrays;

public class MediaXml extends NorbeRaXml
{
	//***************************************************************************
	protected static boolean useIndex = true;
	@Override
	protected boolean UsesIndex()
	{
		return useIndex;
	}
	/**
	 * Splitting on commas gives a one-entry list.
	 */
	private static String elemNameArray = "Item";
	
	//***************************************************************************
	protected MediaXml(String _stage, String _baseTableName)
	{
		super(_stage, _baseTableName, "Media", Arrays.asList(elemNameArray.split(",")), false);
	}
	
	public String GetStart(int _elementIndex)
	{
		if (bUseIndex)
			return GetElement(_elementIndex).GetAttribute("start");
		else
			return GetElement(0, _elementIndex).GetAttribute("start");
	}
	
	public String GetStop(int _elementIndex)
	{	
		if (bUseIndex)
			return GetElement(_elementIndex).GetAttribute("stop");
		else
			return GetElement(0, _elementIndex).GetAttribute("stop");
	}
	
	public String GetType(int _elementIndex)
	{
		return GetElement(_elementIndex).GetSubElement("Type").GetAttribute("s");
	}
	
	public String GetImg(int _elementIndex)
	{
		return GetElement(_elementIndex).GetSubElement("Img").GetAttribute("s");
	}
	
	public NorbeRaElement GetMediaElem(int _elementIndex)
	{
		return GetElement(_elementIndex);
	}
	
	public int GetMediaIndex(String _uid)
	{
		return GetElementIndex(_uid);
	}
}
