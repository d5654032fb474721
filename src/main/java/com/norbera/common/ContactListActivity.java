/*
 * Lists stored contacts and routes the actions on each row. The list shows elements 1 onward of
 * ContactsXml: row position p is drawn and opened as element p+1, and the row count is the element
 * count minus one, so element 0 never appears. Clicks arrive in onClick, where the clicked view's
 * id serves as the element index and its tag picks edit, delete, phone, email or web. Deleting
 * goes through a confirmation dialog that saves and then refreshes the single adapter, which
 * onResume also refreshes.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class ContactListActivity extends NorbeRaActivity implements
		DefinesListViewHandler, View.OnClickListener {

	ContactsXml contactsXml = null;
	DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	DefinesTitleButtonHeaderView resultsHeaderView = null;
	private int curIndex = 0;
	/**
	 * Header text from the "title" extra; it stays empty if reading the extras throws.
	 */
	private String title = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		contactsXml = ApplicationData.GetContactsXml(getBaseContext());

		// With no extras, getExtras returns null and getString throws; the catch logs it and title
		// keeps its empty default. A bundle without the key gives null instead.
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			title = extras.getString("title");
		} catch (Exception e) {
			Log.e("SessinoViewActivity",
					"BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		contactsXml = ApplicationData.GetContactsXml(getBaseContext());

		// Same count as NumDefinesListViewItems: 0 or 1 stored elements both give 0 rows and show
		// the empty-list toast.
		int val = 0;
		if (contactsXml.GetNumSubItems(0) > 0)
			val = contactsXml.GetNumSubItems(0)-1;

		if (val == 0) {
			Toast.makeText(this, EPLocal.GetString(194), Toast.LENGTH_SHORT)
					.show();
		}

		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int view) {
		NorbeRaActivity.DidYouKnow(context, "ContactListActivity",
				EPLocal.GetString(195));

	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		// Get the application context.
		Context context = getBaseContext();

		// Set up the margin layout.
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this,
				IsRoot());
		resultsHeaderView.SetText(title);
		// The "add" passed here is the same string onClick tests before launching the
		// share-contact screen.
		resultsHeaderView.SetButton(context, "add", "menuab_add_xml", "R1");
		verLayout.AddDefinesView(resultsHeaderView, context);

		definesListView = (DefinesListView) definesView;
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetHandler(this);

		// Set the defines list view onto the vertical layout.
		verLayout.AddDefinesView(definesListView, context);

		// Return the view we created.
		return verLayout;
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		// convertView is ignored; a fresh cell is built for element position+1, with this activity
		// as its listener.
		return NorbeRaViewFactory.CreateContactCellView(this, contactsXml,
				position + 1, this);
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int position) {
		NorbeRaLaunchFactory.LaunchContactActivity(this, getBaseContext(),
				position + 1);

	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created once and reused, so the refreshes after a delete and in onResume reach the same
		// instance.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);

		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		// For example, 4 elements give 3 rows, shown as elements 1 to 3; an empty store gives 0
		// rather than -1.
		int val = 0;
		if (contactsXml.GetNumSubItems(0) > 0)
			val = contactsXml.GetNumSubItems(0) - 1;

		return val;
	}

	public void CreateDeleteContactDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ContactsXml contactsXml = ApplicationData
				.GetContactsXml(getBaseContext());
		// curIndex was set from the clicked view's id just before this dialog is built.
		NorbeRaElement speakerElem = contactsXml.GetSpeakerElement(curIndex);
		String first = speakerElem.GetAttribute("first");
		String last = speakerElem.GetAttribute("last");
		alert.setTitle(EPLocal.GetString(160) + " " + first + " " + last
				+ EPLocal.GetString(161));

		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ContactsXml contactsXml = ApplicationData
						.GetContactsXml(getBaseContext());
				// curIndex is read when YES is pressed, not when the dialog was built. A
				// successful delete is saved before the list refreshes; a failed one only shows a
				// toast.
				if (contactsXml.DeleteContact(curIndex) == true) {
					contactsXml.Save();
					GetListViewAdapter().notifyDataSetChanged();
				} else {
					Toast.makeText(ContactListActivity.this,
							EPLocal.GetString(196), Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	public void onClick(View v) {
		// Every branch treats the view id as the element index; the repeated assignments below
		// store the same value again.
		curIndex = v.getId();

		if (v.getTag().equals("delete")) {
			curIndex = v.getId();
			// Index 0 gets a message instead of the delete dialog.
			if (curIndex > 0)
				CreateDeleteContactDialog();
			else
				Toast.makeText(this, EPLocal.GetString(162),
						Toast.LENGTH_SHORT).show();
		} else if (v.getTag().equals("edit")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, curIndex);
		} else if (v.getTag().equals("phone")) {
			curIndex = v.getId();
			// The phone, email and url branches cast the view to TextView and use its visible text
			// as the number, address or link.
			NorbeRaLaunchFactory.LaunchPhone(this,
					((TextView) v).getText().toString());
		} else if (v.getTag().equals("email")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this,
					((TextView) v).getText().toString(), "", "");
		} else if (v.getTag().equals("url")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchWebActivity(this, this, "http://"
					+ ((TextView) v).getText().toString());
		} else if (v.getTag().equals("add")) {
			NorbeRaLaunchFactory.LaunchShareContactActivity(this, this);
		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	public void onResume() {
		super.onResume();
		// Refreshes the rows each time the screen returns, for example after ContactActivity has
		// edited an entry.
		GetListViewAdapter().notifyDataSetChanged();
	}

}
