package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A text button; a click goes to the listener with the button's tag.
 */
public class DefinesButtonView extends DefinesView {

	private String label;
	private String tag;
	private View.OnClickListener listener;

	public DefinesButtonView(Context context, String label, String tag, View.OnClickListener listener)
	{
		super(context);
		this.label = label;
		this.tag = tag;
		this.listener = listener;
	}

	@Override
	public View BuildView(Context context)
	{
		Button button = new Button(context);
		button.setText(label);
		button.setTag(tag);
		button.setOnClickListener(listener);
		// Buttons in a row share its width
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		view = button;
		return view;
	}
}
