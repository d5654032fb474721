package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Media row for a video: its still image across the row, with a play mark over it.
 */
public class DefinesVideoView extends DefinesImageView {

	public DefinesVideoView(Activity activity)
	{
		super(activity, null);
		SetDefaultImgRes(ApplicationData.GetDrawableResource("default_slide_loading", activity));
	}

	public void SetBackgroundImage(Activity activity, String img)
	{
		SetImage(img != null ? img : "");
	}

	@Override
	public View BuildView(Context context)
	{
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		frame.setBackgroundColor(Color.BLACK);
		// The image view sizes itself with LinearLayout parameters, so it sits in a LinearLayout.
		LinearLayout holder = new LinearLayout(context);
		holder.setGravity(Gravity.CENTER);
		holder.addView(BuildView2(context));
		frame.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView play = new TextView(context);
		play.setText("\u25B6");
		play.setTextSize(40.0f);
		play.setTextColor(Color.WHITE);
		play.setShadowLayer(4.0f, 0, 0, Color.BLACK);
		frame.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		view = frame;
		return frame;
	}
}
