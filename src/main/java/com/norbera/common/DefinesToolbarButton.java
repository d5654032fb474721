package com.norbera.common;

import android.content.Context;

/**
 * A toolbar image button (e.g. back / next) with its own drawables for normal, selected and
 * disabled; a click goes to the handler with the button's name.
 */
public class DefinesToolbarButton extends DefinesHandoutButton {

	private String imgNormal;
	private String imgSelected;
	private String imgDisabled;

	public DefinesToolbarButton(Context context, DefinesHandoutButtonHandler handler, boolean enabled, String name, String imgNormal, String imgSelected, String imgDisabled)
	{
		super(context, handler, enabled, name, 0, true);
		this.imgNormal = imgNormal;
		this.imgSelected = imgSelected;
		this.imgDisabled = imgDisabled;
	}

	@Override
	public String GetIconEnabledName(int i)
	{
		return imgNormal;
	}

	@Override
	public String GetIconDisabledName(int i)
	{
		return imgDisabled;
	}

	@Override
	public String GetIconSelName(int i)
	{
		return imgSelected;
	}
}
