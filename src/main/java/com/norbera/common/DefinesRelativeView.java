package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayout container: the children are built in the order they were added and lie over each
 * other, so a later child (a popover, an activity indicator) sits on top.
 */
public class DefinesRelativeView extends DefinesView {

	boolean widthWrap = false;
	boolean heightWrap = false;

	public DefinesRelativeView(Context context)
	{
		super(context);
	}

	public void SetWidthWrap(boolean val)
	{
		this.widthWrap = val;
	}

	public void SetHeightWrap(boolean val)
	{
		this.heightWrap = val;
	}

	@Override
	public View BuildView(Context context)
	{
		view = new RelativeLayout(context);

		int w = (widthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
		int h = (heightWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		view.setBackgroundColor(bgColor);

		for (DefinesView dv : list)
		{
			View child = dv.BuildView(context);
			if (child != null)
			{
				((RelativeLayout)view).addView(child);
			}
		}

		return view;
	}
}
