/*
 * Builds a coloured header bar with a title on the left and Done and Cancel buttons on the right.
 * Both buttons share the listener passed to the constructor and are told apart by their tags,
 * "results:done" and "results:cancel". SetText only records the title until BuildView creates the
 * TextView, and afterwards updates it directly. The height is a fixed raw pixel count chosen by
 * the static density flag on NorbeRaActivity.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesTitleDoneCancelHeaderView extends DefinesView {
	ImageButton iv2 = null;
	int			height = 0;
	String title = "";
	String tagName = "results:filter";
	/**
	 * Only whether this is empty is read: a non-empty value left-aligns the title column in
	 * BuildView.
	 */
	String buttonImg = "button_filterxml"; 
	View.OnClickListener handler = null;
	TextView tv = null;
	
	public DefinesTitleDoneCancelHeaderView(Context c, View.OnClickListener h) {
		super(c);
		handler = h;
	}
	
	public void SetText(String val) {
		title = val;
		if (tv != null) {
			tv.setText(val);
		}
	}
	
	@Override
	public View BuildView(Context c) {
		// These heights are raw pixels, not passed through EPUtility scaling: 60 normally and 90
		// when the high-density flag is set.
		height = 60;
		if (NorbeRaActivity.bHighDensity) {
			height = 90;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		RelativeLayout relLayout = new RelativeLayout(c);
		relLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout horLayout = new LinearLayout(c);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, height));
		horLayout.setGravity(Gravity.RIGHT);
		horLayout.setHorizontalFadingEdgeEnabled(true);

		int color;
		color = ApplicationData.Get(c).BANNER_COLOR;
		relLayout.setBackgroundColor(color);
		
		ImageView iv = new ImageView(c);
		iv.setBackgroundColor(Color.TRANSPARENT);
		
		// Done button
		Button button = new Button(c);
		button.setTag("results:done");
		button.setText(EPLocal.GetString(26));
		button.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape",c));
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(handler);
		// Each button sits in its own wrapper with 10 pixels of side padding that centres it
		// vertically within the full header height.
		LinearLayout imgVerLayout = new LinearLayout(c);
		imgVerLayout.setPadding(10, 0, 10, 0);
		imgVerLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		imgVerLayout.setGravity(Gravity.CENTER_VERTICAL);
		imgVerLayout.addView(button);	
		
		// Cancel button
		button = new Button(c);
		button.setTag("results:cancel");
		button.setText(EPLocal.GetString(13));
		button.setBackgroundResource(ApplicationData.GetLayoutResource("buttonshape",c));
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(handler);
		LinearLayout imgVerLayout2 = new LinearLayout(c);
		imgVerLayout2.setPadding(10, 0, 10, 0);
		imgVerLayout2.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		imgVerLayout2.setGravity(Gravity.CENTER_VERTICAL);
		imgVerLayout2.addView(button);	

		
		LinearLayout verLayout = new LinearLayout(c);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		if (!buttonImg.equals("")) {
			verLayout.setGravity(Gravity.LEFT);
		}
		else {
			verLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		tv = new TextView(c);
		// Leaves 60 raw pixels of room; longer titles are cut off with an ellipsis on one line.
		tv.setMaxWidth(width - 60);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		tv.setText(title);
		tv.setLines(1);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setBackgroundColor(Color.TRANSPARENT);
		
		if (EPUtility.ColorIsLight(color)) {
			tv.setTextColor(Color.BLACK);
		}
		else {
			tv.setTextColor(Color.WHITE);
		}
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(20, 2, 5, 2);
		
		verLayout.addView(tv);
		// Done is added before Cancel, and the row's RIGHT gravity packs the pair against the
		// right edge.
		horLayout.addView(imgVerLayout);
		horLayout.addView(imgVerLayout2);
		relLayout.addView(verLayout);		
		relLayout.addView(horLayout);		// so text does not cover up the button
		
		return (relLayout);
	}
}
