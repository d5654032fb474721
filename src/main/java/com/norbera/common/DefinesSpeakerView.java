/*
 * Builds and refills a speaker list row with a square-ish icon on the left. On the right are the
 * name, mini icons for message/like/note, the title and the organization. The constructor picks a
 * default speaker image by the app background color. SetParameters stores trimmed text and flags.
 * BuildView creates the views and keeps them in fields, ReuseView refills those same views, and
 * BuildViewFromTags fills any view whose children carry the numeric ids. The icon goes through
 * DefinesImageView.BuildImageView with this object as DownloadLibraryHandler. The download
 * callbacks compare the finished URL with the url field recorded by BuildIconImageView and forward
 * matches to the handler. ReuseView needs BuildView to have run first and Destroy not to have run
 * since.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesSpeakerView extends DefinesImageView implements DownloadLibraryHandler {
	/**
	 * These ids are set with setId, so BuildViewFromTags can find the children with findViewById.
	 * BG_IMG_VIEW exists only when GetCellBackground is non-empty.
	 */
	private static final int BG_IMG_VIEW = 100;
	final static int ICON_IMG_VIEW = 101;
	private static final int NAME_TEXT_VIEW = 102;
	private static final int TITLE_TEXT_VIEW = 103;
	private static final int ORG_TEXT_VIEW = 104;
	
	String first = "";
	String last = "";
	
	String name  = "";
	String title = "";
	String subTitle = "";
	private boolean message = false;
	private boolean note = false;
	private boolean like = false;
	
	ImageView bgIv = null;
	ImageView iconIv = null;
	LinearLayout horLayout = null;
	String iconImg = "";
	TextView nameTv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	DownloadLibrary imageLibrary = null;
	
	/**
	 * The image source from the last BuildIconImageView call. Download callbacks act for this row
	 * only when their URL equals it.
	 */
	String url = "";
	/**
	 * This stays 0 until BuildIconImageView resolves defaultSpeakerImgStr to a drawable id.
	 */
	int defaultSpeakerImgRes = 0;
	String defaultSpeakerImgStr = "";
	
	DefinesSpeakerViewHandler handler = null;
	
	Bitmap defaultSpeakerImg ;

	/**
	 * The constructor chooses "default_speaker" only when the background color parses to exactly
	 * white, and "default_speaker_w" otherwise.
	 */
	public  DefinesSpeakerView(Context context, DefinesSpeakerViewHandler handler)
	{
	
		super(context, null);
		this.handler = handler;
		
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultSpeakerImgStr = "default_speaker_w";
		if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == android.graphics.Color.WHITE) {
			defaultSpeakerImgStr = "default_speaker";
		}
		defaultSpeakerImg = ApplicationData.GetBitmap(defaultSpeakerImgStr, context);
	}
	
	/**
	 * The name is first and last joined by one space, then trimmed. First "" and last "Smith"
	 * gives "Smith". The flags take effect only when BuildView creates the mini icons.
	 */
	public void SetParameters( String first, String last, String title, String org, boolean note, boolean like, boolean msg)
	{
		this.first = first;
		this.last = last;
		SetName(this.first + " " + this.last);
		SetTitle(title);
		SetSubTitle(org);
		this.message = msg;
		this.note = note;
		this.like = like;
	}

	/**
	 * An empty string means BuildView creates no background image view.
	 */
	protected String GetCellBackground()
	{
		return "";
	}
	
	public void SetName(String value)
	{
		this.name = value.trim();
	}
	 
	public void SetTitle(String value)
	{
		this.title = value.trim();
	}

	public void SetSubTitle(String value)
	{
		this.subTitle = value.trim();
	}
	
	/**
	 * Only BuildViewFromTags and ReuseView load this image. BuildView leaves the icon view empty.
	 */
	protected void SetIconImage(String img)
	{
		iconImg = img;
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

	/**
	 * Hidden icons here are GONE, so the visible ones close up. Size is 20 raw pixels, or 30 when
	 * the high-density flag is set.
	 */
	public ImageView AddMiniIcon (Context context, LinearLayout layout, String imageName,  String name, boolean visible) {

		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(0xff00ffff);
		iv.setTag(name);
		if (visible == true) { 
			iv.setVisibility(View.VISIBLE); 
		} else { 
			iv.setVisibility(View.GONE);  
		}

		int width = 20;
		if (NorbeRaActivity.bHighDensity) {
			width = 30;
		}
		iv.setLayoutParams(new ViewGroup.LayoutParams(width, width));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(0);
		iv.setPadding(2,3,3,0);

		iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));
		layout.addView(iv);

		return iv;
	}
	
	/**
	 * Records img as url before loading, so a later download callback can be matched to this row.
	 * A failed build is only logged, and the same view is returned.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iv, String img)
	{
		
		url = img;  //This URL is used when we are retrieving image
		iv.setBackgroundColor(0);
		defaultSpeakerImgRes = ApplicationData.GetDrawableResource(defaultSpeakerImgStr, context);
		if (DefinesImageView.BuildImageView(context, img, iv, storeImages, defaultSpeakerImgRes, null, this, false) == false) {
			Log.e("DefinesSpeakerView", "BuildIconImageView:BuildImageView Failed " + img);
		}
		return iv;
	}
	
	protected ImageView CreateIconImage(Context context, String img)
	{
		ImageView iv = new ImageView(context);
		BuildIconImageView(context, iv, img);
		return iv;
	}
	
	/**
	 * Each lookup is null-checked, so a view missing some ids is still partly filled. Icon errors,
	 * including OutOfMemoryError, are caught and logged, so the texts are still set after them.
	 */
	public View BuildViewFromTags(Context context, View v)
	{
		ImageView bgView;
		ImageView iconView;
		TextView nameView;
		TextView titleView;
		TextView subtitleView;
		
		bgView = (ImageView)v.findViewById(BG_IMG_VIEW);
		if (bgView != null) {
			int resID = ApplicationData.GetDrawableResource(GetCellBackground(),context);
			bgView.setImageResource(resID);
		}
		iconView = (ImageView)v.findViewById(ICON_IMG_VIEW);
		if (iconView != null)
		{
			try {
				// Shows the default image first, so the icon is not blank while a download is
				// pending.
				iconView.setImageResource(defaultSpeakerImgRes);

				BuildIconImageView(context, iconView, iconImg);
			}
			catch(OutOfMemoryError e) {
				Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch(Exception e) {
				Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}
				
		}
		nameView = (TextView)v.findViewById(NAME_TEXT_VIEW);
		if (nameView != null) 
		{
			nameView.setText(this.name );		
		}
		titleView = (TextView)v.findViewById(TITLE_TEXT_VIEW);
		if (titleView != null) 
		{
			titleView.setText(this.title );		
		}
		subtitleView = (TextView)v.findViewById(ORG_TEXT_VIEW);
		if (subtitleView != null)
		{
			subtitleView.setText(this.subTitle);
		}
		
		return v;
	}
	
	@Override
	public View BuildView(Context context) 
	{
		// The icon is w by h inside a container tw wide, with tw at least h scaled. The row's
		// minimum height is 110 scaled units.
		int w = EPUtility.PixelWidth(80);
		int tw = EPUtility.PixelHeight(90);
		int h = EPUtility.PixelHeight(100);

		RelativeLayout relLayout = new RelativeLayout(context);

		relLayout.setMinimumWidth(tw);
		relLayout.setMinimumHeight(EPUtility.PixelHeight(110));
		relLayout.setGravity(Gravity.CENTER_VERTICAL);
		relLayout.setBackgroundColor(0);

		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The background is added after iconLayout, so it is drawn above the icon inside the
		// RelativeLayout.
		if (GetCellBackground().equals("") == false)
		{
			bgIv = new ImageView(context);
			bgIv.setId(BG_IMG_VIEW);
		}
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(tw, h));
		iconLayout.setPadding(10, 0, 0, 0);
		iconLayout.setBackgroundColor(0);
		iconLayout.setGravity(Gravity.CENTER);

		iconIv = new ImageView(context);
		iconIv.setMinimumWidth(w);
		iconIv.setMinimumHeight(h);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconIv.setPadding(0, 2, 0, 2);  
		iconLayout.addView(iconIv);
		relLayout.addView(iconLayout);
		if (GetCellBackground().equals("") == false)
		{
			relLayout.addView(bgIv);
		}
		
		horLayout = new LinearLayout(context);
		horLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Tagging the root with this object lets code holding only the view get back to its
		// DefinesSpeakerView.
		horLayout.setTag(this);
		horLayout.setOrientation ( LinearLayout.HORIZONTAL );

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		verLayout.setOrientation ( LinearLayout.VERTICAL );

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		titleLayout.setOrientation ( LinearLayout.HORIZONTAL );
		
		nameTv = new TextView(context);
		nameTv.setPadding(10, 5, 10, 3);
		nameTv.setTextSize(18.0f);
		nameTv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		nameTv.setText(this.name);
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setBackgroundColor(0);
		nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
		titleLayout.addView(nameTv);
		
		titleTv = new TextView(context);
		titleTv.setPadding(10, 0, 10, 0);
		titleTv.setTextSize(14.0f);
		titleTv.setTextColor(Color.GRAY);
		titleTv.setText(this.title);
		titleTv.setId(TITLE_TEXT_VIEW);
		titleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
		
		subtitleTv = new TextView(context);
		subtitleTv.setPadding(10, 0, 10, 3);
		subtitleTv.setTextSize(14.0f);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setText(this.subTitle);
		subtitleTv.setId(ORG_TEXT_VIEW);
		subtitleTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Inner layout
		LinearLayout horLayout1 = new LinearLayout(context);
		horLayout1.setGravity(Gravity.LEFT);
		horLayout1.setLayoutParams(new LinearLayout.LayoutParams

		(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		horLayout1.setOrientation ( LinearLayout.HORIZONTAL );
		
		// Right justified layout for mini-icons
		LinearLayout miniLayout = new LinearLayout(context);
		miniLayout.setGravity(Gravity.RIGHT);
		// Fixed 120-pixel icon area. The name area's weight 1.0 lets it take the rest of the
		// width.
		miniLayout.setLayoutParams(new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		miniLayout.setOrientation ( LinearLayout.HORIZONTAL );

		// Both message icons follow the same message flag, so they show or hide together.
		AddMiniIcon (context, miniLayout, "mini_messagenew", "newmsg", this.message);
		AddMiniIcon (context, miniLayout, "mini_message", "msg", this.message);
		AddMiniIcon (context, miniLayout, "mini_star", "like", this.like);
		AddMiniIcon (context, miniLayout, "mini_note", "note", this.note);
		
		horLayout1.addView(titleLayout);
		horLayout1.addView(miniLayout);
		
		verLayout.addView(horLayout1);
		verLayout.addView(titleTv);
		verLayout.addView(subtitleTv);
		
		horLayout.addView(relLayout);
		horLayout.addView(verLayout);
		return horLayout;
	}

	/**
	 * This rebinds text and icon on views already made by BuildView and returns the same root.
	 */
	public View ReuseView(Context context)
	{
		BuildIconImageView(context, iconIv, iconImg);

		nameTv.setText(this.name);
		titleTv.setText(this.title);
		subtitleTv.setText(this.subTitle);
		
		return horLayout;
	}

	@Override
	public void DownloadLibraryUpdate(String updateUrl) {
		// The shared helper gets both this row's url and the finished URL. The handler is told
		// only when they match, so updates for other rows sharing the library are ignored here.
		DefinesImageView.DownloadLibraryUpdate(url, updateUrl, iconIv, imageLibrary, this);
		if ((url.equals(updateUrl) == true) && (handler != null)) {
			handler.OnDefinesSpeakerViewUpdate(updateUrl);
		}
	}
	
	/**
	 * Download progress is ignored. Only completion and failure matter to this row.
	 */
	@Override
    public void DownloadLibraryUpdatePercent(String url, int val)
    {
    }

	@Override
	public void DownloadLibraryUpdateFailed(String updateUrl, boolean bNoSpace) {
		// On failure the helper can fall back to defaultSpeakerImgRes. As with success, the
		// handler hears only about this row's own URL.
		DefinesImageView.DownloadLibraryUpdateFailed(url, updateUrl, iconIv, defaultSpeakerImgRes, imageLibrary, this);
		if ((url.equals(updateUrl) == true) && (handler != null)) {
			handler.OnDefinesSpeakerViewUpdateFailed(updateUrl);
		}
	}
	
	/**
	 * Drops references to views, the library and the default bitmap. After this, ReuseView and the
	 * download callbacks have no iconIv to work on.
	 */
	public void Destroy() {
		bgIv = null;
		iconIv = null;
		horLayout = null;
		nameTv = null;
		titleTv = null;
		subtitleTv = null;
		imageLibrary = null;
		defaultSpeakerImg = null;
	}
}
