package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a YouTube video: the standard media row, with the icon its caller picks.
 */
public class DefinesYouTubeView extends DefinesStandardMediaView {

	public DefinesYouTubeView(Activity activity)
	{
		super(activity, null);
	}
}
