package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A full-width bar button below a header (e.g. "Remove Filters: ..."). Its text, drawable, height
 * and visibility come from the handler; a tap calls ActionBarButtonPressed.
 */
public class DefinesActionBarView extends DefinesView implements View.OnClickListener {

	private DefinesActionBarViewHandler handler = null;
	private Button button = null;
	// Set through SetHidden; null leaves the visibility to the handler
	private Boolean hidden = null;

	public DefinesActionBarView(Context context, DefinesActionBarViewHandler handler)
	{
		super(context);
		this.handler = handler;
	}

	public void SetHidden(boolean val)
	{
		hidden = val;
		if (button != null)
		{
			button.setVisibility(val ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Reads hidden, text, drawable and height from the handler again and shows them.
	 */
	public void UpdateActionBar()
	{
		if (button == null) return;
		hidden = handler.ActionBarHidden();
		Fill(button.getContext());
	}

	private void Fill(Context context)
	{
		String text = handler.ActionBarText();
		button.setText(text == null ? "" : text);
		String icon = handler.ActionBarIcon();
		int resID = (icon == null ? 0 : ApplicationData.GetDrawableResource(icon, context));
		if (resID != 0)
		{
			button.setBackgroundResource(resID);
		}
		else
		{
			button.setBackgroundColor(Color.DKGRAY);
		}
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, EPUtility.PixelHeight(handler.ActionBarHeight())));
		button.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	@Override
	public View BuildView(Context context)
	{
		button = new Button(context);
		button.setTextColor(Color.WHITE);
		button.setSingleLine(true);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(this);
		if (hidden == null)
		{
			hidden = handler.ActionBarHidden();
		}
		Fill(context);
		view = button;
		return view;
	}

	@Override
	public void onClick(View v)
	{
		handler.ActionBarButtonPressed();
	}
}
