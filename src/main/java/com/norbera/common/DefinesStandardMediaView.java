/*
 * Builds a fixed-height RelativeLayout row and keeps the icon's ImageView, URL and image library,
 * so the download callbacks can finish or drop the icon later. The setters only store values, and
 * BuildView reads them. BuildViewFromTags refills a recycled row through the ids given in
 * BuildView. It takes the text and icon from a MediaData, but the note and like marks from this
 * object's flags. Only one icon is tracked at a time, so each refill replaces the URL that later
 * callbacks are matched against.
 */
package com.norbera.common;

import android.app.Activity;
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

/**
 * A list row for a media item or an exhibitor: an icon (remote, local or a drawable, with a
 * default until it is there), a two-line title, a one-line subtitle, like and note marks and an
 * optional disclosure arrow. The icon's download callbacks redraw it and are passed on to the
 * handler for this row's own URL.
 */
public class DefinesStandardMediaView extends DefinesView implements DownloadLibraryHandler {
	/**
	 * Ids given in BuildView and looked up by BuildViewFromTags.
	 */
	static final int ICON_NOTE = 100;
	static final int ICON_LIKE = 101;
	static final int ICON_IMAGE_VIEW = 103;
	static final int TEXTVIEW_TITLE = 104;
	static final int TEXTVIEW_SUBTITLE = 105;

	String title = "";
	String subTitle = "";
	String iconImg = "";
	String defaultIconImg = "";
	String bgImg = "";
	boolean bShowAccessory = false;
	boolean putBackgroundBack = false;
	boolean bNote = false;
	boolean bLike = false;

	ImageView iconIv = null;
	String url = "";
	DownloadLibrary imageLibrary = null;
	/**
	 * Outside listener, null when the row is made with the Context constructor. It hears only
	 * about downloads of this row's own URL.
	 */
	DownloadLibraryHandler handler = null;

	public DefinesStandardMediaView(Context context)
	{
		super(context);
	}

	public DefinesStandardMediaView(Activity activity, DownloadLibraryHandler handler)
	{
		super(activity);
		this.handler = handler;
	}

	public void SetTitle(String text)
	{
		// A null title is ignored and the earlier one kept; other text is stored trimmed, so "
		// Keynote " shows as "Keynote".
		if (text != null)
			title = text.trim();
	}

	public void SetSubTitle(String text)
	{
		if (text != null)
			subTitle = text.trim();
	}

	public void SetIconImage(String img)
	{
		// Null becomes empty, which FillIconImage treats as no icon and answers with the default
		// drawable.
		iconImg = (img != null) ? img : "";
	}

	public void SetDefaultIconImage(Context context, String img)
	{
		// Left at its initial empty value, FillIconImage falls back to default_slide_loading.
		defaultIconImg = img;
	}

	public void SetBgImg(String bgImgName)
	{
		bgImg = bgImgName;
	}

	/**
	 * The background image goes behind the icon instead of over it.
	 */
	public void SetBackgroundBack()
	{
		putBackgroundBack = true;
	}

	public void ShowAccessory(boolean val)
	{
		bShowAccessory = val;
	}

	public void SetNote(boolean val)
	{
		bNote = val;
	}

	public void SetLike(boolean val)
	{
		bLike = val;
	}

	/**
	 * The subtitle that BuildView shows; subclasses may put their own in when none is set.
	 */
	protected String GetSubTitle()
	{
		return subTitle;
	}

