/*
 * Builds a vertical stack of two black TextViews, a title and a smaller subtitle, from strings
 * stored by the setters. The views are created only in BuildView, so setter calls made after it do
 * not change a view that already exists.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefinesTitleSubTitleView extends DefinesView {
	
	String title = "";
	String subTitle = "";
	
	public DefinesTitleSubTitleView(Context c) {
		super(c);
	}
	
	/**
	 * Only stores the text; BuildView reads it when it creates the title view.
	 */
	public void SetTitle(String t) {
		title = t;
	}
	
	public void SetSubTitle(String st) {
		subTitle = st;
	}
	
	@Override
	public View BuildView(Context c) {
		
		// Padding is given in units scaled by EPUtility; the title pads more above, the subtitle
		// more below, so the pair sits close together.
		int pw10 = EPUtility.PixelWidth(10);
		int ph5 = EPUtility.PixelHeight(5);
		int ph10 = EPUtility.PixelHeight(10);			
		
		LinearLayout linLayout = new LinearLayout(c);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Title
		TextView titleTv = new TextView(c);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setPadding(pw10, ph10, pw10, ph5);
		titleTv.setTextSize(18f);
		titleTv.setText(title);
		titleTv.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Subtitle
		TextView subtitleTv = new TextView(c);
		subtitleTv.setTextColor(Color.BLACK);
		subtitleTv.setPadding(pw10, ph5, pw10, ph10);
		subtitleTv.setTextSize(14f);
		subtitleTv.setText(subTitle);
		subtitleTv.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		linLayout.addView(titleTv);
		linLayout.addView(subtitleTv);
		
		return linLayout;
	}

}
