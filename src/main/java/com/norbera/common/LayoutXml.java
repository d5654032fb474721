package com.norbera.common;

import java.util.Arrays;

/**
 * The event's layout XML: the root "Layout" holds one "Tab" element per layout item (tab or More
 * entry, in document order); an item's child elements ("Segment") are its sub-layouts.
 */
public class LayoutXml extends NorbeRaXml
{
	private DefinesLayout layout = null;

	public LayoutXml(String path)
	{
		super(path, "Layout", Arrays.asList("Tab"), true);
	}

	/**
	 * Built once, so that items inserted into it (test mode) stay for later calls.
	 */
	public DefinesLayout GetLayout()
	{
		if (layout == null)
		{
			layout = new DefinesLayout(new NorbeRaElement(doc.getDocumentElement()));
		}
		return layout;
	}
}
