/*
 * Builds a session's time-and-place cell as a vertical stack of small text lines: the time range
 * in bold, the date, an optional clickable location and an optional session number. SetParameters
 * stores the strings, turning null into empty, and must come before BuildView, which reads them.
 * The location line is the only view given a click listener, and its click reaches onClick, which
 * reports "loc" to the stored handler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The when and where of a session: times, date, location and session number. A tap on the
 * location calls the handler with "loc".
 */
public class DefinesTimeLocCellView extends DefinesView implements View.OnClickListener {

	private String startTime = "";
	private String endTime = "";
	private String date = "";
	private String location = "";
	private String sessionNum = "";
	private DefinesButtonPressHandler handler = null;

	public DefinesTimeLocCellView(Context context)
	{
		super(context);
	}

	public void SetParameters(String startTime, String endTime, String date, String location, String sessionNum, DefinesButtonPressHandler handler)
	{
		// Empty strings let BuildView test length() without null checks.
		this.startTime = (startTime == null ? "" : startTime);
		this.endTime = (endTime == null ? "" : endTime);
		this.date = (date == null ? "" : date);
		this.location = (location == null ? "" : location);
		this.sessionNum = (sessionNum == null ? "" : sessionNum);
		this.handler = handler;
	}

	private TextView AddLine(Context context, LinearLayout linLayout, String text, int color)
	{
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		linLayout.addView(tv);
		return tv;
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		// Horizontal padding is the full unit and vertical padding half of it; with pad 10 that
		// gives 10 left and right, 5 top and bottom.
		linLayout.setPadding(pad, pad / 2, pad, pad / 2);
		linLayout.setBackgroundColor(bgColor);

		String time = startTime;
		// With start "9:00" and end "10:30" the line reads "9:00 - 10:30"; with no end, only the
		// start shows.
		if (endTime.length() > 0) time += " - " + endTime;
		AddLine(context, linLayout, time, textColor).setTypeface(Typeface.DEFAULT_BOLD);
		AddLine(context, linLayout, date, textColor);
		// An empty location gets no line and no listener, so no tap can reach the handler.
		if (location.length() > 0)
		{
			TextView locView = AddLine(context, linLayout, location, Color.rgb(0x1E, 0x5A, 0xA8));
			locView.setTag("loc");
			locView.setOnClickListener(this);
		}
		if (sessionNum.length() > 0)
		{
			AddLine(context, linLayout, sessionNum, Color.GRAY);
		}

		view = linLayout;
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// A cell built without a handler ignores taps.
		if (handler != null)
		{
			handler.OnButtonPress("loc");
		}
	}
}
