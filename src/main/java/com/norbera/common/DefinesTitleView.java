/*
 * Builds a detail screen's heading as one bold 20dp TextView in the event's foreground color, with
 * the base's background color and gravity; SetTitle must be called before BuildView.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The title of a detail screen (e.g. a session's title), in large bold text.
 */
public class DefinesTitleView extends DefinesView {

	private String title = "";

	public DefinesTitleView(Context context)
	{
		super(context);
	}

	public void SetTitle(String title)
	{
		this.title = (title == null ? "" : title);
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		tv.setBackgroundColor(bgColor);
		tv.setGravity(gravity);
		// The bottom gets half the padding, so the content below sits closer than the top edge
		// does.
		tv.setPadding(pad, pad, pad, pad / 2);
		view = tv;
		return view;
	}
}
