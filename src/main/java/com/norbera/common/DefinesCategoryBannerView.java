/*
 * Builds one bold, single-line TextView with the category name. Its background and text colours
 * are parsed from the strings given to the constructor. A colour that cannot be parsed falls back
 * to the app's banner colour for the background and to white for the text.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A banner strip with a category name, in the category's colours ("#RRGGBB").
 */
public class DefinesCategoryBannerView extends DefinesView {

	private String text;
	private String bgColorStr;
	private String textColorStr;

	public DefinesCategoryBannerView(Context context, String text, String bgColor, String textColor)
	{
		super(context);
		// A null name becomes "". The colour strings are kept as given and checked only in
		// BuildView.
		this.text = (text == null ? "" : text);
		this.bgColorStr = bgColor;
		this.textColorStr = textColor;
	}

	private static int ParseColor(String color, int defColor)
	{
		// The catch covers both a null colour and an unknown format, since parseColor throws
		// RuntimeExceptions for both. Either way the default colour is used.
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			if (ApplicationData.EP_DEBUG) Log.i("DefinesCategoryBannerView", "Invalid colour: " + color);
			return defColor;
		}
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize5();
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setSingleLine(true);
		tv.setBackgroundColor(ParseColor(bgColorStr, ApplicationData.Get(context).BANNER_COLOR));
		tv.setTextColor(ParseColor(textColorStr, Color.WHITE));
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		view = tv;
		return view;
	}
}
