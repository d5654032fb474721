package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a PDF document: the standard media row, with the icon its caller picks.
 */
public class DefinesPdfView extends DefinesStandardMediaView {

	public DefinesPdfView(Activity activity)
	{
		super(activity, null);
	}
}
