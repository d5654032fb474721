package com.norbera.common;

import android.content.Context;

/**
 * Handout button "like", on the left; index 1 shows the item starred, 0 not.
 */
public class DefinesLikeHandout extends DefinesHandoutButton {

	public DefinesLikeHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, int index)
	{
		super(context, handler, enabled, "like", index, true);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return (i == 1) ? "handout_like_on" : "handout_like";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_like_dis";
	}
}
