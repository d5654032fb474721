/*
 * Builds and refreshes one message row: a vertical layout with a name/time header above a footer
 * that holds a fixed-size icon next to the message text. The setters and SetParameters only record
 * values, trimming the strings. Nothing on screen changes until BuildView creates the widgets,
 * ReuseView rewrites the widgets it kept, or BuildViewFromTags fills an existing view by finding
 * its children through numeric ids. ReuseView needs BuildView to have run first, because it writes
 * into the widget fields that BuildView assigns.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefinesMessageItemView extends DefinesImageView {
	/**
	 * These ids are set on the widgets in BuildView and looked up again in BuildViewFromTags, so
	 * the two methods must use the same values, and the values must differ within one row.
	 */
	private final static int ICON_IMG_VIEW = 101;
	private final static int NAME_TEXT_VIEW = 102;
	private final static int TIME_TEXT_VIEW = 103;
	private final static int MESSAGETEXT_TEXT_VIEW = 104;
	private final static int VERTICAL_VIEW = 105;
	/**
	 * These sizes go through EPUtility.PixelWidth/PixelHeight in BuildIconImageView before being
	 * used as the icon's layout size.
	 */
	private	static int MESSAGE_ICON_WIDTH  = 41;
	private	static int MESSAGE_ICON_HEIGHT = 50;
	ImageView iconIv = null;
	String iconImg = "";
	DownloadLibrary imageLibrary = null;
	String url = "";
	int defaultMessageImgRes = 0;
	String defaultMessageImgStr = "";
	DefinesSpeakerViewHandler handler = null;
	TextView titleTv = null;
	TextView messageTextTv = null;
	LinearLayout vertLayout = null;
	LinearLayout headerLayout = null;
	LinearLayout nameLayout = null;
	TextView nameTv = null;
	String name = "";
	LinearLayout timeLayout = null;
	TextView timeTv = null;
	String time = "";
	TextView messageTv = null;
	String messageText = "";
	LinearLayout footerLayout = null;
	/**
	 * BuildViewFromTags reads this to choose the row background: transparent for the other user,
	 * light gray otherwise.
	 */
	boolean otherUser = false;
	/**
	 * BuildViewFromTags reads this to colour the name and time blue when the message is new and
	 * gray when it is not; BuildView does not read it.
	 */
	boolean messageIsNew = false;
	int messageTextColor = Color.BLACK;
	Bitmap defaultMessageImg = null;
	
	/**
	 * The image library and the default bitmap are fetched once here and kept for this row
	 * object's lifetime.
	 */
	public DefinesMessageItemView(Context context, DefinesSpeakerViewHandler speakerHandler) {
		super(context, null);
		handler = speakerHandler;
		imageLibrary = ApplicationData.Get(context).GetImageLibrary(context);
		defaultMessageImgStr = "default_speaker";
		defaultMessageImg = ApplicationData.GetBitmap(defaultMessageImgStr, context);
	}

	/**
	 * The values are passed through the setters so that each string is trimmed, for example " Ann
	 * " becomes "Ann"; a null name, time or message throws NullPointerException at trim().
	 */
	public void SetParameters(String newName, String newTime, String newImg, String newMessageText) {
		name = newName;
		time = newTime;
		iconImg = newImg;
		messageText = newMessageText;
		SetName(name);
		SetTime(time);
		SetIconImage(iconImg);
		SetMessageText(messageText);
	}

	protected String GetCellBackground() {
		return "";
	}
	
	public void SetName(String value) {
		name = value.trim();
	}

	public void SetTime(String value) {
		time = value.trim();
	}

	protected void SetIconImage(String img) {
		iconImg = img;
	}
	
	public void SetOtherUser(boolean isOtherUser) {
		otherUser = isOtherUser;
	}
	
	public void SetMessageText(String value) {
		messageText = value.trim();		
	}

	public void SetMessageTextColor(int color) {
		messageTextColor = color;		
	}
	
	public void SetMessageAsNew(boolean isNew) {
		messageIsNew = isNew;
	}
	
	/**
	 * Loads img into the given view, with the "default_speaker" drawable as the fallback resource.
	 * A failed load is only logged, and the view is still sized and returned. The
	 * LinearLayout.LayoutParams it sets replace any earlier params, so the view must sit inside a
	 * LinearLayout.
	 */
	protected ImageView BuildIconImageView(Context context, ImageView iconView, String img) {
		url = img;
		
		iconView.setBackgroundColor(0);

		defaultMessageImgRes = ApplicationData.GetDrawableResource(defaultMessageImgStr, context);
		
		if (DefinesImageView.BuildImageView(context, img, iconView, storeImages, defaultMessageImgRes,
											null, this, false) == false)
			Log.e("DefinesSpeakerView","BuildIconImageView:BuildImageView Failed "+img);

		iconView.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.PixelWidth(MESSAGE_ICON_WIDTH), EPUtility.PixelHeight(MESSAGE_ICON_HEIGHT)));
		iconView.setScaleType(ScaleType.CENTER_CROP);

		return iconView;
	}	
	
	/**
	 * Wraps BuildIconImageView for callers that have no view yet: it creates a fresh ImageView and
	 * returns it after loading.
	 */
	protected ImageView CreateIconImage(Context context, String img) {
		ImageView iconView = new ImageView(context);
		BuildIconImageView(context, iconView, img);
		return iconView;
	}
	
	/**
	 * Fills a view that was built earlier with this object's current values. It finds each child
	 * by id and null-checks it, so a view missing a child skips that part. Unlike ReuseView, it
	 * also applies the new-message colours and the background that depends on the user.
	 */
	public View BuildViewFromTags(Context context, View v) {
		ImageView iconView = (ImageView) v.findViewById(ICON_IMG_VIEW);
		if (iconView!= null) {
			try {
				// The placeholder is set before BuildIconImageView runs, so the view starts from
				// the default icon rather than the image it showed before.
				iconView.setImageResource(ApplicationData.GetDrawableResource("default_speaker", context));
				
				BuildIconImageView(context, iconView, iconImg);
			}
			catch (OutOfMemoryError e) {
				Log.e("DefinesSpeakerView","OutOfMemoryError: "+e.getLocalizedMessage());
			} catch (Exception e) {
				Log.e("DefinesSpeakerView","Exception: "+e.getLocalizedMessage());
			}
		}
		
		TextView nameView = (TextView) v.findViewById(NAME_TEXT_VIEW);
		if (nameView!= null) {
			nameView.setText(name);
			if (messageIsNew)
				nameView.setTextColor(Color.BLUE);
			else
				nameView.setTextColor(Color.GRAY);
		}
		
		TextView timeView = (TextView) v.findViewById(TIME_TEXT_VIEW);
		if (timeView!= null) {
			timeView.setText(time);
			if (messageIsNew)
				timeView.setTextColor(Color.BLUE);
			else
				timeView.setTextColor(Color.GRAY);
		}
		
		TextView messageView = (TextView) v.findViewById(MESSAGETEXT_TEXT_VIEW);
		if (messageView!= null) {
			messageView.setText(messageText);
		}
		
		LinearLayout vertView = (LinearLayout) v.findViewById(VERTICAL_VIEW);
		if (vertView!= null) {
			if (otherUser)
				vertView.setBackgroundColor(0);
			else {
				vertView.setBackgroundColor(Color.rgb(239, 239, 239));
			}
		}		
		
		return v;
	}
	
	@Override
	public View BuildView(Context context) {
		int smallPad = EPUtility.PixelWidth(5);
		int largePad = EPUtility.PixelWidth(10);
		vertLayout = new LinearLayout(context);
		vertLayout.setOrientation(LinearLayout.VERTICAL);
		vertLayout.setTag(this);
		
		vertLayout.setId(VERTICAL_VIEW);
		
		//-------------------------
		// Name/Time bar
		//-------------------------
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vertLayout.addView(headerLayout);		
		
		nameTv = new TextView(context);
		nameTv.setPadding(largePad, smallPad, 0, smallPad);
		nameTv.setMinimumHeight(15);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nameTv.setText(name);
		nameTv.setId(NAME_TEXT_VIEW);
		nameTv.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		nameTv.setGravity(Gravity.LEFT);
		headerLayout.addView(nameTv);

		timeTv = new TextView(context);
		timeTv.setPadding(0, smallPad, largePad, smallPad);
		timeTv.setMinimumHeight(15);
		timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		timeTv.setText(time);
		timeTv.setId(TIME_TEXT_VIEW);
		// A width of MATCH_PARENT with right gravity makes the time field fill the rest of the
		// header, so the time lines up against the right edge while the name keeps its wrapped
		// width.
		timeTv.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		timeTv.setGravity(Gravity.RIGHT);
		headerLayout.addView(timeTv);
		
		//-------------------------
		// Icon/Message text bar
		//-------------------------
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vertLayout.addView(footerLayout);		
		
		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		iconLayout.setPadding(largePad, 0, 0, largePad);
		footerLayout.addView(iconLayout);
		
		iconIv = new ImageView(context);
		iconIv.setId(ICON_IMG_VIEW);
		iconIv.setScaleType(ScaleType.CENTER_CROP);
		// The icon is loaded while the tree is being built, and BuildIconImageView then replaces
		// the scale type and layout size with its own values.
		BuildIconImageView(context, iconIv, iconImg);
		iconLayout.addView(iconIv);
		
		messageTextTv = new TextView(context);
		messageTextTv.setPadding(largePad, 0, largePad, smallPad);
		messageTextTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		messageTextTv.setText(messageText);
		messageTextTv.setId(MESSAGETEXT_TEXT_VIEW);
		// The text colour is applied only here, so a change made through SetMessageTextColor after
		// BuildView is not shown by ReuseView or BuildViewFromTags.
		messageTextTv.setTextColor(messageTextColor);
		messageTextTv.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerLayout.addView(messageTextTv);		

		return vertLayout;
		
	}
	
	/**
	 * Rewrites the icon, name, time and message text of the widgets built by BuildView. The
	 * colours and the background stay as they were built.
	 */
	public View ReuseView(Context context) {

		BuildIconImageView(context, iconIv, iconImg);
		
		nameTv.setText(name);
		
		timeTv.setText(time);
		
		messageTextTv.setText(messageText);
		
		return vertLayout;
	}
	
	/**
	 * Clears some widget references. Calling ReuseView after this throws NullPointerException at
	 * nameTv.
	 */
	public void Destroy() {
		vertLayout = null;
		nameTv = null;
		timeTv = null;
		messageTv = null;
	}
	
}
