package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a cached web page: the standard media row, with the icon its caller picks.
 */
public class DefinesPaperView extends DefinesStandardMediaView {

	public DefinesPaperView(Activity activity)
	{
		super(activity, null);
	}
}
