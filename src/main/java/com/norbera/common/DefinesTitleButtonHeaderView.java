/*
 * Builds a coloured header bar: a RelativeLayout that overlays a left button strip, a right button
 * strip and a full-width centred title column. Setters record the button images, button tags,
 * title text and title image in fields, and BuildView reads those fields when it creates the
 * views. Setters called after BuildView also update the live views, because BuildView keeps
 * references to them. Every image button gets the click listener passed to the constructor and
 * carries its tag name, so that listener tells the buttons apart by view tag. The title's maximum
 * width is recalculated whenever the text or a tag changes, so it stays clear of the buttons.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DefinesTitleButtonHeaderView extends DefinesView {

	ImageButton ivRight = null;
	
	int height = 0;
	String title = "";
	
	// left button 1
	String tagNameL1 = "";
	/**
	 * Tags for the two right slots. BuildView creates a slot only when both its tag and its image
	 * name are non-empty, but SetTitleWidth counts a side by non-empty tags alone.
	 */
	String tagNameR1 = "";
	String tagNameR2 = "";
	
	String buttonImgL1 = "";
	String buttonImgR1 = "";
	String buttonImgR2 = "";
	/**
	 * These stay null until BuildView creates the matching slot, so the setters check for null
	 * before touching them.
	 */
	ImageView imgButtonL1 = null;
	ImageView imgButtonR1 = null;
	ImageView imgButtonR2 = null;

	String filterImg = "";
	String	titleImgName = "";
	ImageView	titleImg = null;
	/**
	 * One listener is shared by every image button; it receives the clicked view, whose tag names
	 * the slot's action.
	 */
	View.OnClickListener handler = null;
	/**
	 * When this flag is false, BuildView replaces L1 with the home button, overriding any L1 set
	 * earlier.
	 */
	boolean	bShowHome = false;
	boolean twitterButtonsEnabled = false;
	boolean	filterButtonEnabled = false;
	boolean	filterButtonSelected = false;
	/**
	 * Kept so that SetTitleWidth can read the display through the activity's window manager.
	 */
	NorbeRaActivity activity = null;
	LinearLayout verLayout = null;
	TextView	tv = null;
	
	public DefinesTitleButtonHeaderView(NorbeRaActivity act, View.OnClickListener h, boolean bShwHome) {
		super(act);
		activity = act;
		bShowHome = bShwHome;
		handler = h;
	}
	
	/**
	 * Only "L1", "R1" and "R2" are recognised; any other ID changes nothing. Before BuildView this
	 * only records the name; afterwards it also resolves the drawable resource and swaps the live
	 * image.
	 */
	public void SetImg(Context c, String img, String buttonID) {
		if (buttonID.equals("L1")) {
			buttonImgL1 = img;
			if (imgButtonL1 != null) {
				int resID = ApplicationData.GetDrawableResource(buttonImgL1, c);
				imgButtonL1.setImageResource(resID);
			}
		} else if (buttonID.equals("R1")) {
			buttonImgR1 = img;
			if (imgButtonR1 != null) {
				int resID = ApplicationData.GetDrawableResource(buttonImgR1, c);
				imgButtonR1.setImageResource(resID);
			}
		} else if (buttonID.equals("R2")) {
			buttonImgR2 = img;
			if (imgButtonR2 != null) {
				int resID = ApplicationData.GetDrawableResource(buttonImgR2, c);
				imgButtonR2.setImageResource(resID);
			}
		}
	}
	
	/**
	 * After storing the tag, the title width is recomputed, because SetTitleWidth counts each
	 * side's buttons by their non-empty tags.
	 */
	public void SetTag(Context c, String tagName, String buttonID) {
		if (buttonID.equals("L1")) {
			tagNameL1 = tagName;
			if (imgButtonL1 != null) {
				imgButtonL1.setTag(tagNameL1);
			}
		} else if (buttonID.equals("R1")) {
			tagNameR1 = tagName;
			if (imgButtonR1 != null) {
				imgButtonR1.setTag(tagNameR1);
			}
		} else if (buttonID.equals("R2")) {
			tagNameR2 = tagName;
			if (imgButtonR2 != null) {
				imgButtonR2.setTag(tagNameR2);
			}
		}
		SetTitleWidth();
	}
	
	/**
	 * The name is always stored for BuildView, but the displayed image changes only when a view
	 * exists and the name is non-empty.
	 */
	public void SetTitleImage(String imgName) {
		titleImgName = imgName;
		if ((titleImg != null) && (!titleImgName.equals(""))) {
			titleImg.setImageBitmap(ApplicationData.GetBitmap(titleImgName, context));
		}
	}
	
	/**
	 * For an empty name this returns a bare ImageView with no bitmap and no layout params, so it
	 * still takes a place in the left strip.
	 */
	public ImageView CreateTitleImage() {
		ImageView iv = new ImageView(context);

		if (!titleImgName.equals("")) {
			iv.setImageBitmap(ApplicationData.GetBitmap(titleImgName, context));
			LayoutParams layout = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			iv.setLayoutParams(layout);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return (iv);
	}
	
	/**
	 * The image is set before the tag, so SetTag's width recalculation runs once both values are
	 * in place.
	 */
	public void SetButton(Context c, String tagName, String img, String buttonID) {
		SetImg(c, img, buttonID);
		SetTag(c, tagName, buttonID);
	}
	
	/**
	 * Before BuildView this only stores the title; BuildView later calls SetText(title) to put it
	 * into the new TextView.
	 */
	public void SetText(String val) {
		title = val;
		if (tv != null) {
			tv.setText(val);
			SetTitleWidth();
		}
	}
	
	/**
	 * Reserves the wider side's button width on both sides because the title is centred. For
	 * example, on a 1080-pixel display with one left tag and two right tags, if PixelHeight(48)
	 * returned 144, imageWidth is 144 × 2 = 288, and the cap is 1080 − 576 − 10 = 494.
	 */
	private void SetTitleWidth() {
		if (tv != null) {
			// Assume that left side  and right are the same size
			int cntLeft = 0;
			int cntRight = 0;
			if (!tagNameL1.equals("")) {
				cntLeft++;
			}
			if (!tagNameR1.equals("")) {
				cntRight++;
			}
			if (!tagNameR2.equals("")) {
				cntRight++;
			}
			Display d = activity.getWindowManager().getDefaultDisplay();
			int width = d.getWidth();
			// Width of the button images on both sides
			
			int imageWidth = EPUtility.PixelHeight(48)* Math.max(cntLeft,cntRight);
			width = width - (imageWidth * 2) - 10;
			tv.setMaxWidth(width);
		}
	}
	
	/**
	 * Header height is 60 units scaled by EPUtility; BuildView uses it for the strips, separators
	 * and title column.
	 */
	public int GetHeight() {
		return EPUtility.PixelHeight(60);
	}
	
	/**
	 * The layouts are added in this order: left strip, right strip, title column. Children of a
	 * RelativeLayout with no positioning rules stack at the top-left, and later children draw over
	 * earlier ones, so the title column sits on top.
	 */
	@Override
	public View BuildView(Context c) {
		int	h = GetHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		RelativeLayout relLayout = new RelativeLayout(c);
		relLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout leftButtonsLayout = new LinearLayout(c);
		leftButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftButtonsLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, h));
		leftButtonsLayout.setGravity(Gravity.LEFT);
		relLayout.addView(leftButtonsLayout);
		
		LinearLayout rightButtonsLayout = new LinearLayout(c);
		rightButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightButtonsLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, h));
		rightButtonsLayout.setGravity(Gravity.RIGHT);
		relLayout.addView(rightButtonsLayout);
		
		// This runs at build time, so a home button forced here replaces whatever SetButton stored
		// for L1.
		if (!bShowHome) {
			tagNameL1 = "HomeButton";
			buttonImgL1 = "menuab_home_xml";
		}
		
		if (!tagNameL1.equals("") && !buttonImgL1.equals("")) {
			// The L1 image is added before its separator, so the line falls on the title side of
			// the button.
			LinearLayout buttonLayoutL1 = ButtonLayout(60,48,Gravity.LEFT);
			leftButtonsLayout.addView(buttonLayoutL1);
			imgButtonL1 = CreateImgButton(c, buttonImgL1, tagNameL1);
			buttonLayoutL1.addView(imgButtonL1);
			View vLineL1 = VLine(c, h);					
			buttonLayoutL1.addView(vLineL1);
		}
		
		if (!tagNameR1.equals("") && !buttonImgR1.equals("")) {
			// On the right the separator is added first, so again the line faces the title.
			LinearLayout buttonLayoutR1 = ButtonLayout(60,48,Gravity.RIGHT);
			rightButtonsLayout.addView(buttonLayoutR1);
			View vLineR1 = VLine(c, h);
			buttonLayoutR1.addView(vLineR1);					
			imgButtonR1 = CreateImgButton(c, buttonImgR1, tagNameR1);
			buttonLayoutR1.addView(imgButtonR1);
		}
		
		if (!tagNameR2.equals("") && !buttonImgR2.equals("")) {
			// R2 goes into the right strip after R1, so it sits to R1's right, nearest the screen
			// edge.
			LinearLayout buttonLayoutR2 = ButtonLayout(60,48,Gravity.RIGHT);
			rightButtonsLayout.addView(buttonLayoutR2);

			View vLineR2 = VLine(c, h);
			buttonLayoutR2.addView(vLineR2);
			imgButtonR2 = CreateImgButton(c, buttonImgR2, tagNameR2);
			buttonLayoutR2.addView(imgButtonR2);
		}
		int color;
		color = ApplicationData.Get(c).BANNER_COLOR;
		relLayout.setBackgroundColor(color);

		// Stored in a field so the title column outlives BuildView; it spans the full width at
		// header height and centres its child both ways.
		verLayout = new LinearLayout(c);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, h));
		verLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		verLayout.setHorizontalFadingEdgeEnabled(true);
		relLayout.addView(verLayout);
		
		titleImg = CreateTitleImage();
		// The title image joins the left strip after L1, so it appears just right of the home
		// button.
		leftButtonsLayout.addView(titleImg);
		
		// Create a textview for display.
		tv = new TextView(c);
		// Leave space for Home Button
		tv.setMaxWidth(width - EPUtility.PixelWidth(60));
		// The max width set above is provisional: the SetText(title) call below runs
		// SetTitleWidth, which replaces it with a cap based on the button counts.
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setPadding(5, 2, 5, 2);
		// With a single line and END ellipsize, text longer than the width cap is cut off with an
		// ellipsis.
		tv.setLines(1);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setBackgroundColor(Color.TRANSPARENT);
		// Apply The New Text To The Text Box
		SetText(title);
		// Change text color depending on background color
		if (EPUtility.ColorIsLight(color)) {
			tv.setTextColor(Color.BLACK);
		}
		else {
			tv.setTextColor(Color.WHITE);
		}
		verLayout.addView(tv);
			
		return (relLayout);
	}
	
	private LinearLayout ButtonLayout(int h, int w, int gravLeftRight) {
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		buttonLayout.setGravity(gravLeftRight);
		// This call replaces the gravity set on the line above, so each slot ends up with vertical
		// centring only.
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
		return (buttonLayout);
	}
	
	/**
	 * A resource ID of 0 means no drawable was found; the view is still created with its tag and
	 * listener, so it still reports clicks but shows no image.
	 */
	private ImageView CreateImgButton(Context c, String img, String tagName) {
		int r = ApplicationData.GetDrawableResource(img, c);
		Resources res = c.getResources();
		Drawable drawable = null;
		if (r != 0) {
			drawable = res.getDrawable(r);
		}
		ImageView imgButton = new ImageView(c);
		imgButton.setLayoutParams(new LayoutParams(
				EPUtility.PixelHeight(48), EPUtility.PixelHeight(60)));
		if (drawable != null) {
			imgButton.setImageDrawable(drawable);
			imgButton.setMinimumHeight(EPUtility.PixelHeight(drawable));
			imgButton.setMinimumWidth(EPUtility.PixelWidth(drawable));
		}
		imgButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgButton.setBackgroundColor(Color.TRANSPARENT);
		imgButton.setTag(tagName);
		imgButton.setOnClickListener(handler);
		return (imgButton);
	}
	
	/**
	 * A 1-pixel-wide line of a fixed colour, h pixels tall, wrapped in a LinearLayout that centres
	 * it vertically.
	 */
	private View VLine(Context c, int h) {
		LinearLayout vLine = new LinearLayout(c);
		vLine.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iv = new ImageView(c);
		iv.setBackgroundColor(Color.parseColor("#AFAFAFAF"));
		iv.setLayoutParams(new LayoutParams(1, h));
		vLine.addView(iv);
		return (vLine);
	}

}
