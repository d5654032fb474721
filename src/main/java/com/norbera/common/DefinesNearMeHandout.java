package com.norbera.common;

import android.content.Context;

/**
 * Handout button "nearme" (sessions near this one), on the right; a button that is not available shows disabled.
 */
public class DefinesNearMeHandout extends DefinesHandoutButton {

	public DefinesNearMeHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "nearme", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_nearme";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_nearme_dis";
	}
}