	/**
	 * Starts loading img into the view; the default icon shows until it is there.
	 */
	protected void FillIconImage(Context context, ImageView iv, String img)
	{
		// The library, view and URL are saved first because the download callbacks use them to
		// finish or drop this load.
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		iconIv = iv;
		url = img;
		// Example: with no default set, the placeholder is default_slide_loading; after
		// SetDefaultIconImage(ctx, "x") it is x.
		String defaultImg = defaultIconImg.equals("") ? "default_slide_loading" : defaultIconImg;
		int defaultImgRes = ApplicationData.GetDrawableResource(defaultImg, context);
		// An empty URL starts no load; the placeholder stays.
		if (img.equals(""))
			iv.setImageResource(defaultImgRes);
		else if (!DefinesImageView.BuildImageView(context, img, iv, storeImages, defaultImgRes, this, this, false))
		{
			// If BuildImageView reports failure, the row keeps the placeholder instead of an empty
			// icon.
			Log.e("DefinesStandardMedia", "BuildImageView Failed " + img);
			iv.setImageResource(defaultImgRes);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		// Sizes go through EPUtility so they scale; the row is 90 scaled units high and the icon
		// column 80 wide.
		final int ph5 = EPUtility.PixelHeight(5);
		final int pw5 = EPUtility.PixelWidth(5);
		final int pw10 = EPUtility.PixelWidth(10);
		final int ph10 = EPUtility.PixelHeight(10);
		final int pw20 = EPUtility.PixelWidth(20);
		final int ph20 = EPUtility.PixelHeight(20);
		final int pw35 = EPUtility.PixelWidth(35);
		final int imgWidth = EPUtility.PixelWidth(80);
		final int cellPixelHeight = EPUtility.PixelHeight(90);
		// EP_FOREGROUND_COLOR has to be a colour string that Color.parseColor accepts, or building
		// throws IllegalArgumentException.
		final int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);

		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(bgColor);
		relLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellPixelHeight));

		// Adding the background before or after the icon layout sets which one is drawn on top,
		// since later RelativeLayout children cover earlier ones.
		if (putBackgroundBack)
			AddBackground(context, relLayout);

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, cellPixelHeight));
		iconLayout.setGravity(Gravity.CENTER);
		ImageView iv = new ImageView(context);
		iv.setId(ICON_IMAGE_VIEW);
		// The image is 10 scaled units smaller than its cell each way and centred by the cell's
		// gravity, which leaves a margin round the icon.
		iv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth - pw10, cellPixelHeight - ph10));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setPadding(pw5, ph5, pw5, ph5);
		FillIconImage(context, iv, iconImg);
		iconLayout.addView(iv);
		relLayout.addView(iconLayout);

		if (!putBackgroundBack)
			AddBackground(context, relLayout);

		// Each mark gets this row's flag for it (bShowAccessory, bNote, bLike). The note and like
		// marks also get ids so that BuildViewFromTags can find them again.
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "disclosurebutton", "access", pw10, EPUtility.PixelHeight(35), true, pw20, ph20, 255, bShowAccessory);
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_note", "note", pw10, ph10, true, pw20, ph20, 255, bNote, ICON_NOTE);
		NorbeRaViewFactory.AddAbsoluteBitmap(context, relLayout, "mini_star", "like", pw35, ph10, true, pw20, ph20, 255, bLike, ICON_LIKE);

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding equal to imgWidth starts the text past the icon column, since both lie in
		// the same RelativeLayout and would otherwise overlap.
		verLayout.setPadding(imgWidth, 0, EPUtility.PixelWidth(60), 0);
		verLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellPixelHeight));

		TextView titleTv = new TextView(context);
		titleTv.setId(TEXTVIEW_TITLE);
		titleTv.setMaxLines(2);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setTextColor(textColor);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		titleTv.setText(title);
		verLayout.addView(titleTv);

		TextView subtitleTv = new TextView(context);
		subtitleTv.setId(TEXTVIEW_SUBTITLE);
		subtitleTv.setSingleLine();
		subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
		subtitleTv.setTextColor(Color.GRAY);
		subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		subtitleTv.setText(GetSubTitle());
		// An empty subtitle is set to GONE, so the vertically centred title moves to the middle of
		// the row.
		subtitleTv.setVisibility(GetSubTitle().equals("") ? View.GONE : View.VISIBLE);
		verLayout.addView(subtitleTv);

		relLayout.addView(verLayout);
		view = relLayout;
		return relLayout;
	}

	void AddBackground(Context context, RelativeLayout relLayout)
	{
		// With no background name nothing is added, and bgColor shows behind the row.
		if (bgImg.equals(""))
			return;
		ImageView bgIv = new ImageView(context);
		bgIv.setImageBitmap(ApplicationData.GetBitmap(bgImg, context));
		relLayout.addView(bgIv);
	}

	/**
	 * Fills a row made by BuildView with the media item, and this view's like and note flags.
	 */
	public View BuildViewFromTags(Context context, MediaData mediaData, View v)
	{
		// Each lookup is null-checked, so a view that lacks some of these ids is filled only where
		// it has them.
		ImageView iv = (ImageView)v.findViewById(ICON_IMAGE_VIEW);
		if (iv != null)
			FillIconImage(context, iv, mediaData.GetIcon());
		TextView titleTv = (TextView)v.findViewById(TEXTVIEW_TITLE);
		if (titleTv != null)
			titleTv.setText(mediaData.GetName());
		TextView subtitleTv = (TextView)v.findViewById(TEXTVIEW_SUBTITLE);
		if (subtitleTv != null)
		{
			subtitleTv.setText(mediaData.GetDesc());
			subtitleTv.setVisibility(mediaData.GetDesc().equals("") ? View.GONE : View.VISIBLE);
		}
		View note = v.findViewById(ICON_NOTE);
		if (note != null)
			note.setVisibility(bNote ? View.VISIBLE : View.GONE);
		View like = v.findViewById(ICON_LIKE);
		if (like != null)
			like.setVisibility(bLike ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	public void DownloadLibraryUpdate(String downloadedUrl)
	{
		// DefinesImageView is given every update together with this row's URL, view and library.
		// The handler is told only when the finished URL is this row's.
		DefinesImageView.DownloadLibraryUpdate(url, downloadedUrl, iconIv, imageLibrary, this);
		if (url.equals(downloadedUrl) && handler != null)
			handler.DownloadLibraryUpdate(downloadedUrl);
	}

	@Override
	public void DownloadLibraryUpdateFailed(String downloadedUrl, boolean bNoSpace)
	{
		if (url.equals(downloadedUrl))
		{
			// A failed load of this row's URL unregisters this object from the image library
			// before the handler is told.
			if (imageLibrary != null)
				imageLibrary.UnRegister(this);
			if (handler != null)
				handler.DownloadLibraryUpdateFailed(downloadedUrl, bNoSpace);
		}
	}

	/**
	 * Progress and authentication errors are ignored and not passed to the handler.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
	}
}
