/*
 * Holds a description string and turns it into a padded TextView on BuildView, in the app's
 * foreground colour over bgColor. The text is kept in a field, so it can be set before the view
 * exists.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The description text of a detail screen, over as many lines as it takes.
 */
public class DefinesDescriptionView extends DefinesView {

	private String description = "";

	public DefinesDescriptionView(Context context)
	{
		super(context);
	}

	public void SetDescription(String description)
	{
		// A null description is stored as empty, so BuildView has a string to show.
		this.description = (description == null ? "" : description);
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		TextView tv = new TextView(context);
		tv.setText(description);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		tv.setBackgroundColor(bgColor);
		tv.setPadding(pad, pad / 2, pad, pad);
		view = tv;
		return view;
	}
}
