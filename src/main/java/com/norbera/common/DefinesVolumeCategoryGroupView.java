package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Group header of an expandable list (a volume, a category, a search section): its title, and a
 * count at the right. BuildView makes the empty header, BuildViewFromTags fills one.
 */
public class DefinesVolumeCategoryGroupView extends DefinesView {

	private String title = "";
	private String count = "";

	public DefinesVolumeCategoryGroupView(Context context)
	{
		super(context);
	}

	public void SetTitle(String title)
	{
		this.title = (title == null ? "" : title);
	}

	public void SetCount(String count)
	{
		this.count = (count == null ? "" : count);
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		int bannerColor = ApplicationData.Get(context).BANNER_COLOR;
		int textColor = (EPUtility.ColorIsLight(bannerColor) ? Color.BLACK : Color.WHITE);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(Gravity.CENTER_VERTICAL);
		linLayout.setBackgroundColor(bannerColor);
		// Room on the left for the list's group indicator
		linLayout.setPadding(EPUtility.PixelWidth(35), pad, pad, pad);
		linLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		TextView titleView = new TextView(context);
		titleView.setTag("title");
		titleView.setTextColor(textColor);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		linLayout.addView(titleView);

		TextView countView = new TextView(context);
		countView.setTag("count");
		countView.setTextColor(textColor);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		linLayout.addView(countView);

		view = linLayout;
		return BuildViewFromTags(context, view);
	}

	/**
	 * Puts this header's title and count into v, a view made by BuildView.
	 */
	public View BuildViewFromTags(Context context, View v)
	{
		if (v == null) return BuildView(context);
		TextView titleView = (TextView)v.findViewWithTag("title");
		TextView countView = (TextView)v.findViewWithTag("count");
		if (titleView != null) titleView.setText(title);
		if (countView != null) countView.setText(count);
		return v;
	}
}
