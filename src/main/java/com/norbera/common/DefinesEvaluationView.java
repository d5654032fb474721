package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a web page (an evaluation form, an article): the standard media row, with the icon its caller picks.
 */
public class DefinesEvaluationView extends DefinesStandardMediaView {

	public DefinesEvaluationView(Activity activity)
	{
		super(activity, null);
	}
}
