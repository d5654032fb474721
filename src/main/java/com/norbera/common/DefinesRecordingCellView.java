package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a recording on an outside web page: the standard media row, with the icon its caller picks.
 */
public class DefinesRecordingCellView extends DefinesStandardMediaView {

	public DefinesRecordingCellView(Activity activity)
	{
		super(activity, null);
	}
}
