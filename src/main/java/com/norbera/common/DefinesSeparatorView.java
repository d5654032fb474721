/*
 * Draws a one-pixel-high, full-width View filled with bgColor. The constructor sets bgColor to
 * light grey after the base constructor has run, so this default replaces the one from
 * DefinesView.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A thin horizontal divider line.
 */
public class DefinesSeparatorView extends DefinesView {

	public DefinesSeparatorView(Context context)
	{
		super(context);
		bgColor = Color.LTGRAY;
	}

	@Override
	public View BuildView(Context context)
	{
		view = new View(context);
		view.setBackgroundColor(bgColor);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return view;
	}
}
