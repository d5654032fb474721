/*
 * Builds a vertical cell with the alert's title in bold 16dp over its message in 14dp. Both use
 * the app's foreground colour over the view's bgColor. Title and message are copied into the
 * TextViews only when BuildView runs, so set them first. Setters called later do not change a
 * built cell.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A media cell for an alert: its title in bold over the alert's message.
 */
public class DefinesAlertCellView extends DefinesView {

	protected String title = "";
	protected String message = "";

	public DefinesAlertCellView(Activity activity)
	{
		super(activity);
	}

	public void SetTitle(String title)
	{
		// null becomes "", so BuildView always gets text to show.
		this.title = (title == null ? "" : title);
	}

	public void SetMessage(String message)
	{
		this.message = (message == null ? "" : message);
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		// The colour string comes from ApplicationData and is parsed on each build, so a changed
		// setting shows on cells built afterwards.
		int textColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(pad, pad / 2, pad, pad / 2);
		linLayout.setBackgroundColor(bgColor);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		linLayout.addView(titleView);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(textColor);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		linLayout.addView(messageView);

		view = linLayout;
		return view;
	}
}
