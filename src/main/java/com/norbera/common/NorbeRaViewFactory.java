/*
 * Builds the app's list cells, dialogs, banners and media cells from code, so each screen gets the
 * same look without XML layouts. Most cell types come in pairs: a Create method builds a fresh
 * view tree whose children carry string tags, and a Fill method updates a recycled view by finding
 * those tagged children and resetting their content. Note, like and schedule flags are read from
 * the shared user profile in ApplicationData, and some layout choices read the static bHighDensity
 * and screenWidth fields of NorbeRaActivity. Media cells pick a Defines* view class from a type
 * string, either taken from a media XML element or passed in directly.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Provides a quick way to create view objects so that they have a common look/feel.
 *
 */
public class NorbeRaViewFactory {

	/**
	 * Returns an ImageView with no image, tagged "adImage" so a caller can find it later with
	 * findViewWithTag and fill it.
	 */
	public static View BuildAdImageView(Context context) {
		ImageView iv = new ImageView(context);
		iv.setTag("adImage");
		return iv;
	}

	/**
	 * Sets the title and the three lines at indexes 0, 1 and 2 before building, so every line is
	 * in place when BuildView lays out the view.
	 */
	public static View CreateTitle3LineView(Activity activity, String title, String line1, String line2, String line3) {
		DefinesTitle3Lines definesView = new DefinesTitle3Lines(activity);
		definesView.SetTitle(title);
		definesView.SetLine(0, line1);
		definesView.SetLine(1, line2);
		definesView.SetLine(2, line3);
		return definesView.BuildView(activity);
	}

	/**
	 * Builds a contact card for the speaker at speakerIndex in speakersXml; the click handler is
	 * handed to the card and not kept here.
	 */
	public static View CreateContactCellView(Activity activity, SpeakersXml speakersXml, int speakerIndex, View.OnClickListener handler) {
		DefinesContactCardView contact = new DefinesContactCardView(activity, speakersXml, speakerIndex, true, handler);
		return contact.BuildView(activity);
	}

	/**
	 * Fill the cells based on speaker data
	 */

	public static View FillSpeakerCellView(Activity activity, Context context, View v, SpeakerData speakerData, DefinesSpeakerViewHandler handler) {
		// bNote becomes true only when a note item exists and its value is non-empty, so a saved
		// but empty note shows no note icon; a missing item also leaves it false.
		boolean bNote = false;
		boolean bLike = false;
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("speakers", "note", speakerData.GetId());
		if(item != null) {
			if(!item.GetVal().equals("")) {
				bNote = true;
			} else bNote = false;
		}
		// A like needs only an existing profile item; its value is not checked, unlike the note
		// above.
		bLike = ApplicationData.GetUserProfile().ItemExists("speakers", "like", speakerData.GetId());
		DefinesSpeakerView speakerView = new DefinesSpeakerView(context, handler);
		speakerView.SetStoreImages(activity, true);
		speakerView.SetIconImage(speakerData.GetImage());
		speakerView.SetParameters(speakerData.GetFirstName(), speakerData.GetLastName(), speakerData.GetTitle(), speakerData.GetOrg(), bNote, bLike, false);
		// No new layout is built here; v must be a cell that CreateSpeakerCellView built earlier,
		// because BuildViewFromTags finds its parts by tag and changes them in place.
		return speakerView.BuildViewFromTags(context, v);
	}

	/**
	 * Create cells in the speaker list view
	 */

	public static View CreateSpeakerCellView(Activity activity, Context context, SpeakerData speakerData, DefinesSpeakerViewHandler handler) {
		// Uses the same note and like rules as FillSpeakerCellView, so a new cell and a recycled
		// cell show the same icons for the same speaker.
		boolean bNote = false;
		boolean bLike = false;
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("speakers", "note", speakerData.GetId());
		if(item != null) {
			if(!item.GetVal().equals("")) {
				bNote = true;
			} else bNote = false;
		}
		bLike = ApplicationData.GetUserProfile().ItemExists("speakers", "like", speakerData.GetId());
		DefinesSpeakerView speakerView = new DefinesSpeakerView(context, handler);
		speakerView.SetStoreImages(activity, true);
		speakerView.SetIconImage(speakerData.GetImage());
		speakerView.SetParameters(speakerData.GetFirstName(), speakerData.GetLastName(), speakerData.GetTitle(), speakerData.GetOrg(), bNote, bLike, false);
		// The fresh view is passed straight through BuildViewFromTags, so new cells and recycled
		// cells get their content from the same tag-based code.
		View v = speakerView.BuildView(context);
		return speakerView.BuildViewFromTags(context, v);
	}

	/**
	 * Create simple dialog view asking for the event name
	 */

	public static View CreateFindEventDialogView(Context context, View.OnClickListener listener, String icon, String title, String subTitle, boolean bExit, EditText eventEdit) {
		// Builds a vertical stack from top to bottom: an icon and title row, an optional subtitle,
		// an optional event name field, and a row holding cancel and OK buttons.
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setGravity(Gravity.TOP);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout iconTitleLayout = new LinearLayout(context);
		iconTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		iconTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView iv = new ImageView(context);
		// The icon name becomes an asset path, so icon "find" loads "images/find.png".
		ApplicationData.AddImageToImageView(context, iv, "images/" + icon + ".png");
		iv.setPadding(10, 10, 10, 10);
		iconTitleLayout.addView(iv);
		TextView titleTv = new TextView(context);
		titleTv.setGravity(Gravity.TOP);
		titleTv.setText(title);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setPadding(10, 10, 10, 10);
		iconTitleLayout.addView(titleTv);
		verLayout.addView(iconTitleLayout);

		// The subtitle row is added only for a non-null, non-empty subTitle; otherwise the field
		// or buttons follow the title row directly.
		if (subTitle != null && subTitle.length() > 0) {
			LinearLayout paddingLayout4 = new LinearLayout(context);
			paddingLayout4.setOrientation(LinearLayout.VERTICAL);
			paddingLayout4.setPadding(10,3,10,3);
			TextView stv = new TextView(context);
			stv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			stv.setText(subTitle);
			paddingLayout4.addView(stv);
			verLayout.addView(paddingLayout4);
		}

		// The caller creates and keeps eventEdit and reads the typed text from it after a click;
		// this method only styles it and places it in the dialog.
		if (eventEdit != null) {
			LinearLayout paddingLayout = new LinearLayout(context);
			paddingLayout.setOrientation(LinearLayout.VERTICAL);
			paddingLayout.setPadding(10,3,10,3);
			// The field is kept 40 pixels narrower than the screen, so a 480-pixel screen gives a
			// minimum width of 440.
			eventEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
			eventEdit.setHint("Event Name");
			eventEdit.setGravity(Gravity.TOP);
			paddingLayout.addView(eventEdit);
			verLayout.addView(paddingLayout);
		}

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		horLayout.setPadding(10,3,10,3);
		Button okButton = new Button(context);
		// One listener serves both buttons, so the tags "event:ok" and "event:cancel" are how it
		// tells them apart through getTag.
		okButton.setTag("event:ok");
		okButton.setText(EPLocal.GetString(82));
		// These layout params are replaced when the button is added with buttonWeight below,
		// because addView with params sets the child's params.
		okButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		okButton.setOnClickListener(listener);
		Button cancelButton = new Button(context);
		cancelButton.setTag("event:cancel");
		// bExit only picks which localized string labels the cancel button; the tag and listener
		// stay the same.
		if (bExit == true) {
			cancelButton.setText(EPLocal.GetString(198));
		} else {
			cancelButton.setText(EPLocal.GetString(13));
		}
		cancelButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		cancelButton.setOnClickListener(listener);

		// Both buttons get weight 1 with the same params, so they split the row width equally;
		// cancel is added first and so sits on the left.
		LinearLayout.LayoutParams buttonWeight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonWeight.weight = 1;
		horLayout.addView(cancelButton, buttonWeight);
		horLayout.addView(okButton,     buttonWeight);
		verLayout.addView(horLayout);
		return verLayout;
	}

	/**
	 * Create simple dialog asking for badge name or user name and password.
	 */

