package com.norbera.common;

import android.content.Context;

/**
 * Handout button "slides" (the session's slides), on the right; a button that is not available shows disabled.
 */
public class DefinesSlidesHandout extends DefinesHandoutButton {

	public DefinesSlidesHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "slides", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_slides";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_slides_dis";
	}
}
