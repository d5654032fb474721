/*
 * The public constructor creates a PopoverView from the filter lists right away. The protected one
 * leaves popover null, so a subclass must assign its own PopoverView before BuildView, which calls
 * into it.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Puts a PopoverView among the defined views; its BuildView is the popover's panel.
 */
public class DefinesPopoverView extends DefinesView {
	PopoverView popover = null;

	public DefinesPopoverView(Activity activity, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, String title, int numPrimaryFilters, int heightOffset, PopoverViewHandler handler)
	{
		super(activity);
		popover = new PopoverView(activity, activity, nameList, labelList, iconList, stateList, title, numPrimaryFilters, heightOffset, handler);
	}

	protected DefinesPopoverView(Activity activity)
	{
		super(activity);
	}

	public PopoverView GetPopover()
	{
		return popover;
	}

	@Override
	public View BuildView(Context context)
	{
		// The popover's built panel is stored in view, like the views of the other defined views.
		view = popover.BuildView(context);
		return view;
	}
}
