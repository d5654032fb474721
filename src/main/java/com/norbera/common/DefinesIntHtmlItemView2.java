/*
 * Builds a simpler list cell: an icon, one bold title line, an optional accessory arrow and a lock
 * overlay. Unlike a two-step build-then-fill design, BuildView reads every stored field at build
 * time and puts the title, icon, alpha and lock visibility straight into the new views.
 * BuildViewFromTags returns null, so an existing view cannot be refilled, and all setters must run
 * before BuildView. When an icon download finishes or fails, the callbacks refresh iconIv and pass
 * the event to the optional handler only for the matching URL.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesIntHtmlItemView2 extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback
{
	private boolean	 putBackgroundBack = false;
	private boolean  bDownloaded = false;
	private boolean  bAuth = false;
	private String	 title = "";
	private boolean	 bShowAccessory = false;
	private String   defaultIconImg = "icon_paper";
	private String  	    bgImg = "";
	private ImageView 		bgIv = null;
	private ImageView		iconIv = null;
	private TextView   		titleTv = null;
	private DownloadLibrary imageLibrary = null;
	private String  url = "";
	private String  iconImg = "";
	private DownloadLibraryHandler handler = null;
	
	public DefinesIntHtmlItemView2(Context context)
	{
		super(context);
	}

	public static void SetMiniIcon(View v, boolean val, final String name)
	{
		ImageView iv = (ImageView)v.findViewWithTag(name);
		if (iv != null)
		{
			if (val)
				iv.setVisibility(View.VISIBLE);
			else
				iv.setVisibility(View.INVISIBLE);
		}
	}

	public void	ShowAccessory(boolean val) { bShowAccessory = val; }
	
	protected String GetCellBackground() { return (bgImg); }
	
	public void  SetBgImg(final String bgImgName) { bgImg = bgImgName; }
	
	/**
	 * The text must not be null, because trim is called on it without a check.
	 */
	public void SetTitle(final String text)
	{
		title = text.trim();
	}

	public void	 SetBackgroundBack() { putBackgroundBack = true; }
	public void	 SetBackgroundFront() { putBackgroundBack = false; }

	protected void SetDefaultIconImage(final Context context, final String img)
	{
		defaultIconImg = img;
	}
	
	protected void SetDownloaded(boolean downloaded)
	{
		bDownloaded = downloaded;
	}

	protected void SetAuth(boolean auth)
	{
		bAuth = auth;
	}

	protected void SetIconImage(final String img)
	{
		if (img != null)
			iconImg = img;
		else
			iconImg = "";
	}

	/**
	 * Creates a new ImageView for each call, center-cropped, with padding only on the right. It
	 * stores the image library and url for the download callbacks and falls back to the
	 * "default_slide_loading" placeholder when defaultIconImg is null or empty. A failure in
	 * BuildImageView is only logged.
	 */
	private ImageView CreateIconImage(Context context, final String img, int alpha)
	{
		final int p5 = EPUtility.PixelSize5();
		
		ImageView iconIv = new ImageView(context);
		{
			iconIv.setMinimumWidth(iconWidth());
			iconIv.setMinimumHeight(iconHeight());
			iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
			iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iconIv.setBackgroundColor(0x00000000);
			iconIv.setPadding(0, 0, p5, 0);
			iconIv.setAdjustViewBounds(true);
			
			imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
			url = img;
			int defaultImgRes = -1;
			if ((defaultIconImg == null) || (defaultIconImg.equals("")))
				defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
			else
				defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
			
			if (!DefinesImageView.BuildImageView(context, img, iconIv, true, defaultImgRes, null, this, false))
			{
				Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
			}
		}
		iconIv.setAlpha(alpha);
		return (iconIv);
	}

	private int iconHeight() { return EPUtility.PixelHeight(80); }
	private int iconWidth() { return EPUtility.PixelWidth(80); }
	
	@Override
	public View BuildView(Context context) 
	{
		// 82 units, scaled by PixelHeight, is the height used for both the icon column and the
		// text column.
		int cellHeight = 82;
		int cellPixelHeight = EPUtility.PixelHeight(cellHeight); 
		int pw10 = EPUtility.PixelWidth(10);
		int pw20 = EPUtility.PixelWidth(20);
    	int ph20 = EPUtility.PixelHeight(20);
    	final int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);

    	RelativeLayout relLayout = new RelativeLayout(context);
    	relLayout.setBackgroundColor(0x00000000);
    	relLayout.setMinimumWidth(50);
    	
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton@2x", "access", pw10, EPUtility.PixelHeight(31), true, pw20, ph20, 255, bShowAccessory);

    	int alpha = 255;
    	// Alpha is 100 out of 255 when the item is not downloaded; it applies to both the icon and
    	// the lock.
    	if (bDownloaded == false) alpha = 100; 
    	// Stored in a field so the download callbacks refresh this same ImageView.
    	iconIv = CreateIconImage(context, iconImg, alpha);
    	
    	LinearLayout iconLayout = new LinearLayout(context);
    	iconLayout.setBackgroundColor(0x00000000);
    	iconLayout.setLayoutParams(new ViewGroup.LayoutParams(iconWidth(), cellPixelHeight));
    	iconLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    	iconLayout.addView(iconIv);

    	if (putBackgroundBack)
    	{
    		if (!GetCellBackground().equals(""))
       		{
    	    	bgIv = new ImageView(context);
    	    	bgIv.setImageBitmap(ApplicationData.GetBitmap(GetCellBackground(), context));
    	    	relLayout.addView(bgIv);
       		}
    		relLayout.addView(iconLayout);
    	}
    	else
    	{
        	relLayout.addView(iconLayout);
    		if (!GetCellBackground().equals(""))
       		{
    	    	bgIv = new ImageView(context);
    	    	bgIv.setImageBitmap(ApplicationData.GetBitmap(GetCellBackground(), context));
    	    	relLayout.addView(bgIv);
       		}
    	}
    	
    	int lockSize = 20;
    	int pwLock = EPUtility.PixelWidth(lockSize);
		int phLock = EPUtility.PixelHeight(lockSize);
		// Places the lock near the right edge of the icon column. With unscaled units the offset
		// would be 80 − 34 = 46 across and 44 down.
		int pwOffset = iconWidth() - EPUtility.PixelWidth(34);
		int phOffset = EPUtility.PixelHeight(44);
		// The lock's visibility and alpha are fixed at build time from bAuth and the download
		// state.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_lock", "like", pwOffset, phOffset, false, pwLock, phLock, alpha, bAuth );
    	
    	LinearLayout verLayout = new LinearLayout(context);
    	// The left padding equals the icon width, so the title starts after the icon. The right
    	// padding of 62 is in raw pixels.
    	verLayout.setPadding(iconWidth(), 0, 62, 0);
    	verLayout.setBackgroundColor(0x00000000);
    	verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
    	verLayout.setOrientation(LinearLayout.VERTICAL);
    	verLayout.setGravity(Gravity.CENTER_VERTICAL);
    	
    	titleTv = new TextView(context); 
    	titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(5, 5, 5, 5);
		titleTv.setLines(1);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f); 
		titleTv.setTypeface(null, Typeface.BOLD);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setText(title);
    	verLayout.addView(titleTv);

    	LinearLayout horLayout = new LinearLayout(context);
    	horLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));
    	
    	relLayout.addView(verLayout);
    	relLayout.addView(horLayout);
    	
    	LinearLayout wrapper = new LinearLayout(context);
    	wrapper.setGravity(Gravity.LEFT);
    	wrapper.addView(relLayout);
    	
    	return wrapper;
	}
	
	/**
	 * Always returns null. This class fills its views only in BuildView.
	 */
	public View BuildViewFromTags(Context context, View v) 
	{
		return (null);
	}
	
	@Override
	public void DownloadLibraryUpdate(final String downloadedUrl) 
	{
		// The handler is notified only when the finished URL equals the one given to
		// CreateIconImage and a handler has been set.
		DefinesImageView.DownloadLibraryUpdate(url, downloadedUrl, iconIv, imageLibrary, this);
		if ((url.equals(downloadedUrl)) && (handler != null))
			handler.DownloadLibraryUpdate(downloadedUrl);
	}

	@Override
	public void DownloadLibraryUpdateFailed(final String downloadedUrl, boolean bNoSpace) 
	{
		DefinesImageView.DownloadLibraryUpdateFailed(url, downloadedUrl, iconIv, 0, imageLibrary, this);
		if ((url.equals(downloadedUrl)) && (handler != null))
			handler.DownloadLibraryUpdateFailed(downloadedUrl, bNoSpace);
	}

	/**
	 * Progress updates and authentication errors are ignored.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(final String url, final int val) 
	{
	}

	@Override
	public void DownloadLibraryAuthenticationError(final String url) 
	{
	}
}
