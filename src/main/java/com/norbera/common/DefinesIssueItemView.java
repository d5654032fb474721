/*
 * Builds one list row for an issue: a square icon box whose icon or loading spinner is shown, a
 * one-line title, an article count at the right edge, and optional accessory, note and like mini
 * icons. The setters only store values; BuildView creates the row's views and tags them with fixed
 * ids, and BuildViewFromTags finds those views by id and fills them with the stored values. The
 * row can be one BuildView made for another item, so the same views can be refilled. Filling the
 * icon records the view and image name in fields that the download callbacks read, so a finished
 * or failed download updates only the icon it belongs to.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesIssueItemView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {

	/**
	 * BuildView gives its children these six ids and BuildViewFromTags finds the children again by
	 * the same ids, so the two methods must stay in step.
	 */
	private static final int ICON_IMG_VIEW = 101;
	private static final int TITLE_TEXT_VIEW = 102;
	private static final int ARTICLE_COUNT_TEXT_VIEW = 103;
	private static final int ICON_LIKE = 104;
	private static final int ICON_NOTE = 105;
	private static final int ICON_PROG_VIEW = 106;
	
	private String title = "";
	private boolean bShowAccessory = true;
	private ImageView iconIv = null;
	private TextView titleTv = null;
	private DownloadLibrary imageLibrary = null;
	private String defaultIconImg = "ic_menu_refresh";
	/**
	 * The image name last passed to FillIconImage; the download callbacks act only on reports for
	 * this name.
	 */
	private String url = "";
	private String iconImg = "";
	private DownloadLibraryHandler handler = null;
	private String articleCount = "";
	private boolean bNote = false;
	private boolean bLike = false;
	private LinearLayout wrapper = null;
	/**
	 * SetIconImage sets this to true only when the named image is already stored locally. It
	 * decides whether BuildViewFromTags shows the icon or the progress bar.
	 */
	private boolean bShowImage = false;

	public DefinesIssueItemView(Context context) {
		super(context);
	}
	
	public static void SetMiniIcon(View v, boolean val, String name)
	{
		// Shows or hides the mini icon tagged with name
		ImageView iv = (ImageView)v.findViewWithTag(name);
		// If no descendant carries this tag, nothing happens. Hiding uses INVISIBLE, so the icon
		// keeps its space, unlike the GONE that BuildViewFromTags uses for the like and note
		// icons.
		if (iv != null)
		{
			if (val)
			{
				iv.setVisibility(View.VISIBLE);
			}
			else
			{
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Like the other setters below, this only stores the value. BuildView reads the accessory,
	 * note and like flags when it creates the bitmaps, and BuildViewFromTags writes title, count,
	 * like and note into an existing row.
	 */
	public void SetLike(boolean val)
	{
		this.bLike = val;
	}
	
	public void SetNote(boolean val)
	{
		this.bNote = val;
	}
	
	public void ShowAccessory(boolean val)
	{
		this.bShowAccessory = val;
	}
	
	public void SetTitle(String str)
	{
		// A null title throws NullPointerException here; otherwise leading and trailing spaces are
		// dropped, so "  Issue 4 " is stored as "Issue 4".
		str = str.trim();
		this.title = str;
	}
	
	public void SetArticleCount(String count)
	{
		this.articleCount = count;
	}
	
	protected void SetIconImage(String img)
	{
		// Checks if we have the image downloaded already
		bShowImage = false;
		// bShowImage is reset before any check, so a later call for an image that is not yet local
		// switches the row back to the spinner. An empty name skips the library lookup, and null
		// is stored as an empty name.
		if (img != null)
		{
			if (!img.equals(""))
			{
				// The library is kept in a field because both download callbacks pass it to
				// DefinesImageView.
				imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
				DownloadLibraryItem item = imageLibrary.GetItem(img);
				// Only an item the library marks as local counts as ready. An unknown name (null
				// item) or a remote item leaves the spinner showing.
				if (item != null && item.GetLocal())
				{
					bShowImage = true;
				}
			}
			this.iconImg = img;
		}
		else
		{
			this.iconImg = "";
		}
	}
	
	/**
	 * Sizes and pads the given view and records it and img as the targets of later download
	 * callbacks. It then asks DefinesImageView to load img with a placeholder drawable, passing
	 * this object as the callback.
	 */
	private ImageView FillIconImage(Context context, ImageView iconIv, String img)
	{
		int p5 = EPUtility.PixelSize5();
		iconIv.setMinimumWidth(iconWidth());
		iconIv.setMinimumHeight(iconHeight());
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth(), iconHeight()));
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconIv.setBackgroundColor(Color.TRANSPARENT);
        iconIv.setPadding(p5, p5, p5, p5);
        iconIv.setAdjustViewBounds(true);
        // The download callbacks compare p_url against this value and fill this view. Only the image
        // this row last asked for is forwarded to handler.
        url = img;
        this.iconIv = iconIv;
		int defaultImgRes = 0;
		
		// The placeholder is the drawable named by defaultIconImg, which starts as
		// "ic_menu_refresh"; only a null or empty name falls back to "default_slide_loading".
		if (defaultIconImg != null && !defaultIconImg.equals(""))
		{
			defaultImgRes = ApplicationData.GetDrawableResource(defaultIconImg, context);		
		}
		else
		{
			defaultImgRes = ApplicationData.GetDrawableResource("default_slide_loading", context);
		}
		boolean bSuccess = DefinesImageView.BuildImageView(context, img, iconIv, true, defaultImgRes, null, this, false);
		// A failed build is only logged; the view is returned either way, with its size and
		// padding already set.
		if (!bSuccess)
		{
			Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
		}
		
		return iconIv;
	}
	
	/**
	 * Both icon sizes are 60 passed through EPUtility's height or width scaling.
	 */
	private int iconHeight()
	{
		return EPUtility.PixelHeight(60);
	}
	
	private int iconWidth()
	{
		return EPUtility.PixelWidth(60);
	}
	
	@Override
	public View BuildView(Context context)
	{
		int ph5 = EPUtility.PixelHeight(5);
		int pw5 = EPUtility.PixelWidth(5);
		int pw6 = EPUtility.PixelWidth(6);
		int ph20 = EPUtility.PixelHeight(20);
		int pw20 = EPUtility.PixelWidth(20);
		int pw35 = EPUtility.PixelWidth(35);
		int pw60 = EPUtility.PixelWidth(60);
		
		// Both w and h come from iconHeight(), so the icon box is square. w also serves as the
		// text column's left padding, which keeps the title clear of the icon.
		int w = iconHeight();
		int h = iconHeight();
		int textColor = Color.parseColor(ApplicationData.Get(activity).EP_FOREGROUND_COLOR);
		
		// The icon box, text column, horizontal layout and count text get no RelativeLayout rules.
		// Each starts at the top-left corner, and those added later draw over those added earlier.
		final RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setGravity(Gravity.RIGHT);
		relLayout.setMinimumWidth(45);
		TextView itemCountTv = new TextView(context);
        itemCountTv.setId(ARTICLE_COUNT_TEXT_VIEW);
        itemCountTv.setTextSize(11);
        itemCountTv.setTextColor(Color.BLACK);
        // Filling the whole row with right gravity puts the count at the right edge, six scaled
        // width units in from it.
        itemCountTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemCountTv.setGravity(Gravity.RIGHT);
        itemCountTv.setPadding(0, EPUtility.PixelWidth(3), pw6, 0);
	    
		// Access arrow
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton@2x", "access", pw5, EPUtility.PixelHeight(20), true,pw20, ph20, 255, bShowAccessory);
		
		// Note icon
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_note", "note", pw35, EPUtility.PixelHeight(20), true,pw20, ph20, 90, bNote, ICON_NOTE);
		
		// Like icon 
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_star", "like", pw60, EPUtility.PixelHeight(20), true,pw20, ph20, 90, bLike, ICON_LIKE);
	    
	    // The spinner and the icon both start GONE. BuildViewFromTags shows one of them according
	    // to bShowImage, and a finished download swaps them.
	    final ProgressBar progressBar = new ProgressBar(context);
	    progressBar.setId(ICON_PROG_VIEW);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.PixelHeight(40),EPUtility.PixelHeight(40)));
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		progressBar.setPadding(pw5,ph5,pw5,ph5);
		progressBar.isIndeterminate();
		progressBar.setVisibility(View.GONE);
		
	    // This is also stored in the field, but FillIconImage later replaces the field with
	    // whichever view it is given.
	    iconIv = new ImageView(context);
	    iconIv.setId(ICON_IMG_VIEW);
        iconIv.setVisibility(android.view.View.GONE);
	    
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setBackgroundColor(Color.TRANSPARENT);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		iconLayout.setGravity(Gravity.CENTER);

		iconLayout.addView(iconIv);
		iconLayout.addView(progressBar);
		
		relLayout.addView(iconLayout);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setPadding(w, 0, 0, 0);
		verLayout.setBackgroundColor(Color.TRANSPARENT);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER_VERTICAL);
		titleTv.setPadding(pw5, ph5, pw5, 0);
		titleTv.setSingleLine();
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setId(TITLE_TEXT_VIEW);
		verLayout.addView(titleTv);
		
		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(320, ViewGroup.LayoutParams.MATCH_PARENT));
		
		relLayout.addView(verLayout);
		relLayout.addView(horLayout);
		relLayout.addView(itemCountTv);
		
		
		// The wrapper returned here is the view that BuildViewFromTags later receives; it reaches
		// the children through the ids set above.
		wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.LEFT);
		
		wrapper.addView(relLayout);
		
		return wrapper;
	}
	
	/**
	 * Fills a row made by BuildView, possibly for another item, with this item's values. Every
	 * lookup is by id, and any child that is not found is skipped.
	 */
	public View BuildViewFromTags(Context context, View v) 
	{
		ProgressBar progressBar = (ProgressBar)v.findViewById(ICON_PROG_VIEW);
		if (progressBar != null)
		{
			// The spinner stays visible while the image is not local and hides once SetIconImage
			// has found it in the library.
			if (!bShowImage)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
			}
		}
		
		ImageView iv = (ImageView)v.findViewById(ICON_IMG_VIEW);
		if (iv != null)
		{
			// Errors while loading, including OutOfMemoryError, are logged and leave the icon's
			// visibility as it was. One bad image therefore does not stop the like, note, title
			// and count from being filled.
			try {
				iv = FillIconImage(context, iv, iconImg);
				if (bShowImage)
				{
					iv.setVisibility(View.VISIBLE);
				}
				else
				{
					iv.setVisibility(View.GONE);
				}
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

		ImageView ivLike = (ImageView)v.findViewById(ICON_LIKE);
		if (ivLike != null)
		{
			try 
			{
				if (bLike)
				{
					ivLike.setVisibility(View.VISIBLE);
				}
				else
				{
					ivLike.setVisibility(View.GONE);
				}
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
		
		ImageView ivNote = (ImageView)v.findViewById(ICON_NOTE);
		if (ivNote != null)
		{
			try {
				if (bNote)
				{
					ivNote.setVisibility(View.VISIBLE);
				}
				else
				{
					ivNote.setVisibility(View.GONE);
				}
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
		
		TextView tv = (TextView)v.findViewById(TITLE_TEXT_VIEW);
		if (tv != null)
		{
			tv.setText(title);
		}
		
		tv = (TextView)v.findViewById(ARTICLE_COUNT_TEXT_VIEW);
		if (tv != null)
		{
			tv.setText(articleCount);
		}
		
		return v;
	}

	@Override
	public void DownloadLibraryUpdate(String p_url) 
	{
		// The image view update always runs; once it shows this row's icon, the icon takes the
		// progress bar's place. The handler hears about it only when p_url is the URL this row last
		// requested.
		if (DefinesImageView.DownloadLibraryUpdate(this.url, p_url, iconIv, imageLibrary, this))
		{
			// The spinner is found through the icon's parent, the icon box where BuildView placed
			// the two views side by side.
			iconIv.setVisibility(View.VISIBLE);
			((View)iconIv.getParent()).findViewById(ICON_PROG_VIEW).setVisibility(View.GONE);
		}
		if (this.url.equals(p_url) && handler != null)
		{
			handler.DownloadLibraryUpdate(p_url);
		}
	}

	/**
	 * Authentication errors and progress percentages leave the row unchanged.
	 */
	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String p_url, boolean bNoSpace)
	{
		// The failure goes to DefinesImageView together with the current url and icon view.
		// bNoSpace is only passed on to handler, and only for the current url.
		DefinesImageView.DownloadLibraryUpdateFailed(url, p_url, iconIv, 0, imageLibrary, this);
		if (this.url.equals(p_url) && handler != null)
		{
			handler.DownloadLibraryUpdateFailed(p_url, bNoSpace);
		}
	}

}
