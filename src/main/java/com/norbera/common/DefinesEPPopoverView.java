package com.norbera.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The filter popover of a list screen: a DefinesPopoverView over an EPPopoverView for the table,
 * made at once so that its filter state can be read before the view is built.
 */
public class DefinesEPPopoverView extends DefinesPopoverView {

	public DefinesEPPopoverView(Activity activity, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, int numPrimaryFilters, int heightOffset, String tableName, PopoverViewHandler handler)
	{
		super(activity);
		popover = new EPPopoverView(activity, activity, nameList, labelList, iconList, stateList, numPrimaryFilters, heightOffset, tableName, handler);
	}

	@Override
	public EPPopoverView GetPopover()
	{
		return (EPPopoverView)popover;
	}

	public void SetStoreSettings(boolean val)
	{
		GetPopover().SetStoreSettings(val);
	}

	public boolean ClearAllFilters()
	{
		return GetPopover().ClearAllFilters();
	}

	public boolean UpdateFilterState()
	{
		return GetPopover().UpdateFilterState();
	}

	public boolean IsPrimaryFilter(String name)
	{
		return GetPopover().IsPrimaryFilter(name);
	}

	public String GetCurrentFilterString(String filterString)
	{
		return GetPopover().GetCurrentFilterString(filterString);
	}
}
