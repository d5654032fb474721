/*
 * Builds a full-screen translucent overlay holding a panel with one row per name: an icon, a
 * label, and a check mark shown only when the item's state is on. BuildView creates the views and
 * keeps the label and check views in lists indexed like nameList; UpdateRows copies labelList and
 * stateList into them. Show and Hide only change visibility and do nothing until BuildView has
 * run. A tapped row is matched back to its name through the row's tag.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A panel of named items (filters or actions), each with an icon, a label and an on/off state,
 * that drops down just below the header. A tap on an item closes the panel and hands the item's
 * name and its wished-for state (the opposite of the current one) to the handler, which sets the
 * state itself. The lists are the caller's own instances. The state is kept even when the panel
 * is never built.
 */
public class PopoverView implements View.OnClickListener {
	protected Context context;
	protected Activity activity;
	/**
	 * nameList, labelList, iconList and stateList run in parallel: index i of each describes the
	 * same item, and a shorter list leaves that part blank or off.
	 */
	protected ArrayList<String> nameList;
	protected ArrayList<String> labelList;
	protected ArrayList<String> iconList;
	protected ArrayList<Boolean> stateList;
	protected String title;
	protected int numPrimaryFilters;
	/**
	 * Top margin of the panel inside the overlay, which puts it below the header.
	 */
	protected int heightOffset;
	protected PopoverViewHandler handler;

	/**
	 * Null until BuildView has run.
	 */
	FrameLayout overlay = null;
	ArrayList<TextView> labelViews = new ArrayList<TextView>();
	ArrayList<TextView> checkViews = new ArrayList<TextView>();

	public PopoverView(Context context, Activity activity, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, String title, int numPrimaryFilters, int heightOffset, PopoverViewHandler handler)
	{
		this.context = context;
		this.activity = activity;
		this.nameList = nameList;
		this.labelList = labelList;
		this.iconList = iconList;
		this.stateList = stateList;
		this.title = title;
		this.numPrimaryFilters = numPrimaryFilters;
		this.heightOffset = heightOffset;
		this.handler = handler;
	}

	/**
	 * The panel over the whole screen, hidden until Show; a tap beside the items closes it.
	 */
	public View BuildView(Context context)
	{
		int pw10 = EPUtility.PixelWidth(10);
		int ph10 = EPUtility.PixelHeight(10);
		// Cleared so a second BuildView does not leave rows from the first build in these lists.
		labelViews.clear();
		checkViews.clear();

		overlay = new FrameLayout(context);
		overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		overlay.setBackgroundColor(0x40000000);
		overlay.setVisibility(View.GONE);
		// The overlay has no tag, so a tap on it finds no name in onClick and only closes the
		// panel.
		overlay.setOnClickListener(this);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xF0303030);
		// Clickable so that taps on the panel's title or padding stop at the panel instead of
		// reaching the overlay, which would close it.
		panel.setClickable(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(EPUtility.PixelWidth(240), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.topMargin = heightOffset;
		overlay.addView(panel, lp);

		if (title != null && !title.equals(""))
		{
			TextView titleTv = new TextView(context);
			titleTv.setText(title);
			titleTv.setTextColor(Color.LTGRAY);
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
			titleTv.setPadding(pw10, ph10, pw10, ph10 / 2);
			panel.addView(titleTv);
		}

		for (int i = 0; i < nameList.size(); i++)
		{
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pw10, ph10, pw10, ph10);
			// The name, not the index, is stored, so onClick finds the item with nameList.indexOf.
			row.setTag(nameList.get(i));
			row.setOnClickListener(this);

			ImageView iconIv = new ImageView(context);
			iconIv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.PixelWidth(30), EPUtility.PixelHeight(30)));
			iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (i < iconList.size())
				iconIv.setImageResource(ApplicationData.GetDrawableResource(iconList.get(i), context));
			row.addView(iconIv);

			TextView labelTv = new TextView(context);
			labelTv.setTextColor(Color.WHITE);
			labelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
			labelTv.setPadding(pw10, 0, pw10, 0);
			// Zero width with weight 1 lets the label fill the space between the icon and the
			// check.
			labelTv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			row.addView(labelTv);
			labelViews.add(labelTv);

			TextView checkTv = new TextView(context);
			checkTv.setText("\u2713");
			checkTv.setTextColor(Color.GREEN);
			checkTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
			// Added for every row; UpdateRows makes it INVISIBLE rather than GONE, so a label
			// keeps the same width whether its item is on or off.
			row.addView(checkTv);
			checkViews.add(checkTv);

			panel.addView(row);
		}
		UpdateRows();
		return overlay;
	}

	/**
	 * Opens the panel, or closes it when it is open.
	 */
	public void Show()
	{
		if (overlay == null)
			return;
		if (overlay.getVisibility() == View.VISIBLE)
		{
			Hide();
			return;
		}
		// Refreshed before showing, so changes made while the panel was hidden appear.
		UpdateRows();
		overlay.setVisibility(View.VISIBLE);
		overlay.bringToFront();
	}

	public void Hide()
	{
		if (overlay != null)
			overlay.setVisibility(View.GONE);
	}

	public void SetState(Activity activity, String name, boolean state)
	{
		// An unknown name gives -1, which SetStateByIndex ignores.
		SetStateByIndex(activity, nameList.indexOf(name), state);
	}

	public void SetStateByIndex(Context context, int idx, boolean state)
	{
		if (idx < 0 || idx >= stateList.size())
			return;
		// Writes into the caller's stateList; before BuildView, UpdateRows finds no rows and does
		// nothing, but the new state still shows on the next build.
		stateList.set(idx, state);
		UpdateRows();
	}

	public void SetLabel(Activity activity, String name, String label)
	{
		int idx = nameList.indexOf(name);
		if (idx < 0 || idx >= labelList.size())
			return;
		labelList.set(idx, label);
		UpdateRows();
	}

	/**
	 * Shows the current labels and states.
	 */
	void UpdateRows()
	{
		for (int i = 0; i < labelViews.size(); i++)
		{
			labelViews.get(i).setText(i < labelList.size() ? labelList.get(i) : "");
			boolean on = i < stateList.size() && stateList.get(i);
			checkViews.get(i).setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		Hide();
		int idx = nameList.indexOf(v.getTag());
		if (idx >= 0 && handler != null)
		{
			boolean state = idx < stateList.size() && stateList.get(idx);
			// stateList is not changed here: for an item that is on, the handler gets false and
			// must call SetState for the check mark to follow.
			handler.PopoverButtonPress(nameList.get(idx), !state);
		}
	}
}
