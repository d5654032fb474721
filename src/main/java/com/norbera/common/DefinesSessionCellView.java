/*
 * Builds one list row for a session and lets later code update that row in place. SetParameters
 * and SetImgPath store the text, the flags and the image source. BuildView then builds a
 * horizontal row with three parts: a rotated sub-session banner, a category image, and a vertical
 * block. The block holds the title and the mini icons on its first row, and the time/date and the
 * location on its second. Each child gets a string tag ("title", "date", "location", "subsession",
 * "category" and the icon names), and the static Set* methods look children up by those tags.
 * SetParameters must run before BuildView, because BuildView calls subBanner.equals and title.trim
 * without null checks.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefinesSessionCellView extends DefinesView {
	private String title;
	private String date;
	private String location;
	private String timeStart;
	private String timeEnd;
	private String img;
	private String imgPath;
	private String subBanner;
	/**
	 * These flags set the starting visibility of the mini icons tagged "schedule", "note" and
	 * "like": visible when true, INVISIBLE (space still kept) when false.
	 */
	private boolean schedule = false;
	private boolean note = false;
	private boolean like = false;

	/**
	 * BuildView creates a new root layout on every call and stores it here, replacing any earlier
	 * one.
	 */
	LinearLayout linLayout;
	
	public DefinesSessionCellView(Context context) {
		super(context);
	}
	
	/**
	 * Location is cut when it has 28 or more characters. A 30-character location becomes its first
	 * 28 characters plus "...", 31 in all. A 28-character one keeps all 28 and still gets "...". A
	 * null location throws here.
	 */
	public void SetParameters(String newTitle, String newDate,
			String newLocation, String newTimeStart, String newTimeEnd,
			String newImg, String subSession, boolean schedule,
			boolean note, boolean like) {

		title = newTitle; 
		date = newDate; 
		if (newLocation.length() < 28) {
			location = newLocation;
		} else {
			location = newLocation.substring(0, 28) + "...";
		}
		timeStart = newTimeStart;
		timeEnd = newTimeEnd;
		img = newImg;
		subBanner=subSession;
		this.schedule = schedule;
		this.note = note;
		this.like = like;
	}
	
	/**
	 * When non-empty, this file path is used for the category image instead of the asset name
	 * passed as img.
	 */
	public void SetImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	
	// Static view accessor utilities
	static public void SetMiniIcon (View v, boolean val, String name) {
		ImageView iv = (ImageView)v.findViewWithTag(name);
		if (iv != null) {
			if (val == true) {
				iv.setVisibility(View.VISIBLE);  
			} else {
				iv.setVisibility(View.INVISIBLE);  
			}
		} 
	}
	static public void SetTitle (View v, String title) {
		TextView tv = (TextView)v.findViewWithTag("title");
		if (tv != null) {
			tv.setText(title);
		}
	}
	/**
	 * Applies the same 28-character cut as SetParameters, so an updated row matches a freshly
	 * built one.
	 */
	static public void SetLocation (View v, String loc) {
		TextView tv = (TextView)v.findViewWithTag("location");
		if (tv != null) {
			if (loc.length() < 28) tv.setText(loc);
			else tv.setText(loc.substring(0, 28) + "...");
		}
	}
	/**
	 * Produces the same text as BuildView's date line, for example "09:00-10:00  Mon" with two
	 * spaces before the date.
	 */
	static public void SetDate (View v, String date, String timeStart, String timeEnd) {

		TextView tv = (TextView)v.findViewWithTag("date");
		if (tv != null) {
			tv.setText(timeStart+"-"+timeEnd+"  "+date);
		}
	}
	/**
	 * Uses GONE, unlike the mini icons, so a hidden banner takes up no width.
	 */
	static public void SetSubsessionShow (View v, boolean val) { 
		EPRotatedTextView tv = (EPRotatedTextView)v.findViewWithTag("subsession");
		if (tv != null) {
			if (val == true) tv.setVisibility(View.VISIBLE);  
			else             tv.setVisibility(View.GONE);  
		}
	}
	
	/**
	 * Follows BuildView's choice between a file path and an asset. Only the asset branch caps the
	 * maximum size, while the minimum size is always applied. If the row has no "category" view,
	 * it logs an error and changes nothing.
	 */
	static public void SetImagePath (Context context, View v, String imgPath, String img) {
		
		ImageView iv = (ImageView)v.findViewWithTag("category");
		int h = EPUtility.PixelHeight(70);
		int w = EPUtility.PixelWidth(23);
		if (iv != null) {
			BitmapDrawable drawable;
			if (imgPath != null && !imgPath.equals("")) {
				drawable = new BitmapDrawable(imgPath);
			} else {
				Resources res = context.getResources();
				drawable = new BitmapDrawable(res, EPUtility.CreateBitmapFromAssets(context, img));
				iv.setMaxHeight(h);
				iv.setMaxWidth(w);
			}
			iv.setMinimumHeight(h);
			iv.setMinimumWidth(w);
			iv.setImageDrawable(drawable);
		} else {
			Log.e("DefineSessionCellView", "Unable to retrieve category image view");
		}
	}
	
	/**
	 * The tag lets SetMiniIcon find this icon later. Icons are appended in call order, each a
	 * square PixelSize20 on a side.
	 */
	public ImageView AddMiniIcon (Context context, LinearLayout layout, String imageName,  String name, boolean visible) 
	{
		ImageView iv = new ImageView(context);
		iv.setTag(name);
		if (visible == true) { 
			iv.setVisibility(View.VISIBLE); 
		} else { 
			iv.setVisibility(View.INVISIBLE);  
		}
		iv.setLayoutParams(new ViewGroup.LayoutParams(EPUtility.PixelSize20(), EPUtility.PixelSize20()));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(0);
		iv.setPadding(2,3,3,0);

		iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));
		layout.addView(iv);

		return iv;
	}

	
	@Override
	public View BuildView(Context context) 
	{
		int pad5 = EPUtility.PixelSize5();
		int pad10 = EPUtility.PixelSize10();

		this.linLayout = new LinearLayout(context);

		linLayout.setTag("session");
		linLayout.setGravity(Gravity.LEFT);

		// A new LinearLayout normally has no layout params yet, so the else branch applies.
		// AbsListView.LayoutParams is the type a direct child of a list view expects.
		ViewGroup.LayoutParams cellLParams = linLayout.getLayoutParams();
		if (cellLParams != null) {
			cellLParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			cellLParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
			linLayout.setLayoutParams(cellLParams); 
		} else {
			linLayout.setLayoutParams(new AbsListView.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout verLayout = null;

		// title wraps at left of title area, mini icons are right justified, location and date are left to right
		
		// row 1 has same layout attributes for all icons
		// row 2 has different layout justification
		
		LinearLayout horLayout1 = null;
		LinearLayout horLayout2 = null;
		
		LinearLayout titleLayout = null;
		LinearLayout iconLayout = null;
		LinearLayout subLayout = null;
		LinearLayout locLayout = null;

		titleLayout = new LinearLayout(context);
		titleLayout.setGravity( Gravity.TOP | Gravity.LEFT );
		titleLayout.setOrientation ( LinearLayout.HORIZONTAL);
		// With weight 1.0 the title area takes whatever width remains after the fixed-width icon
		// area.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		iconLayout = new LinearLayout(context);
		iconLayout.setGravity( Gravity.TOP | Gravity.RIGHT );
		iconLayout.setOrientation ( LinearLayout.HORIZONTAL);
		// Fixed icon area about 100 scaled units wide, which is room for the three mini icons
		// added below.
		iconLayout.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.PixelWidth(100), 
				ViewGroup.LayoutParams.WRAP_CONTENT));

		subLayout = new LinearLayout(context);
		subLayout.setGravity( Gravity.TOP | Gravity.LEFT );
		subLayout.setOrientation ( LinearLayout.HORIZONTAL);
		subLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		locLayout = new LinearLayout(context);
		locLayout.setGravity(Gravity.TOP | Gravity.RIGHT );
		locLayout.setOrientation ( LinearLayout.HORIZONTAL);
		locLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));

		horLayout1 = new LinearLayout(context);
		horLayout1.setPadding(0, pad5, 0, 0); 
		horLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		horLayout1.setOrientation ( LinearLayout.HORIZONTAL );

		horLayout2 = new LinearLayout(context);
		horLayout2.setPadding(0, 0, 0, pad5); 
		horLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		horLayout2.setOrientation ( LinearLayout.HORIZONTAL );

		// The banner shows subBanner text. It is GONE when the text is empty, so rows without a
		// sub-session start with the category image.
		EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
		rotatedTextView.setTag("subsession");
		//change textsize for higher density if necessary
		if(NorbeRaActivity.bHighDensity){
			rotatedTextView.setTextSize(12);
		}
		rotatedTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rotatedTextView.setTextColor(Color.WHITE);
		rotatedTextView.setBackgroundColor(Color.parseColor("#1D2321"));
		
		
		
		rotatedTextView.setText(subBanner);
		
		if(!subBanner.equals("")){
			rotatedTextView.setVisibility(View.VISIBLE);
		}else{
			rotatedTextView.setVisibility(View.GONE);
		}
		this.linLayout.addView(rotatedTextView);
		

		// Same size values as SetImagePath, so an image swapped in later keeps the row's geometry.
		ImageView iv = new ImageView(context);
		int h = EPUtility.PixelHeight(70);
		int w = EPUtility.PixelWidth(23);
		iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));  
		iv.setTag("category");
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);						
		Resources res = context.getResources();
		// A file path wins over the asset name. Only the asset branch also caps the size at w by
		// h.
		if (imgPath != null && !imgPath.equals("")) {
			BitmapDrawable drawable = new BitmapDrawable(imgPath);
			iv.setMinimumHeight(h);
			iv.setMinimumWidth(w);
			iv.setImageDrawable(drawable);
		} else {
			BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitmapFromAssets(context, img));
			iv.setMinimumHeight(h);
			iv.setMaxHeight(h);
			iv.setMinimumWidth(w);
			iv.setMaxWidth(w);
			iv.setImageDrawable(drawable);
		}
		this.linLayout.addView(iv);

		TextView textViewTitle = new TextView(context);
		textViewTitle.setTag("title");
		textViewTitle.setBackgroundColor(0);
		// The trimmed title wraps to at most two lines and is ellipsized at the end after that.
		textViewTitle.setText(title.trim());
		textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);
		textViewTitle.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
		textViewTitle.setMaxLines(2);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f); 
		textViewTitle.setPadding(3, 3, pad10, 3); 

		TextView textViewDate = new TextView(context);
		textViewDate.setTag("date");
		String text_line2 = timeStart+"-"+timeEnd+"  "+date;
		textViewDate.setText(text_line2);
		// Colors are ARGB ints with full alpha, so the text is opaque.
		textViewDate.setTextColor(0xff0505aa);
		textViewDate.setPadding(0, 0, pad5, 0); 
		textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f); 

		TextView textViewLocation = new TextView(context);
		textViewLocation.setTag("location");
		textViewLocation.setText(location);
		textViewLocation.setTextColor(0xff888888);
		// The location fills its wrapper and is right-aligned, so it sits against the row's right
		// edge on one ellipsized line.
		textViewLocation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textViewLocation.setGravity(Gravity.RIGHT);
		textViewLocation.setPadding(0, 0, pad10, 0); 
		textViewLocation.setLines(1);
		textViewLocation.setEllipsize(TextUtils.TruncateAt.END);
		textViewLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f); 

		verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		titleLayout.addView(textViewTitle);
		
		// Icons appear left to right as schedule, like, note. Each flag only sets the starting
		// visibility.
		AddMiniIcon (context, iconLayout, "mini_schedule", "schedule", this.schedule);
		AddMiniIcon (context, iconLayout, "mini_star", "like", this.like);
		AddMiniIcon (context, iconLayout, "mini_note", "note", this.note);
		
		subLayout.addView(textViewDate);
		locLayout.addView(textViewLocation);
		// Title on left and then mini-icons on right
		horLayout1.addView(titleLayout);
		horLayout1.addView(iconLayout);
		horLayout2.addView(subLayout);
		horLayout2.addView(locLayout);
		verLayout.addView(horLayout1);
		verLayout.addView(horLayout2);
		linLayout.addView(verLayout);

		return linLayout;
	}
}
