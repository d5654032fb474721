/*
 * Builds a header bar 65 scaled pixels tall, with a title on the left over the banner color and a
 * row of image buttons aligned to the right. Two full-width horizontal layouts are stacked in a
 * RelativeLayout: the first carries the background and the text, and the second is drawn on top
 * with its contents pushed right. SetText and SetImageArray must be called before BuildView,
 * because the fields are read only there. Every button shares the one click listener given to the
 * constructor.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DefinesButtonHeaderView extends DefinesView {
	int number = 0;
	View.OnClickListener handler = null;
	String txt = "";
	/**
	 * Button images and tags are paired by index, so tagArray must hold at least as many entries
	 * as imgArray or BuildView throws IndexOutOfBoundsException.
	 */
	ArrayList<String> imgArray = new ArrayList<String>();
	ArrayList<String> tagArray = new ArrayList<String>();
	public DefinesButtonHeaderView(Context context, View.OnClickListener handler) {
		super(context);
		this.handler = handler;
	}
	
	public void SetText(String txt) {
		this.txt = txt;
	}
	
	/**
	 * Keeps the given lists themselves, so changes made to them before BuildView show up in the
	 * built buttons.
	 */
	public void SetImageArray(ArrayList<String> imgArray, ArrayList<String> tagArray) {
		this.imgArray = imgArray;
		this.tagArray = tagArray;
	}
	
	@Override
	public View BuildView(Context context) {
		int height = EPUtility.PixelHeight(65);
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		horLayout.setGravity(Gravity.LEFT);
		
		LinearLayout horLayout2 = new LinearLayout(context);
		horLayout2.setOrientation(LinearLayout.HORIZONTAL);
		// This second layout covers the same area as the first, and RIGHT gravity places its
		// buttons at the far end while the title stays at the left.
		horLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		horLayout2.setGravity(Gravity.RIGHT);
		
		int color = ApplicationData.Get(context).BANNER_COLOR;
		horLayout.setBackgroundColor(color);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		verLayout.setGravity(Gravity.LEFT);
		
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		tv.setText(txt);
		tv.setLines(1);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(20, 2, 15, 2);
		
		verLayout.addView(tv);
		horLayout.addView(verLayout);

		for(int idx = 0; idx < imgArray.size(); idx++) {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			layout.setPadding(5, 2, 5, 2);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			Button button = new Button(context);
			button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			button.setBackgroundResource(ApplicationData.GetLayoutResource(imgArray.get(idx), context));
			// The tag also serves as the button label and travels with the view passed to the
			// shared listener, which lets that listener tell the buttons apart.
			button.setTag(tagArray.get(idx));
			button.setText(tagArray.get(idx));
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(handler);

			layout.addView(button);
			horLayout2.addView(layout);
		}
		
		relLayout.addView(horLayout);
		relLayout.addView(horLayout2);
		return relLayout;
	}
}
