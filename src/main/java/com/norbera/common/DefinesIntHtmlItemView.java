/*
 * Builds a list-cell view with an icon image, a two-line title, a one-line gray subtitle and small
 * overlay bitmaps for an accessory arrow, a note, a like star and a lock. The setters only store
 * state in fields. BuildView creates the empty view tree and gives its children fixed ids.
 * BuildViewFromTags then finds those ids in a view that BuildView returned and pushes the stored
 * state into it: the icon image and its alpha, the visibility of the mini icons, and the texts. So
 * BuildView has to run before BuildViewFromTags. When an icon download finishes or fails, the
 * download callbacks refresh the icon through DefinesImageView and, only for the URL this cell
 * asked for, pass the event on to the optional handler.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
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

public class DefinesIntHtmlItemView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback
{
	/**
	 * These ids are set on child views in BuildView, directly or as the last argument to
	 * AddAbsoluteBitmap, so that BuildViewFromTags can find the children again with findViewById.
	 */
	static final int ICON_NOTE = 100;
	static final int ICON_LIKE = 101;
	static final int ICON_LOCK = 102;
	static final int ICON_IMAGE_VIEW = 103;
	static final int TEXTVIEW_TITLE = 104;
	static final int TEXTVIEW_SUBTITLE = 105;
	
	/**
	 * When false, the icon and the lock are drawn at alpha 100 out of 255 instead of fully opaque.
	 */
	private boolean bDownloaded = false;
	/**
	 * Decides whether BuildViewFromTags shows the lock icon.
	 */
	private boolean bAuth = false;
	private String title = "";
	private String subtitle = "";	
	/**
	 * Right padding of the subtitle. SetSubRightPad stores the value already converted by
	 * EPUtility.PixelWidth, while this default of 5 is used exactly as written.
	 */
	private int subRightPad = 5;

	private boolean bShowAccessory = true;
	
	private ImageView	iconIv = null;
	private TextView	titleTv = null;
	private TextView	subtitleTv = null;
	private DownloadLibrary imageLibrary = null;
	private String		url = "";
	private String		defaultIconImg = "icon_paper";
	/**
	 * Image name or URL handed to BuildImageView. It holds an empty string, not null, when
	 * SetIconImage receives null.
	 */
	private String		iconImg = "";
	
	private DownloadLibraryHandler handler = null;
	
	private boolean bNote = false;
	private boolean bLike = false;
	
	private boolean	 putBackgroundBack = false;
	private String  	    bgImg = "";
	private ImageView 		bgIv = null;
	
	public DefinesIntHtmlItemView(Context context)
	{
		super(context);
	}
	
	/**
	 * Finds the icon by tag, not by id, and does nothing when no child has that tag. INVISIBLE
	 * hides the icon but keeps its layout space. The tags set in BuildView are "access", "note"
	 * and "like".
	 */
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
	
	public void		SetLike(boolean val)
	{
		bLike = val;
	}
	
	public void		SetNote(boolean val)
	{
		bNote= val;
	}
	
	public void		ShowAccessory(boolean val)
	{
		bShowAccessory = val;
	}
	
	/**
	 * A null text is ignored and the previous title stays. Otherwise the text is trimmed, so "
	 * Intro " is stored as "Intro". The view shows it only after BuildViewFromTags runs.
	 */
	public void SetTitle(final String text)
	{
		if (text == null) return;
		title = text.trim();
	}

	public void SetSubtitle(final String text)
	{
		if (text == null) return;
		subtitle = text.trim();
	}
	
	protected String GetCellBackground() { return (bgImg); }
	/**
	 * An empty name means BuildView adds no background view. The name must not be null, because
	 * BuildView calls equals on it.
	 */
	public void  SetBgImg(final String bgImgName) { bgImg = bgImgName; }
	/**
	 * Later children of a RelativeLayout draw on top of earlier ones. "Back" adds the background
	 * before the icon column, so it sits under the icon; "front" adds it after the icon, so it
	 * sits over it.
	 */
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

	protected void SetSubRightPad(final int rightPad)
	{
		subRightPad = EPUtility.PixelWidth(rightPad);
	}

	protected void SetIconImage(final String img)
	{
		if (img != null)
			iconImg = img;
		else
			iconImg = "";
	}
	
	/**
	 * Sizes and pads iv. It stores the image library and url for the download callbacks, then
	 * picks the placeholder resource, falling back to "default_slide_loading" when defaultIconImg
	 * is null or empty. A failure in BuildImageView is only logged, and iv is still returned with
	 * the alpha applied.
	 */
	private ImageView FillIconImage(Context context, ImageView iv, final String img, int alpha)
	{
		final int p5 = EPUtility.PixelSize5();
		iv.setMinimumWidth(iconWidth());
		iv.setMinimumHeight(iconHeight());
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setBackgroundColor(0x00000000);
		iv.setPadding(p5, p5, p5, p5);
		iv.setAdjustViewBounds(true);

		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		// DownloadLibraryUpdate compares later downloads against this url to decide whether to
		// forward them to the handler.
		url = img;
		int defaultImgRes = -1;
		if ((defaultIconImg == null) || (defaultIconImg.equals("")))
			defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
		else
			defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);
			
		if (!DefinesImageView.BuildImageView(context, img, iv, true, defaultImgRes, null, this, false))
		{
			Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
		}
		
		iv.setAlpha(alpha);

		return (iv);
	}
	
	private int iconHeight()
	{
		return EPUtility.PixelHeight(80); 
	}

	private int iconWidth() 
	{ 
		return EPUtility.PixelWidth(70); 
	}

	@Override
	public View BuildView(final Context context) 
	{		
    	final int ph5 = EPUtility.PixelHeight(5);
    	final int pw5 = EPUtility.PixelWidth(5);
    	final int pw10 = 				EPUtility.PixelHeight(10); 
    	final int ph10 = 				EPUtility.PixelHeight(10); 
    	final int pw20 = 				EPUtility.PixelHeight(20); 
    	final int ph20 = 				EPUtility.PixelHeight(20); 
    	final int ph32 = 				EPUtility.PixelHeight(32); 
    	// The icon column's width is taken from iconHeight(), so it is 80 scaled units wide rather
    	// than the icon's 70.
    	final int imgWidth = iconHeight();
    	final int cellPixelHeight = EPUtility.PixelHeight(90);
    	final int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);
    	
    	RelativeLayout relLayout = new RelativeLayout(context);
    	relLayout.setBackgroundColor(0x00000000);
    	relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
    	relLayout.setGravity(Gravity.RIGHT);
    	
    	// The accessory's visibility is fixed here from bShowAccessory. BuildViewFromTags never
    	// updates it.
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton@2x", "access", pw10, EPUtility.PixelHeight(35), true, pw20, ph20, 255, bShowAccessory);

    	// Note 
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_note", "note", pw10, ph10, true, pw20, ph20, 0xFF, false, ICON_NOTE);

    	// Like
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_star", "like", ph32, ph10, true, pw20, ph20, 0xFF, false, ICON_LIKE);
    	
    	// Lock
    	int alpha = 0xFF;
    	final int pwLock = EPUtility.PixelWidth(14);
    	final int phLock = EPUtility.PixelHeight(14);
    	final int pwOffset = EPUtility.PixelWidth(40);
    	final int phOffset = EPUtility.PixelHeight(68);
    	// The lock starts hidden. BuildViewFromTags makes it visible only when bAuth is set.
    	NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_lock", "like", pwOffset, phOffset, false, pwLock, phLock, alpha, false, ICON_LOCK);
    	
    	iconIv = new ImageView(context);
    	iconIv.setId(ICON_IMAGE_VIEW);

    	LinearLayout iconLayout = new LinearLayout(context);
    	iconLayout.setBackgroundColor(0x00000000);
    	iconLayout.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, cellPixelHeight));
    	iconLayout.setGravity(Gravity.CENTER);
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
    	
    	LinearLayout verLayout = new LinearLayout(context);
    	// The left padding is the icon column width minus 5 scaled units, so the text starts just
    	// right of the icon. The column fills the width of the cell.
    	verLayout.setPadding(imgWidth - pw5, 0, pw5, 0);
    	verLayout.setBackgroundColor(0x00000000);
    	verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellPixelHeight));
    	verLayout.setOrientation(LinearLayout.VERTICAL);
    	verLayout.setBackgroundColor(0x00000000);
    	verLayout.setGravity(Gravity.CENTER_VERTICAL);
    	
    	// Text is set later in BuildViewFromTags
    	titleTv = new TextView(context); 
    	titleTv.setGravity(Gravity.CENTER_VERTICAL);
		// The title always takes the height of two lines, and longer text ends with an ellipsis.
		titleTv.setPadding(0, ph5, EPUtility.PixelWidth(50), ph5);
		titleTv.setLines(2);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setId(TEXTVIEW_TITLE);
    	verLayout.addView(titleTv);

    	subtitleTv = new TextView(context);
    	subtitleTv.setGravity(Gravity.CENTER_VERTICAL);
		subtitleTv.setPadding(0, ph5, subRightPad, ph5);
		subtitleTv.setLines(1);
		subtitleTv.setSingleLine();
		subtitleTv.setTextColor(textColor);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		// This later call overrides textColor, so the subtitle is drawn in gray.
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setId(TEXTVIEW_SUBTITLE);
    	verLayout.addView(subtitleTv);
    	
    	LinearLayout horLayout = new LinearLayout(context);
    	horLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.FILL_PARENT));
    	horLayout.setBackgroundColor(0x00000000);
    	
    	relLayout.addView(verLayout);
    	relLayout.addView(horLayout);
    	
    	// The cell's RelativeLayout is returned inside a left-aligned LinearLayout.
    	LinearLayout wrapper = new LinearLayout(context);
    	wrapper.setGravity(Gravity.LEFT);
    	wrapper.addView(relLayout);
    	
    	return wrapper;
	}
	
	/**
	 * Alpha is 255 when the item is downloaded and 100 otherwise. Each lookup is null-checked, so
	 * a view that lacks some ids still gets the parts it has. Errors, including OutOfMemoryError,
	 * are caught and logged for each part, so one failure does not stop the parts after it.
	 */
	public View BuildViewFromTags(Context context, View v) 
	{
		int alpha = 255;
		if (bDownloaded == false) alpha = 100; 
		
		ImageView iv = (ImageView) v.findViewById(ICON_IMAGE_VIEW);
		if (iv != null)
		{
			try
			{
				FillIconImage(context, iv, iconImg, alpha);
			}
			catch (OutOfMemoryError e)
			{
				Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}			
		}
		
		ImageView ivLike = (ImageView) v.findViewById(ICON_LIKE);
		if (ivLike != null)
		{
			try 
			{
				// Like and note use GONE, which frees their space. The lock below uses INVISIBLE,
				// which keeps its space.
				if (bLike)
	    			ivLike.setVisibility(View.VISIBLE);
	    		else
	    			ivLike.setVisibility(View.GONE);
			}
			catch (OutOfMemoryError e)
			{
				Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}			
		}
		
		ImageView ivNote= (ImageView) v.findViewById(ICON_NOTE);
		if (ivNote != null)
		{
			try 
			{
				if (bNote)
					ivNote.setVisibility(View.VISIBLE);
	    		else
	    			ivNote.setVisibility(View.GONE);				
			}
			catch (OutOfMemoryError e)
			{
				Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}						
		}
		
		ImageView ivLock= (ImageView) v.findViewById(ICON_LOCK);
		if (ivLock != null)
		{
			try 
			{
				// The lock fades together with the icon when the item is not downloaded.
				ivLock.setAlpha(alpha);
				
				if (bAuth)
	    			ivLock.setVisibility(View.VISIBLE);
	    		else
	    			ivLock.setVisibility(View.INVISIBLE);
			}
			catch (OutOfMemoryError e)
			{
				Log.e("DefinesSpeakerView", "OutOfMemoryError: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				Log.e("DefinesSpeakerView", "Exception: " + e.getLocalizedMessage());
			}						
		}
		
		TextView titleTv = (TextView)v.findViewById(TEXTVIEW_TITLE);
		if (titleTv != null)
		{
			titleTv.setText(title);
		}
		
		TextView subtitleTv = (TextView)v.findViewById(TEXTVIEW_SUBTITLE);
		if (subtitleTv != null)
		{
			subtitleTv.setText(subtitle);
			
			// The padding is reset on every fill with the top and bottom values of 5 used as
			// written, not scaled.
			subtitleTv.setPadding(0, 5, subRightPad, 5);
		}
    	
    	return v;
	}
	
	/**
	 * DefinesImageView gets this cell's url, the finished URL and iconIv to refresh the image. The
	 * handler hears about the download only when the URLs match and a handler is set.
	 */
	@Override
	public void DownloadLibraryUpdate(final String downloadedUrl) 
	{
		DefinesImageView.DownloadLibraryUpdate(url, downloadedUrl, iconIv, imageLibrary, this);
		if ((url.equals(downloadedUrl)) && (handler != null))
			handler.DownloadLibraryUpdate(downloadedUrl);
	}

	@Override
	public void DownloadLibraryUpdateFailed(final String downloadedUrl, boolean bNoSpace) 
	{
		// Same routing as a successful update, with 0 passed to DefinesImageView's failure path.
		DefinesImageView.DownloadLibraryUpdateFailed(url, downloadedUrl, iconIv, 0, imageLibrary, this);
		if ((url.equals(downloadedUrl)) && (handler != null))
			handler.DownloadLibraryUpdateFailed(downloadedUrl, bNoSpace);
	}

	/**
	 * Progress updates and authentication errors are ignored.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(final String url,
			final int val) 
	{
		
	}

	@Override
	public void DownloadLibraryAuthenticationError(final String url) 
	{
		
	}
}
