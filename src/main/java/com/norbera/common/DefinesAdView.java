package com.norbera.common;

import android.content.Context;
import android.view.View;

/**
 * The ad image cell of a detail screen (an ImageView tagged "adImage").
 */
public class DefinesAdView extends DefinesView {

	public DefinesAdView(Context context)
	{
		super(context);
	}

	@Override
	public View BuildView(Context context)
	{
		view = NorbeRaViewFactory.BuildAdImageView(context);
		return view;
	}
}
