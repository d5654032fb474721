package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class DefinesTwitterCellView extends DefinesView implements DownloadLibraryHandler, ImageReceivedCallback {
	
	boolean putBackgroundBack = false;
	String title = "";
	String author = "";
	String time = "";
	/**
	 * Stays 0 until SetDefaultIconImage runs; that should happen before BuildView, which shows
	 * this resource for empty or not-yet-downloaded icons.
	 */
	int		defaultIconImgRes = 0;
	
	String	bgImg = "";
	ImageView bgIv = null;
	
	ImageView iconIv = null;
	TextView titleTv = null;
	TextView subtitleTv = null;
	
	// Used to update the icon image once it has been downloaded
	DownloadLibrary imageLibrary = null;
	/**
	 * The URL this cell is waiting on; the download callbacks ignore every other URL.
	 */
	String url = "";
	
	String iconImg = "";
	
	public DefinesTwitterCellView(Context c) {
		super(c);
	}
	
	protected String GetCellBackground() {
		return bgImg;
	}
	
	public void SetBgImg(String value) {
		bgImg = value;
	}
	
	/**
	 * The argument must be non-null, because trim is called on it directly; SetAuthor and SetTime
	 * instead turn null into an empty string.
	 */
	public void SetTitle(String t) {
		t = t.trim();
		title = t;
	}
	
	public void SetAuthor(String str) {
		if (str != null) {
			str = str.trim();
			author = str;
		}
		else {
			author = "";
		}
	}
	
	public void SetTime(String t) {
		if (t != null) {
			t = t.trim();
			time = t;
		}
		else {
			time = "";
		}
	}
	
	public void SetBackgroundBack() {
		putBackgroundBack = true;
	}
	
	public void SetBackgroundFront() {
		putBackgroundBack = false;
	}
	
	/**
	 * The name is resolved to a resource ID now, not at build time.
	 */
	protected void SetDefaultIconImage(Context c, String img) {
		defaultIconImgRes = ApplicationData.GetDrawableResource(img, c);
	}
	
	/**
	 * Null becomes "" so that the equals and startsWith checks in CreateIconImage can run on it.
	 */
	protected void SetIconImage(String img) {
		if (img != null) {
			iconImg = img;
		}
		else {
			iconImg = "";
		}
	}
	
	/**
	 * Sizes the wrapper and icon to 60 scaled units, then picks the image source by the
	 * storeImages flag and the form of img.
	 */
	private ImageView CreateIconImage(Context c, LinearLayout iconLinLayout, String img) {
		iconLinLayout.setLayoutParams(new LayoutParams(EPUtility.PixelWidth(60),EPUtility.PixelHeight(60)));
		iconIv = new ImageView(c);
		iconIv.setPadding(5, 5, 5, 5);
		iconIv.setMaxHeight(EPUtility.PixelHeight(60));
		iconIv.setMinimumHeight(EPUtility.PixelHeight(60));
		iconIv.setMaxWidth(EPUtility.PixelWidth(60));
		iconIv.setMinimumWidth(EPUtility.PixelWidth(60));
		iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconLinLayout.addView(iconIv);
		if (DefinesView.storeImages == true) {
			if (img.equals("")) {
				try {
					iconIv.setImageResource(defaultIconImgRes);
				} 
				catch (OutOfMemoryError e) {
					Log.e("DefinesTwitterCellView","OutOfMemoryError: " + e.getLocalizedMessage());
				}
			}
			else if (img.startsWith("http://")) {
				imageLibrary = ApplicationData.Get(c).GetImageLibrary(c);
				DownloadLibraryItem item = imageLibrary.GetItem(img);
				// An item with a recorded path means the image was already downloaded.
				if ((item != null) && (!item.GetFilePath().equals(""))) {
					File file = new File(item.GetFilePath());
					if (file.exists() && !file.isDirectory()) {
						try {
							iconIv.setImageBitmap(ApplicationData.GetBitmapFromPath(item.GetFilePath(), c));
						} 
						catch (OutOfMemoryError e) {
							Log.e("DefinesTwitterCellView","OutOfMemoryError: " + e.getLocalizedMessage());
						}
						catch (Exception e) {
							Log.e("DefinesTwitterCellView","Exception: " + e.getLocalizedMessage());
						}
					} 
					else {
						// If the recorded file is missing, only a debug log is written and no
						// image is set.
						if (ApplicationData.EP_DEBUG == true) {
							Log.i("DefinesImageView", "BuildView2: file does not exists (img:  " + img + "):" + item.GetFilePath());
						}
					}
				}
				else {
					iconIv.setImageResource(defaultIconImgRes);
					url = img;
					// Registering before AddItem means the cell is already listening when the
					// download is queued.
					imageLibrary.Register(this);
					imageLibrary.AddItem(img);
				}
			}
			else {
				iconIv.setImageBitmap(ApplicationData.GetBitmap(img, c));
			}
		}
		else {
			if (img.equals("")) {
				iconIv.setImageResource(defaultIconImgRes);
			}
			else if (img.startsWith("http://")) {
				try {
					iconIv.setImageResource(defaultIconImgRes);
				} 
				catch (OutOfMemoryError e) {
					Log.e("DefinesTwitterCellView", "setImageDrawable out of memory: " + e.getLocalizedMessage());
				}
				catch (Exception e) {
					Log.e("DefinesTwitterCellView", "setImageDrawable exception: " + e.getLocalizedMessage());
				}
				try {
					// The receiver is given the icon view itself; any exception it throws on
					// construction is rethrown unchecked.
					new ImageReceiver(img, this, iconIv);
				} 
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			else {
				iconIv.setImageBitmap(ApplicationData.GetBitmap(img, c));
			}
		}
		return(iconIv);
	}
	
	@Override
	public View BuildView(Context c) {
		
		LinearLayout iconLinLayout = new LinearLayout(c); 
		// The icon is built first because its wrapper is added to the layouts below.
		CreateIconImage(c, iconLinLayout, iconImg);
		
		LinearLayout topLinLayout = new LinearLayout(c);
		topLinLayout.setOrientation(LinearLayout.VERTICAL);	// Author is on top
		topLinLayout.setBackgroundColor(Color.parseColor(ApplicationData.Get(c).EP_BACKGROUND_COLOR));
		
		// Author
		TextView authorTv = new TextView(c);
		authorTv.setPadding(5, 2, 5, 0);
		authorTv.setLines(1);
		authorTv.setTextColor(Color.parseColor(ApplicationData.Get(c).EP_FOREGROUND_COLOR));
		authorTv.setTextSize(10f);
		authorTv.setText(author);
		topLinLayout.addView(authorTv);
		
		// This column holds the icon above the time; it sits left of the title in the row below
		// the author line.
		LinearLayout verLinLayout = new LinearLayout(c);
		verLinLayout.setOrientation(LinearLayout.VERTICAL);
		verLinLayout.addView(iconLinLayout);
		
		// Time
		TextView timeTv = new TextView(c);
		timeTv.setPadding(5, 2, 5, 0);
		timeTv.setLines(1);
		timeTv.setTextColor(Color.GRAY);
		timeTv.setTextSize(10f);
		timeTv.setText(time);
		verLinLayout.addView(timeTv);
		
		LinearLayout horLinLayout = new LinearLayout(c);
		horLinLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLinLayout.addView(verLinLayout);
		
		// Title
		titleTv = new TextView(c);
		titleTv.setPadding(5, 2, 5, 0);
		titleTv.setLines(4);
		titleTv.setTextColor(Color.parseColor(ApplicationData.Get(c).EP_FOREGROUND_COLOR));
		titleTv.setTextSize(14f);
		titleTv.setText(title);
		horLinLayout.addView(titleTv);
		
		topLinLayout.addView(horLinLayout);
		
		return (topLinLayout);
	}

	@Override
	public void DownloadLibraryUpdate(String inUrl) {
		if (url.equals(inUrl)) {
			Log.e("DefinesImageView", "DownloadLibraryUpdate: " + inUrl);
			imageLibrary.UnRegister(this);
			DownloadLibraryItem item = imageLibrary.GetItem(url);
			if (item != null) {
				try {
					Drawable d = Drawable.createFromPath(item.GetFilePath());
					iconIv.setImageDrawable(d);
				} 
				catch (OutOfMemoryError e) {
					Log.e("DefinesTwitterCellView","OutOfMemoryError: " + e.getLocalizedMessage());
				}
				catch (Exception e) {
					Log.e("DefinesTwitterCellView","Exception: " + e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String inUrl, boolean nospace) {
		if (url.equals(inUrl)) {
			Log.e("DefinesImageView", "DownloadLibraryUpdateFailed: " + url);
			imageLibrary.UnRegister(this);
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String inUrl, int val) {
	}
	
	@Override
	public void DownloadLibraryAuthenticationError(String inUrl) {
		// no-op
	}
}
