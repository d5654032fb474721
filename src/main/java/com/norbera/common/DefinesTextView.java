/*
 * Holds the settings of one text label and applies them to a new TextView when BuildView runs;
 * setters called earlier only store fields. SetText and SetTextColor also push their value into
 * the TextView once it exists. Size, padding, bold and single-line are read only inside BuildView.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A single text; SetText also changes the text once the view is built.
 */
public class DefinesTextView extends DefinesView {

	private TextView textView = null;
	private String text = "";
	private float size = 16;
	private boolean bold = false;
	private boolean singleLine = false;
	private int padLeft = 0;
	private int padTop = 0;
	private int padRight = 0;
	private int padBottom = 0;

	public DefinesTextView(Context context)
	{
		super(context);
	}

	public void SetText(String text)
	{
		// null is stored as an empty string, so BuildView and the built view never receive null
		// text.
		this.text = (text == null ? "" : text);
		if (textView != null)
		{
			textView.setText(this.text);
		}
	}

	public void SetTextColor(int color)
	{
		this.fgColor = color;
		if (textView != null)
		{
			textView.setTextColor(color);
		}
	}

	public void SetSize(int size)
	{
		this.size = size;
	}

	public void SetTextSize(int size)
	{
		this.size = size;
	}

	public void SetPadding(int left, int top, int right, int bottom)
	{
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public void SetBold(boolean val)
	{
		this.bold = val;
	}

	public void SetSingleLine(boolean val)
	{
		this.singleLine = val;
	}

	@Override
	public View BuildView(Context context)
	{
		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(fgColor);
		textView.setBackgroundColor(bgColor);
		// Size counts as density-independent pixels, so the default 16 stays 16dp whatever the
		// screen density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView.setGravity(gravity);
		textView.setPadding(padLeft, padTop, padRight, padBottom);
		textView.setSingleLine(singleLine);
		if (bold)
		{
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// Stored in the base's view field so that GetView returns this same TextView.
		view = textView;
		return view;
	}
}
