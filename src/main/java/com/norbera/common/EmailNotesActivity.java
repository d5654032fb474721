/*
 * Collects the notes the user profile holds for six content tables and builds them into one HTML
 * e-mail body. It shows that body in a scrolling text view, and Send hands the same body to a mail
 * app. SetHandler wires a DefinesBasicView to this activity, whose DefinesBasicViewItemView builds
 * the title, button and text views. onResume rebuilds the notes each time it runs, and onClick
 * sends them. BuildNotes stores body and numNotes, and onResume and onClick read them.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's notes on sessions, speakers, members, exhibitors and media, shown as the e-mail they
 * make; Send hands that e-mail to a mail app.
 */
public class EmailNotesActivity extends NorbeRaActivity implements DefinesBasicViewHandler
{
	/**
	 * Parallel arrays: index t pairs a table with the EPLocal id of its heading, so media and
	 * mediaext both appear under "Media" (59). Keep both arrays the same length, because
	 * BuildNotes indexes TITLES by the TABLES index.
	 */
	static final String[] TABLES = { "agenda", "speakers", "members", "exhibitors", "media", "mediaext" };
	static final int[] TITLES = { 107, 115, 60, 45, 59, 59 };

	/**
	 * HTML from the last BuildNotes run. It is "" until the first resume.
	 */
	String body = "";
	/**
	 * Decides whether the body or text 99 is shown and whether Send is visible.
	 */
	int numNotes = 0;
	/**
	 * Null until DefinesBasicViewItemView builds the layout, which onResume checks.
	 */
	private TextView notesView = null;
	private View sendButton = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		// Reuses the given view, which must be a DefinesBasicView, or makes one. It then registers
		// this activity as the handler that supplies the content.
		DefinesBasicView basicView = (view != null ? (DefinesBasicView) view : new DefinesBasicView(getBaseContext()));
		basicView.SetHandler(this);
		return basicView;
	}

	/**
	 * Builds the e-mail of all notes into body and counts them in numNotes.
	 */
	void BuildNotes(Context context)
	{
		UserProfile userProfile = ApplicationData.GetUserProfile(context);
		Email email = new Email();
		email.InitEmail(ApplicationData.GetDefine(context, "EP_APP_NAME") + " " + EPLocal.GetString(40));
		// Reset on each call, because BuildNotes runs on every resume and the count would
		// otherwise keep growing.
		numNotes = 0;
		for (int t = 0; t < TABLES.length; t++) {
			NorbeRaTable epTable = ApplicationData.GetTable(context, TABLES[t]);
			ArrayList<String> idList = new ArrayList<String>();
			// GetFieldArrayFromType fills idList and returns its count. A table that is not
			// available or has no notes is skipped, so no empty heading is written.
			if (epTable == null || userProfile.GetFieldArrayFromType(TABLES[t], "note", idList) == 0)
				continue;
			email.InitTable(EPLocal.GetString(TITLES[t]));
			for (String id : idList) {
				UserProfileItem note = userProfile.GetItem(TABLES[t], "note", id);
				// An id can have no note item; such ids are neither written nor counted.
				if (note != null) {
					// Each row is the item's title in bold, a line break, then the note text as
					// stored.
					email.PushTableRow("", "", null, null, "<b>" + ResultsActivity.GetTitle(epTable, id) + "</b><br/>" + note.GetVal(), false);
					numNotes++;
				}
			}
			email.FinishTable();
		}
		body = email.FinishEmail(context);
	}

	public View DefinesBasicViewItemView()
	{
		Context context = getBaseContext();
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		DefinesTextView titleView = new DefinesTextView(context);
		titleView.SetText(EPLocal.GetString(40));
		titleView.SetBold(true);
		titleView.SetTextSize(20);
		titleView.SetPadding(10, 10, 10, 10);
		verLayout.addView(titleView.BuildView(context));

		LinearLayout buttonLayout = new LinearLayout(context);
		// The tag is what onClick matches to recognise Send.
		sendButton = new DefinesButtonView(context, EPLocal.GetString(104), "emailnotes:send", this).BuildView(context);
		buttonLayout.addView(sendButton);
		verLayout.addView(buttonLayout);

		ScrollView scrollView = new ScrollView(context);
		notesView = new TextView(context);
		notesView.setPadding(10, 10, 10, 10);
		scrollView.addView(notesView);
		verLayout.addView(scrollView);
		return verLayout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Notes may have been written on other screens
		BuildNotes(this);
		if (notesView != null) {
			// Html.fromHtml renders the bold tags and line breaks. With no notes, the view shows
			// "There is nothing to export" instead.
			notesView.setText(numNotes > 0 ? Html.fromHtml(body) : EPLocal.GetString(99));
			// Set in the same method as notesView, so it is not null here.
			sendButton.setVisibility(numNotes > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Comparing from the literal keeps a null tag harmless. Send opens a mail with no
		// recipient, and its subject is the app name plus "Notes".
		if ("emailnotes:send".equals(v.getTag()))
			NorbeRaLaunchFactory.LaunchEmailActivity(this, getBaseContext(), "",
					ApplicationData.GetDefine(this, "EP_APP_NAME") + " " + EPLocal.GetString(40), body);
		else
			super.onClick(v);
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
