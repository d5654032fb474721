package com.norbera.common;

import android.content.Context;

/**
 * Handout button "url" (the web page), on the right; a button that is not available shows disabled.
 */
public class DefinesUrlHandout extends DefinesHandoutButton {

	public DefinesUrlHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "url", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_url";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_url_dis";
	}
}