	public static View CreateUsernameDialogView(Context context, View.OnClickListener listener, String icon, String title, String subTitle, String badgeHint, EditText badgeEdit, EditText userEdit, EditText passEdit) {
		// pixelSize5 pads the icon and title by a density-scaled amount, while the rows below keep
		// fixed pixel padding of 10 and 3.
		int pixelSize5 = EPUtility.PixelSize5();
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setGravity(Gravity.TOP);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout iconTitleLayout = new LinearLayout(context);
		iconTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		iconTitleLayout.setOrientation(LinearLayout.HORIZONTAL);

		// A transparent ImageButton is used here, and its drawable is looked up as a resource by
		// name rather than as an asset path as in the event dialog.
		ImageButton iv = new ImageButton(context);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setImageResource(ApplicationData.GetDrawableResource(icon, context));
		iv.setPadding(pixelSize5, pixelSize5, pixelSize5, pixelSize5);
		iconTitleLayout.addView(iv);

		TextView titleTv = new TextView(context);
		titleTv.setGravity(Gravity.TOP);
		titleTv.setText(title);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setPadding(pixelSize5, pixelSize5, pixelSize5, pixelSize5);
		iconTitleLayout.addView(titleTv);
		verLayout.addView(iconTitleLayout);

		if (subTitle != null && subTitle.length() > 0) {
			LinearLayout paddingLayout4 = new LinearLayout(context);
			paddingLayout4.setOrientation(LinearLayout.VERTICAL);
			paddingLayout4.setPadding(10,3,10,3);
			TextView stv = new TextView(context);
			stv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			stv.setText(subTitle);
			paddingLayout4.addView(stv);
			verLayout.addView(paddingLayout4);
		}

		// The badge field appears only when badgeEdit is given; the Done action on its keyboard
		// fits a form that can be sent with just the badge.
		if (badgeEdit != null) {
			LinearLayout paddingLayout3 = new LinearLayout(context);
			paddingLayout3.setOrientation(LinearLayout.VERTICAL);
			paddingLayout3.setPadding(10,3,10,3);
			badgeEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
			badgeEdit.setHint(badgeHint);
			badgeEdit.setGravity(Gravity.TOP);
			badgeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			badgeEdit.setSingleLine();
			paddingLayout3.addView(badgeEdit);
			verLayout.addView(paddingLayout3);

			// The "or" divider is added only when both a badge field and a user field exist, so it
			// always sits between two input choices.
			if (userEdit != null) {
				LinearLayout orLayout = new LinearLayout(context);
				orLayout.setOrientation(LinearLayout.HORIZONTAL);
				orLayout.setGravity(Gravity.CENTER);
				TextView tv = new TextView(context);
				tv.setText("or");
				orLayout.addView(tv);
				verLayout.addView(orLayout);
			}
		}

		if (userEdit != null) {
			LinearLayout paddingLayout = new LinearLayout(context);
			paddingLayout.setOrientation(LinearLayout.VERTICAL);
			paddingLayout.setPadding(10,3,10,3);
			// The user name field asks for plain text and uses Next, so the keyboard moves focus
			// on toward the password field added after it.
			userEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			userEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
			userEdit.setHint(EPLocal.GetString(133));
			userEdit.setGravity(Gravity.TOP);
			userEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			userEdit.setSingleLine();
			paddingLayout.addView(userEdit);
			verLayout.addView(paddingLayout);
		}
		if (passEdit != null) {
			LinearLayout paddingLayout2 = new LinearLayout(context);
			paddingLayout2.setOrientation(LinearLayout.VERTICAL);
			paddingLayout2.setPadding(10,3,10,3);
			// The input type marks the text as a password, and PasswordTransformationMethod masks
			// the shown characters.
			passEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passEdit.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
			passEdit.setHint(EPLocal.GetString(85));
			passEdit.setTransformationMethod(new PasswordTransformationMethod());
			passEdit.setGravity(Gravity.TOP);
			paddingLayout2.addView(passEdit);
			verLayout.addView(paddingLayout2);
		}

		LinearLayout horLayout = new LinearLayout(context);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		horLayout.setPadding(10,3,10,3);

		Button okButton = new Button(context);
		// The tags "user:ok" and "user:cancel" let the shared listener tell this dialog's buttons
		// apart from those of the event dialog.
		okButton.setTag("user:ok");
		okButton.setText(EPLocal.GetString(82));
		okButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		okButton.setOnClickListener(listener);

		Button cancelButton = new Button(context);
		cancelButton.setTag("user:cancel");
		cancelButton.setText(EPLocal.GetString(13));
		cancelButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		cancelButton.setOnClickListener(listener);

		// As in the event dialog, the equal weights split the row, with cancel on the left and OK
		// on the right.
		LinearLayout.LayoutParams buttonWeight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonWeight.weight = 1;
		horLayout.addView(cancelButton, buttonWeight);
		horLayout.addView(okButton,     buttonWeight);
		verLayout.addView(horLayout);

		return verLayout;
	}

	/**
	 * Create a cell displaying a vendor/exhibitor with logo, vendor name, location, star, and note icon.
	 *
	 * @param activity is the main activity
	 * @param img - vendor image (expo-logos)  returned from VendorData.GetImage()
	 * @param title - vendor title (VendorData.GetName())
	 * @param location (VendorData.GetLocation())
	 * @param bNote - are there notes associated with the vendor id.  Also see UserProfile.ItemExists()
	 * @param bLike
	 */

	public static View CreateExhibitorPreviewView(Activity activity, String img, String title, String location, boolean bNote, boolean bLike) {
		// Passes a null download handler, so the cell is built without one.
		return CreateExhibitorPreviewView(activity, null, img, title, location, bNote, bLike);
	}

