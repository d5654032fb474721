package com.norbera.common;

import java.util.Arrays;

/**
 * The event's activity XML: the root "Activities" holds one "Activity" element per activity
 * definition (attribute "s" = its name, optional "activity" = base definition, "url", "img"),
 * whose first child element names the view the screen gets.
 */
public class DefinesXml extends NorbeRaXml
{
	private DefinesActivityList activityList = null;

	public DefinesXml(String path)
	{
		super(path, "Activities", Arrays.asList("Activity"), true);
	}

	public DefinesActivityList GetActivityList()
	{
		if (activityList == null)
		{
			activityList = new DefinesActivityList(this);
		}
		return activityList;
	}
}
