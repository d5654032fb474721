/*
 * Builds a white card of tagged TextViews, plus Edit and Delete buttons when there is a listener,
 * then fills it through UpdateView. UpdateView is static and finds every field by its tag. This
 * lets a list adapter refill a recycled card view for another contact without building it again.
 * Each clickable view gets the contact index as its id, so the shared listener reads the tag for
 * the action and the id for the contact.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A contact's card: name, title, organisation, then phone, e-mail and web address (taps on them
 * and on the Edit / Delete buttons go to the listener, tagged "phone", "email", "url", "edit",
 * "delete", with the contact index as view id). bCell: a row of a list; else a page-wide card.
 */
public class DefinesContactCardView extends DefinesView {

	private SpeakersXml speakersXml;
	private int index;
	private boolean bCell;
	private View.OnClickListener listener;

	/**
	 * The first three tags are the link text views and the last two are the buttons. The i < 3
	 * loop in BuildView depends on this order.
	 */
	private static final String[] CLICK_TAGS = { "phone", "email", "url", "edit", "delete" };

	public DefinesContactCardView(Activity activity, SpeakersXml speakersXml, int index, boolean bCell, View.OnClickListener listener)
	{
		super(activity);
		this.speakersXml = speakersXml;
		this.index = index;
		this.bCell = bCell;
		this.listener = listener;
	}

	private static TextView AddText(Context context, ViewGroup parent, String tag, float size, int color)
	{
		TextView tv = new TextView(context);
		tv.setTag(tag);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		tv.setTextColor(color);
		parent.addView(tv);
		return tv;
	}

	private Button AddButton(Context context, ViewGroup parent, String tag, String label)
	{
		Button button = new Button(context);
		button.setTag(tag);
		button.setText(label);
		// Not focusable, so a tap elsewhere on a list row still selects the row
		button.setFocusable(false);
		button.setOnClickListener(listener);
		parent.addView(button);
		return button;
	}

	@Override
	public View BuildView(Context context)
	{
		int pad = EPUtility.PixelSize10();
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(pad, pad, pad, pad);
		card.setBackgroundColor(Color.WHITE);
		if (!bCell)
		{
			// A page-wide card is made at least as wide as the screen. A list row keeps its normal
			// width.
			card.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		}

		AddText(context, card, "name", 18, Color.BLACK).setTypeface(Typeface.DEFAULT_BOLD);
		AddText(context, card, "title", 14, Color.DKGRAY);
		AddText(context, card, "org", 14, Color.DKGRAY);
		int linkColor = Color.rgb(0x1E, 0x5A, 0xA8);
		// Phone, e-mail and web address are tapped through the same listener as the buttons.
		for (int i = 0; i < 3; i++)
		{
			TextView tv = AddText(context, card, CLICK_TAGS[i], 14, linkColor);
			tv.setOnClickListener(listener);
		}

		// With no listener, the card has no Edit or Delete buttons.
		if (listener != null)
		{
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			AddButton(context, buttons, "edit", "Edit");
			AddButton(context, buttons, "delete", "Delete");
			card.addView(buttons);
		}

		view = card;
		return UpdateView(context, view, speakersXml, index);
	}

	private static void SetText(View v, String tag, String text, boolean hideEmpty)
	{
		TextView tv = (TextView)v.findViewWithTag(tag);
		if (tv != null)
		{
			tv.setText(text);
			if (hideEmpty)
			{
				// Empty fields are hidden so they leave no blank lines. The name is shown even
				// when empty.
				tv.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Fills a card made by BuildView with contact index.
	 */
	public static View UpdateView(Context context, View convertView, SpeakersXml speakersXml, int index)
	{
		// First and last name are joined and then trimmed, so a contact with only a last name
		// "Lee" shows "Lee", not " Lee".
		String name = (speakersXml.GetFirstName(index) + " " + speakersXml.GetLastName(index)).trim();
		SetText(convertView, "name", name, false);
		SetText(convertView, "title", speakersXml.GetTitle(index), true);
		SetText(convertView, "org", speakersXml.GetOrg(index), true);
		SetText(convertView, "phone", speakersXml.GetPhone(index), true);
		SetText(convertView, "email", speakersXml.GetEmail(index), true);
		SetText(convertView, "url", speakersXml.GetURL(index), true);
		// Views a card lacks, such as the buttons when there is no listener, are skipped. Each
		// view that is found gets index as its id, and the listener reads the contact from that
		// id.
		for (String tag : CLICK_TAGS)
		{
			View v = convertView.findViewWithTag(tag);
			if (v != null)
			{
				v.setId(index);
			}
		}
		return convertView;
	}
}
