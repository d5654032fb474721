/*
 * Builds a cell with a bold 16dp title followed by up to three gray 13dp lines in a vertical
 * LinearLayout, padded like the other cells. SetTitle and SetLine only fill fields that BuildView
 * reads, so they must come first.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cell with a bold title over three lines of smaller text; empty lines are left out.
 */
public class DefinesTitle3Lines extends DefinesView {

	private String title = "";
	private String[] lines = { "", "", "" };

	public DefinesTitle3Lines(Activity activity)
	{
		super(activity);
	}

	public void SetTitle(String title)
	{
		this.title = (title == null ? "" : title);
	}

	public void SetLine(int idx, String line)
	{
		// Indexes outside 0 to 2 are ignored instead of throwing; a null line becomes empty, which
		// hides it.
		if (idx >= 0 && idx < lines.length)
		{
			lines[idx] = (line == null ? "" : line);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(pad, pad / 2, pad, pad / 2);
		linLayout.setBackgroundColor(bgColor);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		linLayout.addView(titleView);

		for (String line : lines)
		{
			if (line.length() > 0)
			{
				TextView lineView = new TextView(context);
				lineView.setText(line);
				lineView.setTextColor(Color.GRAY);
				lineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				linLayout.addView(lineView);
			}
		}

		view = linLayout;
		return view;
	}
}
