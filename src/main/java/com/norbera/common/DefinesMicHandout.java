package com.norbera.common;

import android.content.Context;

/**
 * Handout button "mic" (the recording), on the right; a button that is not available shows disabled.
 */
public class DefinesMicHandout extends DefinesHandoutButton {

	public DefinesMicHandout(Context context, DefinesHandoutButtonHandler handler, boolean enabled)
	{
		super(context, handler, enabled, "mic", 0, false);
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return "handout_mic";
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return "handout_mic_dis";
	}
}
