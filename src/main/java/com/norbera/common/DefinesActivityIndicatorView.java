/*
 * Builds a translucent box with a bold header, a ProgressBar spinner and a label, centred by
 * RelativeLayout rules in its parent. The setters only store values until BuildView runs. After
 * that, SetLabel and SetVisible also update the shown views. SetHeader is read only by BuildView,
 * so a header set later does not show.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A busy box (spinner, header and label) laid over the middle of a screen; hidden until
 * SetVisible(true).
 */
public class DefinesActivityIndicatorView extends DefinesView {

	private String header = "";
	private String label = "";
	private boolean visible = false;
	/**
	 * Kept after BuildView so SetLabel can change the shown text. The header view is not kept.
	 */
	private TextView labelView = null;

	public DefinesActivityIndicatorView(Context context)
	{
		super(context);
	}

	public void SetHeader(String header)
	{
		this.header = header;
	}

	public void SetLabel(String label)
	{
		this.label = label;
		if (labelView != null)
		{
			labelView.setText(label);
		}
	}

	public void SetVisible(boolean visible)
	{
		this.visible = visible;
		if (view != null)
		{
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.setPadding(pad * 2, pad, pad * 2, pad);
		// ARGB colour: alpha 0xCC over black, so the screen behind shows faintly through the box.
		box.setBackgroundColor(0xCC000000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// These parameters only centre the box when its parent is a RelativeLayout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		box.setLayoutParams(params);

		TextView headerView = new TextView(context);
		headerView.setText(header);
		headerView.setTextColor(Color.WHITE);
		headerView.setTypeface(Typeface.DEFAULT_BOLD);
		headerView.setGravity(Gravity.CENTER);
		box.addView(headerView);

		box.addView(new ProgressBar(context));

		labelView = new TextView(context);
		labelView.setText(label);
		labelView.setTextColor(Color.WHITE);
		labelView.setGravity(Gravity.CENTER);
		box.addView(labelView);

		view = box;
		// Applies a SetVisible call made before the box existed.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return view;
	}
}
