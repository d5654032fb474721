package com.norbera.common;

import android.content.Context;

/**
 * Handout button "schedule", on the left; index 1 shows the item in the user's schedule, 0 not.
 */
public class DefinesScheduleHandout extends DefinesHandoutButton {

	public DefinesScheduleHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, int index)
	{
		super(context, handler, enabled, "schedule", index, true);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return (i == 1) ? "handout_schedule_on" : "handout_schedule";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_schedule_dis";
	}
}