	public static View CreateExhibitorPreviewView(Activity activity, DownloadLibraryHandler handler, String img, String title, String location, boolean bNote, boolean bLike) {
		DefinesStandardMediaView titleView = new DefinesStandardMediaView(activity, handler);
		// Color.parseColor throws IllegalArgumentException for a malformed EP_BACKGROUND_COLOR;
		// nothing here catches it, unlike the banner and media color code below.
		titleView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(activity).EP_BACKGROUND_COLOR));
		titleView.SetStoreImages(activity, true);
		titleView.SetDefaultIconImage(activity, "default_expo");
		titleView.SetIconImage(img);
		// Only a background that parses to exactly opaque black gets the rounded corner background
		// image; every other color keeps the plain background.
		if (Color.parseColor(ApplicationData.Get(activity).EP_BACKGROUND_COLOR) == Color.BLACK)
			titleView.SetBgImg("default_roundedcornerbg");
		titleView.ShowAccessory(true);
		titleView.SetBackgroundBack();
		// A null title or location leaves that text at whatever the view holds by default instead
		// of setting it to null.
		if (title != null) {
			titleView.SetTitle(title);
		}
		if (location != null) {
			titleView.SetSubTitle(location);
		}
		titleView.SetNote(bNote);
		titleView.SetLike(bLike);
		return titleView.BuildView(activity);
	}

	/**
	 * show/hide mini icons
	 * @param v
	 * @param val
	 * @param name
	 */

	public static void SetMiniIcon(View v, boolean val, String name) {
		// findViewWithTag searches v and all its children; a missing tag is ignored, but a match
		// that is not an ImageView would throw ClassCastException at this cast.
		ImageView iv = (ImageView)v.findViewWithTag(name);
		if (iv != null) {
			if (val == true) {
				iv.setVisibility(LinearLayout.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout, so hiding one mini icon does not
				// move the icons next to it.
				iv.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}

	/**
	 * Add 20x20 pixel (30x30 on high density) Mini icon images  (small stars, notes, etc.)
	 * @param context - the context
	 * @param relLayout to add the icon to
	 * @param screenWidth - the width of th screen (doesn't have to be true)
	 * @param offset - the offset to the image
	 * @param imageName - filename of the image
	 * @param name - tagname (not applied to the icon)
	 * @param val - whether or not the icon should be shown
	 */

	public static void AddMiniIcon(Context context, RelativeLayout relLayout, int screenWidth, int offset, String imageName, String name, boolean val){
		// Calls the full overload with bDimmed false, so the icon is drawn at full opacity.
		AddMiniIcon(context, relLayout, screenWidth, offset, imageName, name, val, false);
	}

	public static void AddMiniIcon(Context context, RelativeLayout relLayout, int screenWidth, int offset, String imageName, String name, boolean val, boolean bDimmed){
		ImageView iv = new ImageView(context);
		// The icon size is a fixed pixel count chosen only by the bHighDensity flag: 30 by 30 on
		// high density, 20 by 20 otherwise.
		if (NorbeRaActivity.bHighDensity == true) {
			iv.setLayoutParams(new LayoutParams(30, 30));
		} else {
			iv.setLayoutParams(new LayoutParams(20, 20));
		}
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);
		// The left padding pushes the icon toward the right edge; with screenWidth 480 and offset
		// 40 the icon starts 440 pixels in.
		iv.setPadding(screenWidth - offset, 0, 0, 0);
		iv.setImageBitmap(ApplicationData.GetBitmap(imageName, context));
		if (val == true) {
			iv.setVisibility(LinearLayout.VISIBLE);
		} else {
			iv.setVisibility(LinearLayout.INVISIBLE);
		}
		// ImageView.setAlpha takes 0 to 255 here, so 128 draws the icon at about half opacity and
		// 255 at full opacity.
		if (bDimmed == true) {
			iv.setAlpha(128);
		} else {
			iv.setAlpha(255);
		}
		relLayout.addView(iv);
	}

	public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible) {
		// An id of 0 tells the full overload to leave the image without an id.
		AddAbsoluteBitmap(context, relLayout, bitmapName, tagName, xOffset, yOffset, bJustifyRight, width, height, alpha, visible, 0);
	}

	/**
	 * The image is wrapped in a LinearLayout that fills the RelativeLayout, so setting RIGHT
	 * gravity on the wrapper is what right-justifies the image.
	 */
	public static void AddAbsoluteBitmap(Context context, RelativeLayout relLayout, String bitmapName, String tagName, int xOffset, int yOffset, boolean bJustifyRight, int width, int height, int alpha, boolean visible, int id) {
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (bJustifyRight == true) {
			imageLayout.setGravity(Gravity.RIGHT);
		}
		relLayout.addView(imageLayout);
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setTag(tagName);
		// Zero is skipped so the view keeps its default id rather than getting id 0.
		if (id != 0)
			iv.setId(id);
		if (visible == true) {
			iv.setVisibility(LinearLayout.VISIBLE);
		} else {
			// A hidden bitmap uses GONE and takes no space, unlike mini icons, which use INVISIBLE
			// and keep theirs.
			iv.setVisibility(LinearLayout.GONE);
		}
		// The offsets are added to the size because they are used as padding inside the view; a
		// width of 50 with xOffset 10 gives a 60-pixel view with 50 pixels left for the bitmap.
		iv.setLayoutParams(new LayoutParams(width + xOffset, height + yOffset));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A right-justified image takes its horizontal offset as right padding, so the offset is
		// measured from the right edge instead of the left.
		if (bJustifyRight == true) {
			iv.setPadding(0, yOffset, xOffset, 0);
		} else {
			iv.setPadding(xOffset, yOffset, 0, 0);
		}
		iv.setImageBitmap(ApplicationData.GetBitmap(bitmapName, context));
		iv.setAlpha(alpha);
		imageLayout.addView(iv);
	}

	/**
	 * Create Cell View with two text lines - Vendor name and Vendor location.
	 *
	 * @param context
	 * @param title
	 * @param subTitle
	 * @param bNote
	 * @param bLike
	 */

	public static View CreateExhibitorTextView(Context context, String title, String subTitle, boolean bNote, boolean bLike) {
		// The context is cast to Activity to reach the window manager, so a non-Activity context
		// throws ClassCastException; getWidth returns the display width in pixels.
		Display display = ((Activity)context).getWindowManager(). getDefaultDisplay();
		int screenWidth = display.getWidth();
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		// PixelWidth scales 100 to the device, unlike the fixed pixel padding used for the arrow
		// and icons below.
		relLayout.setMinimumWidth(EPUtility.PixelWidth(100));
		// text layout
		DefinesTitleSubTitleView titleView = new DefinesTitleSubTitleView(context);
		titleView.SetGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		titleView.SetTitle(title);
		titleView.SetSubTitle(subTitle);
		relLayout.addView(titleView.BuildView(context));
		ImageView iv_access = new ImageView(context);
		iv_access.setBackgroundColor(Color.TRANSPARENT);
		int height = EPUtility.PixelHeight(80);
		// The arrow sits 20 pixels from the right edge, and its top padding is (height - 22) / 2,
		// so a cell height of 120 gives 49.
		iv_access.setPadding(screenWidth - 20, (height - 22) / 2, 0, 0);
		iv_access.setImageBitmap(ApplicationData.GetBitmap("arrow", context));
		relLayout.addView(iv_access);
		// The star uses offset 40 and the note offset 20, so the star is placed 20 pixels to the
		// left of the note.
		AddMiniIcon(context, relLayout, screenWidth, 40, "mini_star", "like", bLike);
		AddMiniIcon(context, relLayout, screenWidth, 20, "mini_note", "note", bNote);
		return relLayout;
	}

	public static View CreateBannerCellView(Context context, String color, String title) {
		int colorVal;
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView bgImage = new ImageView(context);
		// An unparseable color string is logged and replaced by white, so a bad banner color never
		// stops the cell from being built.
		try {
			colorVal = Color.parseColor(color);
		} catch (IllegalArgumentException exc) {
			Log.i("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
			colorVal = Color.WHITE;	// defaults to white
		}
		bgImage.setBackgroundColor(colorVal);
		bgImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The background image's alpha is set just below full, and the gradient_banner drawable is
		// drawn over the solid color.
		bgImage.setAlpha(250);
		int resID = ApplicationData.GetDrawableResource("gradient_banner", context);
		bgImage.setImageResource(resID);
		TextView tv = new TextView(context);
		// The same color string is parsed again for the text background, with the same fallback to
		// white.
		try {
			colorVal = Color.parseColor(color);
		} catch (IllegalArgumentException exc) {
			Log.i("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
			colorVal = Color.WHITE;	// defaults to white
		}
		tv.setBackgroundColor(colorVal);
		tv.setPadding(5, 0, 0, 0);
		tv.setTextColor(Color.WHITE);
		// setTextSize with a plain number uses scaled pixels, so the 12 here follows the user's
		// font size setting.
		tv.setTextSize(12);
		tv.setText(title);
		linLayout.addView(bgImage);
		linLayout.addView(tv);
		return linLayout;
	}

	/**
	 * Creates a banner view with an icon, a title and a gradient background
	 * @param context
	 * @param img - image name
	 * @param title - banner title
	 */

	public static View CreateIconBannerCellView(Context context, String img, String title) {
		// The banner height is a fixed pixel value: 45 on high density and 30 otherwise.
		int height = 30;
		if (NorbeRaActivity.bHighDensity == true) {
			height = 45;
		}
		RelativeLayout relLayout = new RelativeLayout(context);
		// A newly built view has no layout params until some are set, so this usually takes the
		// else branch; a list view expects its rows to carry AbsListView.LayoutParams.
		ViewGroup.LayoutParams params = relLayout.getLayoutParams();
		if (params != null) {
			params.height = height;
			params.width = LayoutParams.MATCH_PARENT;
			relLayout.setLayoutParams(params);
		} else {
			relLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		relLayout.setBackgroundColor(ApplicationData.Get(context).GetBannerColor());
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(Gravity.CENTER_VERTICAL);

		// The three colors go from bottom to top over the banner color, giving a shaded bar drawn
		// by the linLayout background.
		int[] colors = {Color.parseColor("#7F000000"), Color.parseColor("#00FFFFFF"),
				Color.parseColor("#7FFFFFFF")};
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		linLayout.setBackgroundDrawable(g);
		ImageView iv = new ImageView(context);
		iv.setPadding(5, 1, 5, 0);
		String icon = "images/" + img;
		if (NorbeRaActivity.bHighDensity == true) {
			icon += "@2x.png";
		} else {
			icon += ".png";
		}
		ApplicationData.AddImageToImageView(context, iv, icon);
		TextView tv = new TextView(context);
		tv.setPadding(5, 1, 5, 0);
		tv.setTextColor(Color.WHITE);
		// High density screens get text size 12 and others 14, both in scaled pixels.
		if (NorbeRaActivity.bHighDensity == true) {
			tv.setTextSize(12);
		} else {
			tv.setTextSize(14);
		}
		tv.setText(title);
		linLayout.addView(iv);
		linLayout.addView(tv);

		relLayout.addView(linLayout);
		return relLayout;
	}

	public static View CreateIconTitleCellView(Context context, String img, String title) {
		RelativeLayout relLayout = new RelativeLayout(context);
		ViewGroup.LayoutParams params = relLayout.getLayoutParams();
		// As in CreateIconBannerCellView, a new view usually has no params yet, so the else branch
		// sets AbsListView.LayoutParams with 65 or 55 pixels of height.
		if (params != null) {
			if (NorbeRaActivity.bHighDensity == true) {
				params.height = 65;	
			} else {
				params.height = 55;
			}
			params.width = LayoutParams.MATCH_PARENT;
			relLayout.setLayoutParams(params);
		} else {
			int height = 55;
			if (NorbeRaActivity.bHighDensity == true)
				height = 65;
			relLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
		ImageView bgImage = new ImageView(context);
		bgImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bgImage.setAlpha(100);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iv = new ImageView(context);
		iv.setPadding(10, 10, 10, 10);
		// img is used as a full asset path here, with no "images/" prefix or density suffix added.
		ApplicationData.AddImageToImageView(context, iv, img);
		TextView tv = new TextView(context);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(20);
		tv.setText(title);
		linLayout.addView(iv);
		linLayout.addView(tv);
		relLayout.addView(bgImage);
		relLayout.addView(linLayout);
		return relLayout;
	}

	public static View CreateOffsetBannerCellView(Context context, String img, String title, int bgColor) {
		int height = 40;
		if (NorbeRaActivity.bHighDensity == true)
			height = 65;
		RelativeLayout relLayout = new RelativeLayout(context);
		ImageView bgImage = new ImageView(context);
		// A bgColor of -1 keeps the built-in banner color; -1 is also the int value of opaque
		// white, so asking for white gives the default instead.
		int bannerColor = -1118482;
		if (bgColor != -1)
			bannerColor = bgColor;
		bgImage.setBackgroundColor(bannerColor);
		bgImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The background image and the text row both get the same minimum height, so the row stays
		// at least 40 or 65 pixels tall.
		bgImage.setMinimumHeight(height);
		bgImage.setAlpha(100);
		int resID = ApplicationData.GetDrawableResource("gradient_banner", context);
		bgImage.setImageResource(resID);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setMinimumHeight(height);
		linLayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(context);
		// The text's left padding is a fixed pixel count, 75 on high density and 50 otherwise.
		if (NorbeRaActivity.bHighDensity == true) {
			tv.setPadding(75, 0, 5, 0);
		} else {
			tv.setPadding(50, 0, 5, 0);
		}
		// The text color follows the banner color's lightness: black on a light banner and white
		// on a dark one, so the text stays readable.
		if (EPUtility.ColorIsLight(bannerColor)) {
			tv.setTextColor(Color.BLACK);
		} else {
			tv.setTextColor(Color.WHITE);
		}
		tv.setTextSize(14);
		tv.setText(title);
		linLayout.addView(tv);
		relLayout.addView(bgImage);
		relLayout.addView(linLayout);
		return relLayout;
	}

	/**
	 * Create the view for the agenda categories.
	 * @param context
	 * @param index
	 * @param showAccessory - whether the accessory arrow is visible
	 */

	public static View CreateAgendaCategoryView(Activity context, int index, boolean showAccessory) {
		// Row 0 is the overall row, titled by the EP_SCHEDULEGLANCE_TITLE define and counting all
		// items; row n above 0 shows category element n - 1.
		int pixelSize10 = EPUtility.PixelSize10();
		int cellHeight = EPUtility.PixelHeight(80);
		int pixelSize23 = EPUtility.PixelHeight(23);
		Display display = ((Activity)context).getWindowManager(). getDefaultDisplay();
		int screenWidth = display.getWidth();
		Resources res = context.getResources();
		String img = "";
		String imgPath = "";
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setBackgroundColor(Color.TRANSPARENT);
		relLayout.setMinimumWidth(100);
		String txt;
		int pos = index;
		// The overall row always uses the bundled black background asset and never an event image
		// path, so imgPath stays empty and the asset branch below loads it.
		if (index == 0) {
		    if (NorbeRaActivity.bHighDensity == true) {
				img += "images/cat_cell_bg_black@2x.png";
		    } else {
		        img += "images/cat_cell_bg_black.png";
		    }
			txt = ApplicationData.GetDefine(context, "EP_SCHEDULEGLANCE_TITLE");
		} else {
			// Rows are shifted down by one to skip the overall row, so list row 3 reads category
			// element 2.
			index--;
			// The image id comes from GetElement(0, index), while the label text below comes from
			// GetElement(index); a null typeElem only skips the event image and leaves img empty.
			NorbeRaElement typeElem = catXml.GetElement(0, index);
			if (typeElem != null) {
				String id = typeElem.GetAttribute("id");
				if (NorbeRaActivity.bHighDensity == true) {
					img += "event_images/cat_bg_" + id + "@2x.png";
				} else {
					img += "event_images/cat_bg_" + id + ".png";
				}
				imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
			}
			// The trimmed "s" attribute is both the label and the category value used below to
			// count matching agenda items.
			txt = catXml.GetElement(index).GetAttribute("s").trim();
		}
		int numItems = 0;
		// In large data mode the count is skipped entirely, and the number label below is left
		// without text.
		if (ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true") == false) {
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
			// The agenda table is shared, so its selectors are changed in place: the date selector
			// is cleared and a parent selector with an empty value is added, the same parent value
			// that session cells treat as not being a subsession.
			agendaTable.ClearSelector("date");
			agendaTable.AddSelector("parent", "");
			if (pos == 0) {
				numItems = agendaTable.GetNumItems();
			} else {
				// The category selector must be added before GetNumItems and cleared right after,
				// so later users of the shared table do not stay filtered to this category.
				agendaTable.AddSelector("categoryid", txt);
				numItems = agendaTable.GetNumItems();
				agendaTable.ClearSelector("categoryid");
			}
		}
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView iv_access = new ImageView(context);
		// The tags "access", "img", "label" and "num" are how FillAgendaCategoryView later finds
		// these children in a recycled row.
		iv_access.setTag("access");
		iv_access.setBackgroundColor(Color.TRANSPARENT);
		// The arrow's left padding places it 20 pixels from the right edge, and its top padding is
		// (cellHeight - 22) / 2 as in CreateExhibitorTextView.
		iv_access.setPadding(screenWidth - 20, (cellHeight - 22) / 2, 0, 0);
		iv_access.setImageBitmap(ApplicationData.GetBitmap("disclosurebutton", context));
		relLayout.addView(iv_access);
		if (showAccessory == true) {
			iv_access.setVisibility(LinearLayout.VISIBLE);
		} else {
			iv_access.setVisibility(LinearLayout.INVISIBLE);
		}
		ImageView iv = new ImageView(context);
		iv.setTag("img");
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image is a narrow strip pixelSize23 wide and the full cell tall, and CENTER_CROP
		// fills it without distorting the bitmap.
		iv.setLayoutParams(new LayoutParams(pixelSize23, cellHeight));
		// A non-empty event image path is decoded from that file; otherwise the image is loaded
		// from assets using img, which covers both row 0 and categories without an event image.
		if (imgPath != null && !imgPath.equals("")) {
			BitmapDrawable drawable = new BitmapDrawable(imgPath);
			iv.setImageDrawable(drawable);
		} else {
			BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitmapFromAssets(context, img));
			iv.setImageDrawable(drawable);
		}
		linLayout.addView(iv);
		TextView listLabel = new TextView(context);
		listLabel.setTag("label");
		listLabel.setBackgroundColor(Color.TRANSPARENT);
		listLabel.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		listLabel.setPadding(15, 0, 0, 0);
		listLabel.setMinHeight(64);
		// The label width leaves room for the image strip and 60 more pixels, so a 480-pixel
		// screen with a 23-pixel strip allows 397 pixels.
		int maxWidth = screenWidth - 60 - pixelSize23;
		listLabel.setMaxWidth(maxWidth);
		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(txt);
		// The label always takes two lines, and longer titles are cut with an ellipsis at the end.
		listLabel.setLines(2);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		listLabel.setEllipsize(TextUtils.TruncateAt.END);
		listLabel.setMinimumHeight(cellHeight);
		linLayout.addView(listLabel);
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
		TextView numLabel = new TextView(context);
		numLabel.setTag("num");
		numLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		numLabel.setPadding(0, 0, pixelSize10, 0);
		numLabel.setGravity(Gravity.RIGHT);
		if (ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true") == false) {
			// Concatenating with an empty string turns the count into text, so 7 items show as
			// "7".
			numLabel.setText("" + numItems);
		}
		verLayout.addView(numLabel);
		linLayout.addView(verLayout);
		relLayout.addView(linLayout);
		return relLayout;
	}

	/**
	 * Works out the image, text and count exactly as CreateAgendaCategoryView does, then changes
	 * the tagged children of v; v must come from that method, or findViewWithTag returns null and
	 * the calls below throw NullPointerException.
	 */
	public static View FillAgendaCategoryView(Activity context, View v, int index, boolean showAccessory) {
		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		String imgPath = "";
		String txt;
		String img = "";
		int pos = index;
		if (index == 0) {
		    if (NorbeRaActivity.bHighDensity == true) {
				img += "images/cat_cell_bg_black@2x.png";
		    } else {
		        img += "images/cat_cell_bg_black.png";
		    }
			txt = ApplicationData.GetDefine(context, "EP_SCHEDULEGLANCE_TITLE");
		} else {
			index--;
			NorbeRaElement typeElem = catXml.GetElement(0, index);
			if (typeElem != null) {
				String id = typeElem.GetAttribute("id");
				if (NorbeRaActivity.bHighDensity == true) {
					img += "event_images/cat_bg_" + id + "@2x.png";
				} else {
					img += "event_images/cat_bg_" + id + ".png";
				}
				imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
			}
			txt = catXml.GetElement(index).GetAttribute("s").trim();
		}
		int numItems = 0;
		// This count changes the shared agenda table's selectors in the same way and in the same
		// order as CreateAgendaCategoryView.
		if (ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true") == false) {
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
			agendaTable.ClearSelector("date");
			agendaTable.AddSelector("parent", "");
			if (pos == 0) {
				numItems = agendaTable.GetNumItems();
			} else {
				agendaTable.AddSelector("categoryid", txt);
				numItems = agendaTable.GetNumItems();
				agendaTable.ClearSelector("categoryid");
			}
		}
		ImageView iv_access = (ImageView)v.findViewWithTag("access");
		if (showAccessory == true) {
			iv_access.setVisibility(LinearLayout.VISIBLE);
		} else {
			iv_access.setVisibility(LinearLayout.INVISIBLE);
		}
		ImageView iv = (ImageView)v.findViewWithTag("img");
		Resources res = context.getResources();
		// The image is decoded again on each fill, so a recycled row never keeps the previous
		// category's picture.
		if (imgPath != null && !imgPath.equals("")) {
			BitmapDrawable drawable = new BitmapDrawable(imgPath);
			iv.setImageDrawable(drawable);
		} else {
			BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitmapFromAssets(context, img));
			iv.setImageDrawable(drawable);
		}
		TextView numLabel = (TextView)v.findViewWithTag("num");
		// In large data mode the number label is not touched, so it keeps whatever text the
		// recycled view already had.
		if (ApplicationData.GetDefine(context, "EP_LARGE_DATA_MODE").equals("true") == false) {
			numLabel.setText("" + numItems);
		}
		TextView listLabel = (TextView)v.findViewWithTag("label");
		listLabel.setText(txt);
		return v;
	}

	/**
	 * Create Cell view for agenda cell view icon
	 *
	 * @param context
	 * @param agendaData
	 */

	public static View CreateSessionCellView(Activity context, AgendaData agendaData) {
		// The event image variant is chosen from densityDpi, with anything above 160 getting the
		// "@2x" file, rather than from the bHighDensity flag used elsewhere in this class.
		String imgPath = "";
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		DefinesSessionCellView cellView = new DefinesSessionCellView(context);
		String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
		String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
		String location = agendaData.GetLocation();
		String title = agendaData.GetTitle();
		// A null title becomes empty, and newlines become spaces so a title that has line breaks
		// still reads as one line in the cell.
		if (title != null) {
			title = title.replace("\n", " ");
		} else {
			title = new String();
		}
		String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());
		String type = "";
		String img = "event_images/";
		type = agendaData.GetCategory();
		// Categories are matched by comparing their "s" attribute with the session's category, and
		// the first match wins because of the break; with no match img stays "event_images/" and
		// imgPath stays empty.
		int num = catXml.GetNumSubItems(0);
		for (int idx=0;idx<num;idx++) {
			NorbeRaElement elem = catXml.GetElement(idx);
			if (type!=null && type.equals(elem.GetAttribute("s"))) {
				if (metrics.densityDpi > 160) {
					img += "cat_bg_" + elem.GetAttribute("id") + "@2x.png";
				} else {
					img += "cat_bg_" + elem.GetAttribute("id") + ".png";
				}
				imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
				break;
			}
		}
		String subSessionText = "";
		// A non-empty parent id marks the session as a subsession, and only then is the
		// upper-cased subsession title passed to the cell.
		if (!agendaData.GetParentId().equals("")) {
        	subSessionText = ApplicationData.Get(context).EP_SUBSESSION_TITLE.toUpperCase();
		}
		boolean bSchedule = false;
		boolean bLike = false;
		boolean bNote = false;
		// Note, schedule and like flags follow the same rules as the speaker cells, but under the
		// "agenda" section of the user profile.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("agenda", "note", agendaData.GetId());
		if(item != null) {
			if(!item.GetVal().equals("")) {
				bNote = true;
			} else bNote = false;
		}
		bSchedule = ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", agendaData.GetId());
		bLike = ApplicationData.GetUserProfile().ItemExists("agenda", "like", agendaData.GetId());
		// Both the relative img and the resolved imgPath are passed, so the cell can use the event
		// file when one was found and the relative name otherwise.
		cellView.SetParameters(title, date, location, timeStart, timeEnd, img, subSessionText, bSchedule, bNote, bLike);
		cellView.SetImgPath(imgPath);
		return cellView.BuildView(context);
	}

	/**
	 * Set Session View parameters
	 *
	 * @param context
	 * @param v
	 * @param agendaData
	 */

	public static View FillSessionCellView(Activity context, View v, AgendaData agendaData) {
		// Works out the same values as CreateSessionCellView; v must be a session cell built
		// there, since the static setters below find its parts by tag.
		String imgPath = "";
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
		String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
		String location = agendaData.GetLocation();
		String title = agendaData.GetTitle();
		title = (title != null) ? title.replace("\n", " ") : "";
		String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());
		String img = "event_images/";
		String type = agendaData.GetCategory();
		int num = catXml.GetNumSubItems(0);
		for (int idx=0;idx<num;idx++) {
			NorbeRaElement elem = catXml.GetElement(idx);
			if (type!=null && type.equals(elem.GetAttribute("s"))) {
				if (metrics.densityDpi > 160) {
					img += "cat_bg_" + elem.GetAttribute("id") + "@2x.png";
				} else {
					img += "cat_bg_" + elem.GetAttribute("id") + ".png";
				}
				imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
				break;
			}
		}
		boolean bNote = false;
		boolean bLike = false;
		boolean bSchedule = false;
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("agenda", "note", agendaData.GetId());
		if (item != null) {
			if (!item.GetVal().equals("")) {
				bNote = true;
			} else {
				bNote = false;
			}
		}
		bSchedule = ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", agendaData.GetId());
		bLike = ApplicationData.GetUserProfile().ItemExists("agenda", "like", agendaData.GetId());
		// Each static setter changes one part of the recycled cell in place, so every field,
		// including the mini icons, is reset on each fill.
		DefinesSessionCellView.SetTitle(v, title);
		DefinesSessionCellView.SetDate(v, date, timeStart, timeEnd);
		DefinesSessionCellView.SetLocation(v, location);
		DefinesSessionCellView.SetMiniIcon(v, bSchedule, "schedule");
		DefinesSessionCellView.SetMiniIcon(v, bNote, "note");
		DefinesSessionCellView.SetMiniIcon(v, bLike, "like");
		// The subsession label is shown or hidden on every fill, so a recycled view never keeps
		// the state of the previous session.
		if (!agendaData.GetParentId().equals("")) {
			DefinesSessionCellView.SetSubsessionShow(v, true);
		} else {
			DefinesSessionCellView.SetSubsessionShow(v, false);
		}
		DefinesSessionCellView.SetImagePath(context, v, imgPath, img);
		return v;
	}

	/**
	 * Returns the DefinesView itself, not a built View, so the caller decides when and how to
	 * build it.
	 */
	public static DefinesView CreateTwitterCellView(Context context, String text) {
		DefinesWebView definesWebView = new DefinesWebView(context);
		definesWebView.setStr(text);
		return definesWebView;
	}

	/**
	 * Creates the views
	 * @param context
	 * @param name
	 */

	public static DefinesView CreateDefinesView(Context context, String name) {
		// Names are matched exactly and with case; an unknown name is logged, a short toast is
		// shown and null is returned, so callers must handle a null result.
		DefinesView definesView = null;
		if (name.equals("ListView") == true) {
			definesView = new DefinesListView(context);
		} else if (name.equals("GalleryView") == true) {
			definesView = new DefinesGalleryView(context);
		} else if (name.equals("ScrollView") == true) {
			definesView = new DefinesScrollView(context);
		} else if (name.equals("ExpListView") == true) {
			definesView = new DefinesExpListView(context);
		} else if (name.equals("BasicView") == true) {
			definesView = new DefinesBasicView(context);
		} else if (name.equals("BasicListView") == true) {
			definesView = new DefinesBasicListView(context);
		} else if (name.equals("WebView") == true) {
			definesView = new DefinesWebView(context);
		} else {
			Log.i("NorbeRaViewFactory","Undefined view in CreateView: " + name);
			Toast.makeText(context, "Undefined view in CreateView: " + name, Toast.LENGTH_SHORT).show();
		}
		return definesView;
	}

	/** 
	 * CreateMediaCell is used to create media cells for ADs, Amazon, Youtube and such from the media xml element at the given index.
	 * @param activity
	 * @param mediaXml - the media xml
	 * @param index - index of the media element
	 * @param store - store related items in the library
	 *
	 * @return is the new view, or null if there is no element at the index
	 */

	public static View CreateMediaCell(Activity activity, MediaXml mediaXml, int index, boolean store)
	{
		// Passes a null image handler, so ad cells built this way have no handler for their image.
		return CreateMediaCell(activity, mediaXml, index, store, null);
	}

	public static View CreateMediaCell(Activity activity, MediaXml mediaXml, int index, boolean store, DefinesImageViewHandler handler) {
		View view;
		DefinesView definesView;
		// The element is read from group 0 at index; when there is none the method returns null
		// instead of a view.
		NorbeRaElement elem = mediaXml.GetElement(0, index);
		if (elem != null) {
			String icon = "";
			// The Icon sub-element is optional and an empty icon means the view's default icon is
			// kept, but Type must be present, since a null from GetSubElement would make the
			// chained GetAttribute call throw NullPointerException.
			NorbeRaElement iconElem = elem.GetSubElement("Icon");
			if (iconElem != null)
				icon = iconElem.GetAttribute("s");
			String typeName = elem.GetSubElement("Type").GetAttribute("s");
			// Types are compared as exact strings, and any type not listed falls through to the
			// map image at the end.
			if (typeName.equals("ad")) {
				LinearLayout layout = new LinearLayout(activity);
				view = layout;
				definesView = new DefinesImageView(activity, handler);
				// With an Img element the ad image is built with BuildView2 and centered in a
				// horizontal wrapper; without one, the image view's own BuildView result is
				// returned unwrapped.
				NorbeRaElement e = elem.GetSubElement("Img");
				if (e != null) {
					String color = elem.GetSubElement("Img").GetAttribute("c");
					// The color is applied only when it starts with "#", and a string that still
					// fails to parse falls back to white for both the wrapper and the image view.
					if (color != null && !color.equals("") && color.startsWith("#") == true) {
						int colorVal;
						try {
							colorVal = Color.parseColor(color);
						} catch (IllegalArgumentException exc) {
							Log.i("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
							colorVal = Color.WHITE;	// defaults to white
						}
						layout.setBackgroundColor(colorVal);
						((DefinesImageView)definesView).SetBackgroundColor(colorVal);
					}
					((DefinesImageView)definesView).SetImage(elem.GetSubElement("Img").GetAttribute("s"));
					View v = ((DefinesImageView)definesView).BuildView2(activity);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					layout.addView(v);
				} else {
					view = ((DefinesImageView)definesView).BuildView(activity);
				}
			} else if (typeName.equals("youtube")) {
				definesView = new DefinesYouTubeView(activity);
				// An empty icon keeps the view's default, which is set just after as
				// "icon_youtube".
				if (!icon.equals("")) ((DefinesYouTubeView)definesView).SetIconImage(icon);
				((DefinesYouTubeView)definesView).SetStoreImages(activity, store);
				((DefinesYouTubeView)definesView).SetDefaultIconImage(activity, "icon_youtube");
				((DefinesYouTubeView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesYouTubeView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesYouTubeView)definesView).BuildView(activity);
			} else if (typeName.equals("alert")) {
				definesView = new DefinesAlertCellView(activity);
				((DefinesAlertCellView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesAlertCellView)definesView).SetMessage(elem.GetSubElement("Desc").GetText());
				view = ((DefinesAlertCellView)definesView).BuildView(activity);
			} else if (typeName.equals("message")) {
				definesView = new DefinesMessageCellView(activity);
				((DefinesMessageCellView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesMessageCellView)definesView).SetMessage(elem.GetSubElement("Desc").GetText());
				view = ((DefinesMessageCellView)definesView).BuildView(activity);
			} else if (typeName.equals("amazon")) {
				definesView = new DefinesAmazonView(activity);
				if (!icon.equals("")) ((DefinesAmazonView)definesView).SetIconImage((icon));
				((DefinesAmazonView)definesView).SetStoreImages(activity, store);
				((DefinesAmazonView)definesView).SetISBN(activity, elem.GetSubElement("URL").GetAttribute("s"));
				((DefinesAmazonView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesAmazonView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesAmazonView)definesView).BuildView(activity);
			} else if (typeName.equals("book")) {
				definesView = new DefinesBookView(activity);
				if (!icon.equals("")) ((DefinesBookView)definesView).SetIconImage(icon);
				((DefinesBookView)definesView).SetStoreImages(activity, store);
				((DefinesBookView)definesView).SetISBN(activity, elem.GetSubElement("URL").GetAttribute("s"));
				((DefinesBookView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesBookView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesBookView)definesView).BuildView(activity);
			} else if (typeName.equals("xpub")) {
				definesView = new DefinesXpubView(activity);
                // The URL is looked up in the download library; an item of type "xpub" is treated
                // as a library itself, so the first slide image can be looked up inside it by
                // path.
                DownloadLibrary library = ApplicationData.Get(activity).GetDownloadLibrary(activity);
                String url = elem.GetSubElement("URL").GetAttribute("s");
                DownloadLibraryItem item = library.GetItem(url);
                if (item != null && "xpub".equals(item.GetType())) {
                    DownloadLibraryItem item2 = ((DownloadLibrary)item).GetItem(url + "/OEBPS/images/slide1.jpg");
                    // The slide image is used as the icon only when it is already stored on the
                    // device; otherwise the view is given the URL and store setting instead.
                    if (item2 != null && item2.GetLocal() == true) {
                    	((DefinesXpubView)definesView).SetIconImage(item2.GetFilePath());
                    } else {
                        Log.i("NorbeRaViewFactory", "Unable to get item for xpub: " + url + "/OEBPS/images/slide1.jpg");
                		((DefinesXpubView)definesView).SetStoreImages(activity, store);
                		((DefinesXpubView)definesView).SetXpubURL(activity, url);
                    }
                } else {
            		((DefinesXpubView)definesView).SetStoreImages(activity, store);
            		((DefinesXpubView)definesView).SetXpubURL(activity, url);
                }
				((DefinesXpubView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				view = ((DefinesXpubView)definesView).BuildView(activity);
			} else if (typeName.equals("video")) {
				definesView = new DefinesVideoView(activity);
				((DefinesVideoView)definesView).SetStoreImages(activity, store);
				// A video cell requires an Img element for its background image, and it sets no
				// title.
				String img = elem.GetSubElement("Img").GetAttribute("s");
				((DefinesVideoView)definesView).SetBackgroundImage(activity, img);
				view = ((DefinesVideoView)definesView).BuildView(activity);
			} else if (typeName.equals("pdf")) {
                definesView = new DefinesPdfView(activity);
				if (!icon.equals("")) ((DefinesPdfView)definesView).SetIconImage(icon);
				((DefinesPdfView)definesView).SetDefaultIconImage(activity, "icon_pdf");
				((DefinesPdfView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesPdfView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesPdfView)definesView).BuildView(activity);
			} else if (typeName.equals("html")) {
				definesView = new DefinesEvaluationView(activity);
				if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
				((DefinesEvaluationView)definesView).SetDefaultIconImage(activity, "icon_paper");
				// After SetDefaultIconImage, a non-empty icon is set once more, so it is the last
				// icon value given to the view.
				if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
				((DefinesEvaluationView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesEvaluationView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesEvaluationView)definesView).BuildView(activity);
			} else if (typeName.equals("cache/html")) {
                definesView = new DefinesPaperView(activity);
				if (!icon.equals("")) ((DefinesPaperView)definesView).SetIconImage(icon);
				((DefinesPaperView)definesView).SetDefaultIconImage(activity, "icon_paper");
				if (!icon.equals("")) ((DefinesPaperView)definesView).SetIconImage(icon);
				((DefinesPaperView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesPaperView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesPaperView)definesView).BuildView(activity);
			} else if (typeName.equals("ext/html")) {
                definesView = new DefinesRecordingCellView(activity);
				if (!icon.equals("")) ((DefinesRecordingCellView)definesView).SetIconImage(icon);
				((DefinesRecordingCellView)definesView).SetDefaultIconImage(activity, "icon_exthtml");
				if (!icon.equals("")) ((DefinesRecordingCellView)definesView).SetIconImage(icon);
				((DefinesRecordingCellView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				((DefinesRecordingCellView)definesView).SetSubTitle(elem.GetSubElement("Desc").GetText());
				view = ((DefinesRecordingCellView)definesView).BuildView(activity);
			} else if (typeName.equals("int/html")) {
                definesView = new DefinesEvaluationView(activity);
				if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
				((DefinesEvaluationView)definesView).SetDefaultIconImage(activity, "icon_paper");
				if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
				((DefinesEvaluationView)definesView).SetTitle(elem.GetSubElement("Name").GetAttribute("s"));
				view = ((DefinesEvaluationView)definesView).BuildView(activity);
			} else {
				// Unknown types get a map image built with BuildView2 and a null handler, whatever
				// handler was passed in.
				definesView = new DefinesImageView(activity, null);
				((DefinesImageView)definesView).SetImage("ep_map");
				view = ((DefinesImageView)definesView).BuildView2(activity);
			}
		} else {
			view = null;
		}
		return view;
	}

	/**
	 * Create default view representing an ad with the specified img and color.
	 * <br>The activity handles touch events on this view.
	 *
	 * @param activity - the main activity, must implement DefinesImageViewHandler
	 * @param img - the image route
	 * @param url - unused
	 * @param color - the background color
	 * @param width - unused
	 * @param height - unused
	 * @param store - unused
	 */

	public static View CreateAdCell(Activity activity, String img, String url, int color, int width, int height, boolean store) {
		DefinesView definesView;
		View view;
		// The activity is cast to DefinesImageViewHandler, so an activity that does not implement
		// it throws ClassCastException here.
		definesView = new DefinesImageView(activity,(DefinesImageViewHandler)activity);
		// With a non-empty image, the ad is centered in a full-width row of the given color; an
		// empty or null image returns the image view's own BuildView result.
		if (img != null && !img.equals("")) {
			((DefinesImageView)definesView).SetImage(img);
			((DefinesImageView)definesView).SetBackgroundColor(color);
			View v = ((DefinesImageView)definesView).BuildView2(activity);
			LinearLayout layout = new LinearLayout(activity);
			view = layout;
			// AbsListView.LayoutParams are used so the row can be placed straight into a list
			// view.
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(color);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			layout.addView(v);
		} else {
			view = ((DefinesImageView)definesView).BuildView(activity);
		}
		return view;
	}

	/**
	 * Creates the media cell without a handler
	 *
	 * @param activity
	 * @param icon
	 * @param typeName
	 * @param img
	 * @param url
	 * @param name
	 * @param desc
	 * @param color
	 * @param width
	 * @param height
	 * @param store
	 */
	public static View CreateMediaCell(Activity activity, String icon, String typeName, String img, String url, String name,
								String desc, int color, int width, int height, boolean store)
	{
		// Passes a null handler, which ad and unknown-type cells then use.
		return CreateMediaCell(activity, icon, typeName, img, url, name, desc, color, width, height, store, (DefinesImageViewHandler) null);
	}

	/*
	 * CreateMediaCell is used to create the media cell with the data provided.
	 * @param activity
	 * @param icon - icon to use
	 * @param typeName - "ad", "youtube", "amazon", "html", "alert", "message", "book", "pdf", "xpub", "video"
	 * @param img - URL for needed in the case of "ad" items (ad image)
	 * @param url - URL needed in the cases of: amazon, book, pdf, xpub, etc
	 * @param name - title name of the cell
	 * @param desc - subtitle description of the cell.
	 * @param color - color of the item
	 * @param width - width of ad
	 * @param height - height of ad
	 * @param store - store related items in the library
	 * @param handler - handler for interacting with image cells
	 */

	public static View CreateMediaCell(Activity activity, String icon, String typeName, String img, String url, String name,
								String desc, int color, int width, int height, boolean store, DefinesImageViewHandler handler)
	{
		// Passes false for both like and note, so cells built through this overload show neither
		// icon.
		return CreateMediaCell(activity, icon, typeName, img, url, name, desc, color, width, height, store, false, false, handler);
	}

	/**
	 * Picks the view class from typeName and fills it with the given values; the order of the
	 * checks decides which branch a type reaches.
	 */
	public static View CreateMediaCell(Activity activity, String icon, String typeName, String img, String url, String name,
				String desc, int color, int width, int height, boolean store, boolean bLike, boolean bNote,
				DefinesImageViewHandler handler)
	{
		View view;

		DefinesView definesView;
		if (typeName.equals("ad")) {
			definesView = new DefinesImageView(activity, handler);
			((DefinesImageView)definesView).SetDimensions(width, height);
			if (img != null && !img.equals("")) {
				((DefinesImageView)definesView).SetImage(img);
				((DefinesImageView)definesView).SetStoreImages(activity, store);
				((DefinesImageView)definesView).SetBackgroundColor(color);
				View v = ((DefinesImageView)definesView).BuildView2(activity);
				LinearLayout layout = new LinearLayout(activity);
				view = layout;
				// A positive height fixes the row at that many pixels; zero or less lets the row
				// wrap its content.
				if (height > 0) {
					layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
				} else {
					layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundColor(color);
				layout.addView(v);
			} else {
				view = ((DefinesImageView)definesView).BuildView(activity);
			}
		} else if (typeName.equals("youtube")) {
			definesView = new DefinesYouTubeView(activity);
			if (!icon.equals("")) ((DefinesYouTubeView)definesView).SetIconImage(icon);
			((DefinesYouTubeView)definesView).SetStoreImages(activity, store);
			((DefinesYouTubeView)definesView).SetDefaultIconImage(activity, "icon_youtube");
			((DefinesYouTubeView)definesView).SetTitle(name);
			((DefinesYouTubeView)definesView).SetSubTitle(desc);
			view = ((DefinesYouTubeView)definesView).BuildView(activity);
		} else if (typeName.equals("alert")) {
			definesView = new DefinesAlertCellView(activity);
			((DefinesAlertCellView)definesView).SetTitle(name);
			((DefinesAlertCellView)definesView).SetMessage(desc);
			view = ((DefinesAlertCellView)definesView).BuildView(activity);
		} else if (typeName.equals("message")) {
			definesView = new DefinesMessageCellView(activity);
			((DefinesMessageCellView)definesView).SetTitle(name);
			((DefinesMessageCellView)definesView).SetMessage(desc);
			view = ((DefinesMessageCellView)definesView).BuildView(activity);
		} else if (typeName.equals("amazon")) {
			definesView = new DefinesAmazonView(activity);
			if (!icon.equals("")) ((DefinesAmazonView)definesView).SetIconImage((icon));
			((DefinesAmazonView)definesView).SetStoreImages(activity, store);
			((DefinesAmazonView)definesView).SetISBN(activity, url);
			((DefinesAmazonView)definesView).SetTitle(name);
			((DefinesAmazonView)definesView).SetSubTitle(desc);
			view = ((DefinesAmazonView)definesView).BuildView(activity);
		} else if (typeName.equals("book")) {
			definesView = new DefinesBookView(activity);
			if (!icon.equals("")) ((DefinesBookView)definesView).SetIconImage(icon);
			((DefinesBookView)definesView).SetStoreImages(activity, store);
			((DefinesBookView)definesView).SetISBN(activity, url);
			((DefinesBookView)definesView).SetTitle(name);
			((DefinesBookView)definesView).SetSubTitle(desc);
			view = ((DefinesBookView)definesView).BuildView(activity);
		} else if (typeName.equals("xpub")) {
			definesView = new DefinesXpubView(activity);
            DownloadLibrary library = ApplicationData.Get(activity).GetDownloadLibrary(activity);
            DownloadLibraryItem item = library.GetItem(url);
            // An already downloaded xpub uses its stored first slide image as the icon; otherwise
            // the view is given the URL and the store setting.
            if (item != null && "xpub".equals(item.GetType())) {
                DownloadLibraryItem item2 = ((DownloadLibrary)item).GetItem(url + "/OEBPS/images/slide1.jpg");
                if (item2 != null && item2.GetLocal() == true) {
                	((DefinesXpubView)definesView).SetIconImage(item2.GetFilePath());
                } else {
                    Log.i("NorbeRaViewFactory", "Unable to get item for xpub: " + url + "/OEBPS/images/slide1.jpg");
            		((DefinesXpubView)definesView).SetStoreImages(activity, store);
            		((DefinesXpubView)definesView).SetXpubURL(activity, url);
                }
            } else {
        		((DefinesXpubView)definesView).SetStoreImages(activity, store);
        		((DefinesXpubView)definesView).SetXpubURL(activity, url);
            }
			((DefinesXpubView)definesView).SetTitle(name);
			((DefinesXpubView)definesView).SetSubTitle(desc);
			((DefinesXpubView)definesView).SetLike(bLike);
			((DefinesXpubView)definesView).SetNote(bNote);
			view = ((DefinesXpubView)definesView).BuildView(activity);
		} else if (typeName.equals("video")) {
			definesView = new DefinesVideoView(activity);
			((DefinesVideoView)definesView).SetStoreImages(activity, store);
			((DefinesVideoView)definesView).SetBackgroundImage(activity, img);
			view = ((DefinesVideoView)definesView).BuildView(activity);
		} else if (typeName.equals("pdf")) {
            definesView = new DefinesPdfView(activity);
			if (!icon.equals("")) ((DefinesPdfView)definesView).SetIconImage(icon);
			((DefinesPdfView)definesView).SetDefaultIconImage(activity, "icon_pdf");
			((DefinesPdfView)definesView).SetTitle(name);
			((DefinesPdfView)definesView).SetSubTitle(desc);
			view = ((DefinesPdfView)definesView).BuildView(activity);
		} else if (typeName.equals("html")) {
			definesView = new DefinesEvaluationView(activity);
			if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
			((DefinesEvaluationView)definesView).SetDefaultIconImage(activity, "icon_url");
			if (!icon.equals("")) ((DefinesEvaluationView)definesView).SetIconImage(icon);
			((DefinesEvaluationView)definesView).SetTitle(name);
			((DefinesEvaluationView)definesView).SetSubTitle(desc);
			view = ((DefinesEvaluationView)definesView).BuildView(activity);
		} else if (typeName.equals("cache/html")) {
            definesView = new DefinesPaperView(activity);
			if (!icon.equals("")) ((DefinesPaperView)definesView).SetIconImage(icon);
			((DefinesPaperView)definesView).SetDefaultIconImage(activity, "icon_paper");
			if (!icon.equals("")) ((DefinesPaperView)definesView).SetIconImage(icon);
			((DefinesPaperView)definesView).SetTitle(name);
			((DefinesPaperView)definesView).SetSubTitle(desc);
			view = ((DefinesPaperView)definesView).BuildView(activity);
		} else if (typeName.equals("ext/html")) {
            definesView = new DefinesRecordingCellView(activity);
			if (!icon.equals("")) ((DefinesRecordingCellView)definesView).SetIconImage(icon);
			((DefinesRecordingCellView)definesView).SetDefaultIconImage(activity, "icon_exthtml");
			if (!icon.equals("")) ((DefinesRecordingCellView)definesView).SetIconImage(icon);
			((DefinesRecordingCellView)definesView).SetTitle(name);
			((DefinesRecordingCellView)definesView).SetSubTitle(desc);
			view = ((DefinesRecordingCellView)definesView).BuildView(activity);
		} else if (typeName.equals("int/html") || typeName.equals("int/pdf") || typeName.equals("cache/html") ||
				typeName.equals("int/xpub")) {
			definesView = new DefinesStandardMediaView(activity);
			((DefinesStandardMediaView)definesView).SetDefaultIconImage(activity, "icon_paper");
			((DefinesStandardMediaView)definesView).SetTitle(name);
			((DefinesStandardMediaView)definesView).SetLike(bLike);
			((DefinesStandardMediaView)definesView).SetNote(bNote);
			view = ((DefinesStandardMediaView)definesView).BuildView(activity);
		} else {
			// Unlike the XML-driven version, the map fallback here does receive the caller's
			// handler.
			definesView = new DefinesImageView(activity, handler);
			((DefinesImageView)definesView).SetImage("ep_map");
			view = ((DefinesImageView)definesView).BuildView2(activity);
		}
		return view;
	}

	/**
	 * Fill the view to be shown in the list
	 *
	 * @param context
	 * @param v
	 * @param mediaData
	 * @param bLike
	 * @param bNote
	 */
	public static View FillMediaCellView(Context context, View v, MediaData mediaData, boolean bLike, boolean bNote) {
		// A new, unbuilt view object applies the like and note flags and the media data to the
		// tagged children of the recycled v.
		DefinesStandardMediaView definesMediaView = new DefinesStandardMediaView(context);
		definesMediaView.SetLike(bLike);
		definesMediaView.SetNote(bNote);
		return definesMediaView.BuildViewFromTags(context, mediaData, v);
	}

	/**
	 * Creates a media cell based on media data
	 *
	 * @param context
	 * @param mediaData
	 * @param store
	 */
	public static View CreateMediaCell(Activity context, MediaData mediaData, boolean store) {
		// Passes a null handler through to the full MediaData overload.
		return CreateMediaCell(context, mediaData, store, null);
	}

	public static View CreateMediaCell(Activity context, MediaData mediaData, boolean store, DefinesImageViewHandler handler) {
		// Passes false for like and note, so neither icon is shown.
		return CreateMediaCell(context, mediaData, store, false, false, handler);
	}

	public static View CreateMediaCell(Activity context, MediaData mediaData, boolean store, boolean bLike, boolean bNote, DefinesImageViewHandler handler) {
		int colorVal;
		String color = mediaData.GetColor();
		int w = mediaData.GetWidth();
		// A width of 0 from the media data is replaced by 320 before it reaches the ad layout.
		if (w == 0)
			w = 320;
		// The height is always a density-scaled 80, whatever the media data holds.
		int h = EPUtility.PixelHeight(80);
		// This fixed color value is used when the media data has no color, and it is passed on as
		// the cell color.
		colorVal = 0x0FFFFFFF;
		if (color != null && !color.equals("")) {
			// A color without a leading "#" gets one added, so "FF0000" becomes "#FF0000" before
			// parsing, and a string that still fails falls back to white.
			if (color.startsWith("#") == false) {
				String tmp = "#";
				tmp += color;
				color = tmp;
			}
			try {
				colorVal = Color.parseColor(color);
			} catch (IllegalArgumentException exc) {
				Log.i("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
				colorVal = Color.WHITE;	// defaults to white
			}
		}
		return CreateMediaCell(context, mediaData.GetIcon(), mediaData.GetType(), mediaData.GetImg(), mediaData.GetURL(),
				mediaData.GetName(), mediaData.GetDesc(),  colorVal, w, h, store, bLike, bNote, handler);
	}

	/**
	 * Add the specified number of views
	 *
	 * @param name
	 * @param num
	 */

	public boolean AddViews(String name, int num) {
		return false;
	}

	/**
	 * Gets the view at the specified index
	 * @param name
	 * @param index
	 */

	public View GetView(String name, int index) {
		return null;
	}

	/**
	 * Build volume view
	 *
	 * @param context
	 */

	public static View CreateVolumeCategoryGroupView(Context context) {
		// Builds the empty group layout; FillVolumeCategoryGroupView then sets its title and count
		// through tags.
		DefinesVolumeCategoryGroupView groupItemView = new DefinesVolumeCategoryGroupView(context);
		return groupItemView.BuildView(context);
	}

	/**
	 * Fill the volume category group view.
	 *
	 * @param context
	 * @param v
	 * @param title
	 */

	public static View FillVolumeCategoryGroupView(Context context, View v, String title) {
		// Passes empty strings for the count and icon, so the group shows only its title.
		return FillVolumeCategoryGroupView(context, v, title, "", "");
	}

	public static View FillVolumeCategoryGroupView(Context context, View v, String title, String count) {
		return FillVolumeCategoryGroupView(context, v, title, count, "");
	}

	/**
	 * Sets the title and count and then writes them into the tagged children of the recycled v.
	 */
	public static View FillVolumeCategoryGroupView(Context context, View v, String title, String count, String iconImg) {
		DefinesVolumeCategoryGroupView groupItemView = new DefinesVolumeCategoryGroupView(context);
		groupItemView.SetTitle(title);
		groupItemView.SetCount(count);
		return groupItemView.BuildViewFromTags(context, v);
	}

	/**
	 * Create the issue item view
	 * @param context
	 * @param img
	 * @param title
	 * @param numItems - number of articles
	 * @param bLike
	 * @param bNote
	 * @param bDownloaded
	 */

	public static View CreateIssueItemView(Context context, String img, String title, String numItems, boolean bLike, boolean bNote, boolean bDownloaded) {
		// Builds only the empty item layout; FillIssueItemView later puts the title, icon, flags
		// and article count into it through its tags.
		DefinesIssueItemView issueItemView = new DefinesIssueItemView(context);
		return issueItemView.BuildView(context);
	}

	/**
	 * Fill the issue item view
	 * @param context
	 * @param v
	 * @param img
	 * @param title
	 * @param numItems - number of articles
	 * @param bLike
	 * @param bNote
	 * @param bDownloaded
	 */

	public static View FillIssueItemView(Context context, View v, String img, String title, String numItems, boolean bLike, boolean bNote, boolean bDownloaded) {
		// Every fill also shows the accessory, so recycled issue rows always keep their arrow.
		DefinesIssueItemView issueItemView = new DefinesIssueItemView(context);
		issueItemView.SetTitle(title);
		issueItemView.SetIconImage(img);
		issueItemView.SetLike(bLike);
		issueItemView.SetNote(bNote);
		issueItemView.ShowAccessory(true);
		issueItemView.SetArticleCount(numItems);
		return issueItemView.BuildViewFromTags(context, v);
	}

	/**
	 * Create the media int html item view
	 *
	 * @param context
	 */

	public static View CreateMediaIntHtmlItemView(Context context) {
		// Builds the empty item layout that FillMediaIntHtmlItemView fills through its tags.
		DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView(context);
		return intHtmlItemView.BuildView(context);
	}

	/**
	 * Fill the media item view
	 *
	 * @param context
	 * @param v
	 * @param mediaData
	 * @param bLike
	 * @param bNote
	 * @param bAuth
	 * @param bDownloaded
	 */

	public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded) {
		// The subtitle comes from the media data's third meta id, and -1 for subRightPad keeps the
		// view's default right padding.
		String type = mediaData.GetType();
		String title = mediaData.GetName();
		String url = mediaData.GetURL();
		String img = mediaData.GetImg();
		String subtitle = mediaData.GetMetaId3();
		return FillMediaIntHtmlItemView(context, v, type, title, subtitle, -1, url, img, bLike, bNote, bAuth, bDownloaded);
	}

	public static View FillMediaIntHtmlItemView(Context context, View v, MediaData mediaData, int subRightPad, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded) {
		String type = mediaData.GetType();
		String title = mediaData.GetName();
		String url = mediaData.GetURL();
		String img = mediaData.GetImg();
		String subtitle = mediaData.GetMetaId3();
		return FillMediaIntHtmlItemView(context, v, type, title, subtitle, subRightPad, url, img, bLike, bNote, bAuth, bDownloaded);
	}

	public static View FillMediaIntHtmlItemView(Context context, View v, String type, String title, String subtitle, int subRightPad, String url, String img, boolean bLike, boolean bNote, boolean bAuth, boolean bDownloaded) {
		DefinesIntHtmlItemView intHtmlItemView = new DefinesIntHtmlItemView(context);
		intHtmlItemView.SetTitle(title);
		intHtmlItemView.SetSubtitle(subtitle);
		intHtmlItemView.SetIconImage(img);
		intHtmlItemView.SetLike(bLike);
		intHtmlItemView.SetNote(bNote);
		intHtmlItemView.ShowAccessory(true);
		intHtmlItemView.SetDownloaded(bDownloaded);
		intHtmlItemView.SetAuth(bAuth);
		// Only a positive pad is applied, so 0 and -1 both leave the view's default right padding.
		if (subRightPad > 0)
			intHtmlItemView.SetSubRightPad(subRightPad);
		return intHtmlItemView.BuildViewFromTags(context, v);
	}

	/**
	 * Unlike the first item view, this one gets its values before BuildView and has no Fill
	 * counterpart here, so a recycled view cannot be refilled through this class.
	 */
	public static View CreateMediaIntHtmlItemView2(Context context, String type, String title, String url, String img, boolean bAuth, boolean bDownloaded) {
		DefinesIntHtmlItemView2 intHtmlItemView = new DefinesIntHtmlItemView2(context);
		intHtmlItemView.SetTitle(title);
		intHtmlItemView.SetIconImage(img);
		intHtmlItemView.ShowAccessory(true);
		intHtmlItemView.SetDownloaded(bDownloaded);
		intHtmlItemView.SetAuth(bAuth);
		return intHtmlItemView.BuildView(context);
	}
}
