package com.norbera.common;

import android.content.Context;

/**
 * Handout button "email" (an e-mail), on the right; a button that is not available shows disabled.
 */
public class DefinesEmailHandout extends DefinesHandoutButton {

	public DefinesEmailHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "email", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_email";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_email_dis";
	}
}
