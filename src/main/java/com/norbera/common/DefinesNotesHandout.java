package com.norbera.common;

import android.content.Context;

/**
 * Handout button "notes", on the left; index 1 shows the item has a note, 0 not.
 */
public class DefinesNotesHandout extends DefinesHandoutButton {

	public DefinesNotesHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled, int index)
	{
		super(context, handler, enabled, "notes", index, true);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return (i == 1) ? "handout_notes_on" : "handout_notes";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_notes_dis";
	}
}
