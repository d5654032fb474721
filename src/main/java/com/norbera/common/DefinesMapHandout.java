package com.norbera.common;

import android.content.Context;

/**
 * Handout button "map" (the location on the map), on the right; a button that is not available shows disabled.
 */
public class DefinesMapHandout extends DefinesHandoutButton {

	public DefinesMapHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "map", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_map";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_map_dis";
	}
}
