package com.norbera.common;

import android.content.Context;

/**
 * Handout button "message" (write to the person), on the right; bNew shows that unread messages
 * from them wait.
 */
public class DefinesMessageHandout extends DefinesHandoutButton {
	boolean bNew = false;

	public DefinesMessageHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, boolean bNew)
	{
		super(context, handler, enabled, "message", 0, false);
		this.bNew = bNew;
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return bNew ? "handout_message_new" : "handout_message";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_message_dis";
	}
}
