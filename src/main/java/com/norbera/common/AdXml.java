package com.norbera.common;

import java.util.Arrays;

/**
 * The event's ads (ad.xml), in the media XML form: "Item" elements under "Media", each with a
 * sub-element "Img" (s = image URL, c = background "#RRGGBB", w/h = size) and optionally "URL"
 * (s = the link).
 */
public class AdXml extends NorbeRaXml
{
	public AdXml(String path)
	{
		super(path, "Media", Arrays.asList("Item"), false);
	}
}
