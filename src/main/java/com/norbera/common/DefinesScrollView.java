/*
 * Builds a full-size ScrollView around one vertical LinearLayout, because a ScrollView takes a
 * single direct child. Each child definition is built in list order and added to that column, and
 * children that build to null are skipped.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertically scrolling container; the children are stacked in the order they were added.
 */
public class DefinesScrollView extends DefinesView {

	public DefinesScrollView(Context context)
	{
		super(context);
	}

	@Override
	public View BuildView(Context context)
	{
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(bgColor);
		view = scrollView;

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		// The column's height wraps its content, so it can grow taller than the screen and give
		// the ScrollView something to scroll.
		linLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (DefinesView dv : list)
		{
			View child = dv.BuildView(context);
			if (child != null)
			{
				linLayout.addView(child);
			}
		}
		scrollView.addView(linLayout);

		return view;
	}
}
