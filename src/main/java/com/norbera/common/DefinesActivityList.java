package com.norbera.common;

import android.content.Context;
import android.util.Log;

/**
 * The activity definitions of the activity XML, looked up by name.
 */
public class DefinesActivityList {

	private DefinesXml definesXml;

	public DefinesActivityList(DefinesXml definesXml)
	{
		this.definesXml = definesXml;
	}

	/**
	 * A new DefinesActivity for the definition named name (its views belong to the caller's
	 * screen); null when there is none or name is null.
	 */
	public DefinesActivity GetActivity(String name, Context context)
	{
		if (name == null) return null;

		for (int idx = 0, num = definesXml.GetNumSubItems(0); idx < num; idx++)
		{
			NorbeRaElement elem = definesXml.GetElement(0, idx);
			if (elem != null && name.equals(elem.GetAttribute("s")))
			{
				return new DefinesActivity(elem, context);
			}
		}
		if (ApplicationData.EP_DEBUG) Log.i("DefinesActivityList", "No activity definition: " + name);
		return null;
	}
}
