/*
 * Builds and refills one event row: a rotated side banner, an icon loaded through the download
 * library, an optional cell background, a bold title over a gray subtitle, and an optional
 * disclosure arrow. BuildView creates the views and keeps references to them. ReuseView or
 * BuildViewFromTags later write the current field values into an existing row, so the setters must
 * run before either. The icon request registers this object as the download handler, so completion
 * and failure callbacks pass iconIv to DefinesImageView helpers and, when the URL matches the
 * latest request, notify the DefinesEventViewHandler.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesEventView extends DefinesImageView implements DownloadLibraryHandler {
	/**
	 * Fixed view ids are assigned in BuildView so that BuildViewFromTags can find each child again
	 * with findViewById.
	 */
	private static final int BG_IMG_VIEW = 100;
	private static final int ICON_IMG_VIEW = 101;
	private static final int ORG_TEXT_VIEW = 104;
	private static final int TITLE_TEXT_VIEW = 103;
	private static final int SIDE_BANNER_VIEW = 105;
	
	boolean showAccessory = true;
	String title = "";
	String subTitle = "";
	String sideBannerColor = "";
	String sideBannerStr = "";
	String sideBannerTxtColor = "";

	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;
	String iconImg = "";

	TextView titleTv = null;
	TextView subtitleTv = null;
	
	DownloadLibrary imageLibrary = null;
	String url = "";
	int defaultEventImgRes = 0;
	String defaultEventImgStr = "";
	
	DefinesEventViewHandler handler = null;
	
	/**
	 * Selects the larger sizes: a 130-pixel icon box and a 120-pixel icon instead of 80 and 70.
	 */
	boolean bHighDensity = false;

	Bitmap defaultEventImg;
	
	public DefinesEventView(Context context, DefinesEventViewHandler handler) {
		super(context, null);
		bHighDensity = false;
		this.handler=handler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

		// The loading placeholder depends on the app background: the plain name on white, the _w
		// variant on any other color. Color.parseColor throws IllegalArgumentException if
		// EP_BACKGROUND_COLOR is not a valid color string.
		defaultEventImgStr = "default_slide_loading_w";
		if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR)==Color.WHITE){
			defaultEventImgStr = "default_slide_loading";
		}
		defaultEventImg = ApplicationData.GetBitmap(defaultEventImgStr, context);
	}

	public DefinesEventView(Context context, DefinesEventViewHandler handler, boolean bHighDensity) {
		super(context, null);
		this.bHighDensity = bHighDensity;
		this.handler=handler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);

		defaultEventImgStr = "default_slide_loading_w";
		if(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR)==Color.WHITE){
			defaultEventImgStr = "default_slide_loading";
		}
		defaultEventImg = ApplicationData.GetBitmap(defaultEventImgStr, context);
	}
	
	/**
	 * The setters trim every string argument, so none of them may be null.
	 */
	public void SetParameters(String title, String subTitle, String sideBannerStr, String sideBannerColor, String sideBannerTxtColor, boolean showAccessory) {
		this.showAccessory = showAccessory;
		SetTitle(title);
		SetSubTitle(subTitle);
		SetSideBanner(sideBannerColor, sideBannerStr, sideBannerTxtColor);
	}
	
	/**
	 * Empty by default, which leaves out the background view; subclasses return a drawable name to
	 * add one.
	 */
	protected String GetCellBackground() {
		return "";
	}
	
	public void SetTitle(String title) {
		this.title = title.trim();
	}
	
	public void SetSubTitle(String subTitle) {
		this.subTitle = subTitle.trim();
	}
	
	public void SetSideBanner(String sideBannerColor, String sideBannerStr, String sideBannerTxtColor) {
		this.sideBannerStr = sideBannerStr.trim();
		this.sideBannerColor = sideBannerColor.trim();
		this.sideBannerTxtColor = sideBannerTxtColor.trim();
	}
	
	protected void SetIconImage(String img) {
		this.iconImg = img;
	}
	
	protected ImageView BuildIconImageView(Context context, ImageView imageView, String img){
		// Remembers the requested image so the download callbacks can match their URL against it;
		// a later call replaces it, so only the newest request reaches the handler.
		url = img;
		imageView.setBackgroundColor(Color.TRANSPARENT);
		defaultEventImgRes = ApplicationData.GetDrawableResource(defaultEventImgStr, context);
		// This object is passed as the download handler, so results arrive in
		// DownloadLibraryUpdate and DownloadLibraryUpdateFailed; a false result is only logged,
		// and imageView is returned anyway.
		if(!DefinesImageView.BuildImageView(context, img, imageView, storeImages, defaultEventImgRes, null, this, true)){
			Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed " + img);					
		}
		return imageView;

	}
	
	/**
	 * A standalone icon view, 10 pixels smaller than the icon box BuildView uses: 120 or 70 pixels
	 * square.
	 */
	protected ImageView CreateIconImage(Context context, String img) {
		ImageView iv = new ImageView(context);
		if(bHighDensity){
			iv.setLayoutParams(new LayoutParams(120,120));
		}
		else{
			iv.setLayoutParams(new LayoutParams(70,70));
		}
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		BuildIconImageView(context, iv, img);
		
		return iv;
	}
	
	/**
	 * Refills a row built earlier by finding each child by its id; any child that is missing is
	 * skipped.
	 */
	public View BuildViewFromTags(Context context, View v) {
		//Get Cell Background
		ImageView bgView = (ImageView) v.findViewById(BG_IMG_VIEW);
		if (bgView != null) { 
			int resID = ApplicationData.GetDrawableResource(GetCellBackground(), context);		
			bgView.setImageResource(resID);
		}
		
		//Side Banner
		EPRotatedTextView sideBannerView = (EPRotatedTextView) v.findViewById(SIDE_BANNER_VIEW);
		// Unlike BuildView, this shows the banner whenever its text is non-empty and falls back to
		// a white background with black text when no colors are set. Example: text "NEW" with
		// empty colors gives a visible white strip with black lettering.
		if(sideBannerView!=null){
			if(!sideBannerStr.equals("")){
				sideBannerView.setVisibility(View.VISIBLE);
			}
			else{
				sideBannerView.setVisibility(View.INVISIBLE);				
			}
			if(!sideBannerColor.equals("")){
				sideBannerView.setBackgroundColor(Color.parseColor(sideBannerColor));
			}
			else{
				sideBannerView.setBackgroundColor(Color.WHITE);
			}
			if(!sideBannerTxtColor.equals("")){
				sideBannerView.setTextColor(Color.parseColor(sideBannerTxtColor));
			}
			else{
				sideBannerView.setTextColor(Color.BLACK);
			}
			
			sideBannerView.setText(sideBannerStr);
			sideBannerView.setId(SIDE_BANNER_VIEW);			
		}
		
		//Get Image
		ImageView iconView = (ImageView) v.findViewById(ICON_IMG_VIEW);
		if(iconView != null) { 

			try {
				
				// The id is resolved here when no icon has been built yet, so the placeholder
				// shows at once while the real image loads.
				if(defaultEventImgRes == 0)
					defaultEventImgRes = ApplicationData.GetDrawableResource(defaultEventImgStr, context);
				
				iconView.setImageResource(defaultEventImgRes);
				BuildIconImageView(context, iconView, iconImg);
			} catch (OutOfMemoryError e) {
				Log.e("DeifnesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			} catch(Exception e) {
				Log.e("DeifnesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
			
		}
		
		//Get Title 
		TextView titleView = (TextView) v.findViewById(TITLE_TEXT_VIEW);
		if(titleView != null) { 
			titleView.setText(title);
		}
		
		//Get Subtitle
		TextView subtitleView = (TextView) v.findViewById(ORG_TEXT_VIEW);
		if(subtitleView != null) { 
			subtitleView.setText(subTitle);
		}
	
		return v;
	}

	@Override
	public View BuildView(Context context) {
		// The context must be an Activity; the screen width is used to place the disclosure arrow.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setBackgroundColor(Color.TRANSPARENT);
		topLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		//Add Background
		if(!GetCellBackground().equals("")){
			// Created without an image here; only BuildViewFromTags sets its drawable from
			// GetCellBackground.
			bgIv = new ImageView(context);
			bgIv.setId(BG_IMG_VIEW);
		}

		//Add Side Banner
		EPRotatedTextView rotatedTextView = new EPRotatedTextView(context);
		rotatedTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		rotatedTextView.setVisibility(View.INVISIBLE);
		rotatedTextView.setId(SIDE_BANNER_VIEW);
		rotatedTextView.setTextColor(Color.WHITE);
		// The banner becomes visible here only when both text and color are set; otherwise it
		// stays INVISIBLE, which still keeps its place in the row.
		if(!sideBannerStr.equals("") && !sideBannerColor.equals("")){
			rotatedTextView.setBackgroundColor(Color.parseColor(sideBannerColor));
			rotatedTextView.setText(sideBannerStr);
			rotatedTextView.setVisibility(View.VISIBLE);
		}
		topLayout.addView(rotatedTextView);
		
		//Add Icon Image 
		RelativeLayout iconLayout = new RelativeLayout(context);
		if(bHighDensity){
			iconLayout.setLayoutParams(new ViewGroup.LayoutParams(130, 130));
		}
		else{
			iconLayout.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
		}
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setGravity(Gravity.CENTER);
		
		iconIv = new ImageView(context);
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(bHighDensity){
			iconIv.setPadding(15, 15, 15, 15);
		}
		else{
			iconIv.setPadding(0, 5, 0, 5);
		}
		iconLayout.addView(iconIv);
		topLayout.addView(iconLayout);
		
		if(!GetCellBackground().equals("")){
			topLayout.addView(bgIv);
		}
		
		horLayout = new LinearLayout(context);
		horLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		horLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The row layout carries this object as its tag, so code holding the view can reach the
		// DefinesEventView behind it.
		horLayout.setTag(this);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setKeepScreenOn(true);
		
		int colors[] = {Color.TRANSPARENT,Color.TRANSPARENT};
		colors[0] = Color.WHITE;
		colors[1] = Color.LTGRAY;
		GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
		grd.setAlpha(204);//80% of full alpha
		grd.setShape(GradientDrawable.RECTANGLE);
		horLayout.setBackgroundDrawable(grd);
		
		LinearLayout verLayout = new LinearLayout(context);
		// Weight 1 gives the text column all the width left after the banner and the icon.
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setPadding(5,5,10,0);
		titleTv.setTextSize(17);
		titleTv.setTypeface(null,Typeface.BOLD);
		titleTv.setTextColor(Color.BLACK);
		titleTv.setText(title);
		titleTv.setId(TITLE_TEXT_VIEW);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		subtitleTv = new TextView(context);
		subtitleTv.setPadding(10,10,10, 0);
		subtitleTv.setTextSize(14);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(subTitle);
		subtitleTv.setId(ORG_TEXT_VIEW);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		verLayout.addView(titleTv);
		verLayout.addView(subtitleTv);
		
		horLayout.addView(topLayout);
		horLayout.addView(verLayout);
		
		if(showAccessory) {
			ImageView iv_access = new ImageView(context);
			iv_access.setBackgroundColor(Color.TRANSPARENT);
			// A left padding of screen width minus 20 pushes the arrow to the right edge; the
			// arrow is added before horLayout, so the row is drawn over it.
			iv_access.setPadding(screenWidth-20,29,0,0);
			iv_access.setImageBitmap(ApplicationData.GetBitmap("disclosurebutton", context));
			relLayout.addView(iv_access);
		}

		relLayout.addView(horLayout);
		return relLayout;
	}
	
	/**
	 * Needs an earlier BuildView on this object, since it writes into the views kept from that
	 * call; it returns the inner row, not the RelativeLayout that BuildView returned.
	 */
	public View ReuseView(Context context) {
		BuildIconImageView(context, iconIv, iconImg);

		titleTv.setText(title);
		subtitleTv.setText(subTitle);
		
		return horLayout;
	}
	
	@Override
	public void DownloadLibraryUpdate(String updatedUrl) {
		DefinesImageView.DownloadLibraryUpdate(url, updatedUrl, iconIv, imageLibrary, this);
 			
		// Only the URL from the latest BuildIconImageView call is reported to the handler; updates
		// for other URLs stop here.
		if(url.equals(updatedUrl) && handler != null) {
			handler.OnDefinesEventViewUpdate(updatedUrl);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String updatedUrl, boolean bNoSpace) {
		DefinesImageView.DownloadLibraryUpdateFailed(url, updatedUrl, iconIv, defaultEventImgRes, imageLibrary, this);
		if(url.equals(updatedUrl) && handler != null) {
			handler.OnDefinesEventViewUpdateFailed(updatedUrl);
		}
	}

	/**
	 * Progress is ignored; only completion and failure change the row.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int val) {
	}
	
	/**
	 * Drops the references to views, library and bitmap, so ReuseView needs a fresh BuildView
	 * after this.
	 */
	public void Destroy() {
		bgIv = null;
		iconIv = null;
		horLayout = null;

		titleTv = null;
		subtitleTv = null;
		
		imageLibrary = null;
		defaultEventImg = null;
	}
}
