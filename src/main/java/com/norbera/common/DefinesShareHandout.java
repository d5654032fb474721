package com.norbera.common;

import android.content.Context;

/**
 * Handout button "share" (sharing the item), on the right; a button that is not available shows disabled.
 */
public class DefinesShareHandout extends DefinesHandoutButton {

	public DefinesShareHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "share", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_share";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_share_dis";
	}
}
