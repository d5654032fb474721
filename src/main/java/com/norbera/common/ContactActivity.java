/*
 * Shows one contact as an editable card and writes it back to the shared contacts store. The
 * contact's position arrives as the "index" intent extra. SetHandler builds a banner header and
 * wraps the supplied basic view, and DefinesBasicViewItemView fills a scroll view with tagged text
 * fields seeded from that contact element. SaveContact later finds the same fields by their tags
 * and hands their text, with the index, to ContactsXml.EditContactData before saving. Saving
 * starts from the OK button and from onPause, so SetHandler must have run before either path
 * reaches SaveContact.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The activity is its own click listener, so the OK and Cancel buttons built in
 * DefinesBasicViewItemView deliver their clicks to onClick below.
 */
public class ContactActivity extends NorbeRaActivity implements
		DefinesBasicViewHandler, View.OnClickListener {

	/**
	 * Position of the contact element in ContactsXml, taken from the "index" extra; it stays 0
	 * when the intent carries no extras. Index 0 also switches the banner title and the card's
	 * header hint to different strings.
	 */
	int index = 0;
	/**
	 * Set only by the Cancel button; onPause reads it to decide whether to save.
	 */
	boolean bCancel = false;
	/**
	 * Assigned in SetHandler; SaveContact searches this view's hierarchy for the edit fields, so
	 * it must be set before any save.
	 */
	DefinesBasicView definesBasicView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// getExtras returns null when the launcher added no extras, hence the check; a bundle
		// without an "index" key makes getInt return 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			index = extras.getInt("index");
			if (ApplicationData.EP_DEBUG == true)
				Log.i("ContactActivity", "BeforeActivityCreated: " + index);
		}

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int view) {
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();

		// Color.parseColor throws IllegalArgumentException if the configured string is not a
		// colour it recognises, so a bad setting fails here before any layout is built.
		int bgColor = Color.parseColor(ApplicationData.Get(context)
				.EP_BACKGROUND_COLOR);

		// Set up the margin layout.
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		// The horizontal row exists to centre the title header across the banner.
		DefinesLinearView horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		horLayout.SetGravity(Gravity.CENTER);

		DefinesTitleButtonHeaderView m_titleView = new DefinesTitleButtonHeaderView(
				this, this, IsRoot());
		// Index 0 picks string 137 for the title and any other index picks 192; the same test
		// chooses the card's header hint further down.
		if (index == 0)
			m_titleView.SetText(EPLocal.GetString(137));
		else
			m_titleView.SetText(EPLocal.GetString(192));

		horLayout.AddDefinesView(m_titleView, context);

		// The cast requires the supplied view to be a DefinesBasicView; any other type throws
		// ClassCastException here.
		definesBasicView = (DefinesBasicView) definesView;
		definesBasicView.SetHandler(this);
		definesBasicView.SetBackgroundColor(bgColor);

		// Adding the header row before the basic view puts it above the card in the vertical
		// layout.
		verLayout.AddDefinesView(horLayout, context);

		// Set the defines basic view onto the vertical layout.
		verLayout.AddDefinesView(definesBasicView, context);

		// Return the view we created.
		return verLayout;
	}

	/**
	 * Builds the whole card on each call: it reads the contact, then nests ScrollView, vertical
	 * layout, card fields and the button row. Every field's tag must match a findViewWithTag call
	 * in SaveContact.
	 */
	public View DefinesBasicViewItemView() {
		// Get the application context.
		Context context = getBaseContext();
		int fontSize = 18;
		// Every value starts empty, so an out-of-range index or a missing sub-element leaves that
		// field blank with its hint showing.
		String first = "";
		String last = "";
		String title = "";
		String org = "";
		String phone = "";
		String email = "";
		String url = "";
		String note = "";
		NorbeRaElement person;

		ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
		// Only positions below GetNumSubItems(0) are read; for example, if it returns 3, index 3
		// skips the lookup and every field stays empty.
		if (index < contactsXml.GetNumSubItems(0)) {
			person = contactsXml.GetElement(index);
			if (person != null) {
				first = person.GetAttribute("first");
				last = person.GetAttribute("last");
				// Each optional detail lives in a named sub-element whose value is its "s"
				// attribute, and each lookup is null-checked before the attribute is read.
				if (person.GetSubElement("Title") != null) {
					title = person.GetSubElement("Title").GetAttribute("s");
				}
				if (person.GetSubElement("Org") != null) {
					org = person.GetSubElement("Org").GetAttribute("s");
				}
				if (person.GetSubElement("Phone") != null) {
					phone = person.GetSubElement("Phone").GetAttribute("s");
				}
				if (person.GetSubElement("Email") != null) {
					email = person.GetSubElement("Email").GetAttribute("s");
				}
				if (person.GetSubElement("URL") != null) {
					url = person.GetSubElement("URL").GetAttribute("s");
				}
				if (person.GetSubElement("Note") != null) {
					note = person.GetSubElement("Note").GetAttribute("s");
				}
			}
		}

		ScrollView sv = new ScrollView(context);
		// Set up the parameters for the scroll view.
		LayoutParams sv_param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		sv.setLayoutParams(sv_param);
		sv.setBackgroundColor(Color.WHITE);

		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setGravity(Gravity.LEFT);
		verLayout.setBackgroundColor(Color.WHITE);

		// Add a linear layout to hold the views.
		LinearLayout cardLayout = new LinearLayout(context);
		cardLayout.setOrientation(LinearLayout.VERTICAL);
		cardLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER);

		// Create the header text view.
		final TextView title1 = new TextView(context);
		title1.setTag("header");
		title1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title1.setBackgroundColor(Color.TRANSPARENT);
		title1.setTextSize(14);
		title1.setPadding(20, 10, 25, 10);
		title1.setTextColor(Color.BLACK);
		if (index == 0)
			title1.setHint(EPLocal.GetString(158));
		else
			title1.setHint(EPLocal.GetString(193));

		titleLayout.addView(title1);
		cardLayout.addView(titleLayout);

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.LEFT);

		// Tags are the only link between these fields and SaveContact; if one changes, its lookup
		// returns null and SaveContact then saves nothing at all.
		final EditText first1 = new EditText(context);
		first1.setTag("first");
		first1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Weight 1 on both name fields makes them split the row.
		first1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		first1.setTextSize(fontSize);
		first1.setPadding(20, 5, 25, 0);
		first1.setTextColor(Color.BLACK);
		first1.setHint(EPLocal.GetString(138));
		first1.setText(first);

		final EditText last1 = new EditText(context);
		last1.setTag("last");
		last1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		last1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		last1.setTextSize(fontSize);
		last1.setPadding(20, 5, 25, 0);
		last1.setTextColor(Color.BLACK);
		last1.setHint(EPLocal.GetString(139));
		last1.setText(last);

		layout.addView(first1);
		layout.addView(last1);

		cardLayout.addView(layout);

		LinearLayout org2Layout = new LinearLayout(context);

		org2Layout
				.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
		org2Layout.setGravity(Gravity.LEFT);

		// Organisation comes before title on screen, while EditContactData takes title before org;
		// matching by tag keeps the two apart.
		EditText org2 = new EditText(context);
		org2.setTag("org");
		org2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		org2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		org2.setText("");
		org2.setTextSize(fontSize);
		org2.setPadding(25, 5, 25, 0);
		org2.setTextColor(Color.BLACK);
		org2.setHint(EPLocal.GetString(142));
		org2.setText(org);
		org2Layout.addView(org2);
		cardLayout.addView(org2Layout);

		LinearLayout title2Layout = new LinearLayout(context);
		EditText title2 = null;

		title2Layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		title2Layout.setGravity(Gravity.LEFT);

		title2 = new EditText(context);
		title2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		title2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		title2.setTag("title");
		title2.setText("");
		title2.setTextSize(fontSize);
		title2.setPadding(20, 5, 25, 0);
		title2.setTextColor(Color.BLACK);
		title2.setHint(EPLocal.GetString(140));
		title2.setText(title);
		title2Layout.addView(title2);
		cardLayout.addView(title2Layout);

		LinearLayout callLayout = new LinearLayout(context);
		EditText call2 = null;

		callLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		callLayout.setGravity(Gravity.LEFT);

		// Unlike the name, org and title fields, the phone, email and URL fields set no input
		// type.
		call2 = new EditText(context);
		call2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		call2.setTag("phone");
		call2.setText("");
		call2.setTextSize(fontSize);
		call2.setPadding(20, 5, 25, 0);
		call2.setTextColor(Color.BLACK);
		call2.setHint(EPLocal.GetString(141));
		call2.setText(phone);
		callLayout.addView(call2);
		cardLayout.addView(callLayout);

		LinearLayout emailLayout = new LinearLayout(context);
		EditText email2 = null;

		emailLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		emailLayout.setGravity(Gravity.LEFT);

		email2 = new EditText(context);
		email2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		email2.setTag("email");
		email2.setText("");
		email2.setTextSize(fontSize);
		email2.setPadding(20, 5, 25, 0);
		email2.setTextColor(Color.BLACK);
		email2.setHint(EPLocal.GetString(143));
		email2.setText(email);
		emailLayout.addView(email2);
		cardLayout.addView(emailLayout);

		LinearLayout webLayout = new LinearLayout(context);
		EditText web2 = null;

		webLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		webLayout.setGravity(Gravity.LEFT);

		web2 = new EditText(context);
		web2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		web2.setTag("url");
		web2.setText("");
		web2.setTextSize(fontSize);
		web2.setPadding(20, 5, 25, 0);
		web2.setTextColor(Color.BLACK);
		web2.setHint(EPLocal.GetString(144));
		web2.setText(url);
		webLayout.addView(web2);
		cardLayout.addView(webLayout);

		LinearLayout noteLayout = new LinearLayout(context);
		EditText note2 = null;

		noteLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		noteLayout.setGravity(Gravity.LEFT);

		note2 = new EditText(context);
		note2.setMinimumHeight(80);
		// The note capitalises the first letter of each sentence rather than each word, and
		// setSingleLine below holds it to one line despite the 80-pixel minimum height.
		note2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		note2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		note2.setTag("note");
		note2.setText("");
		note2.setTextSize(fontSize);
		note2.setPadding(20, 5, 25, 0);
		note2.setTextColor(Color.BLACK);
		note2.setHint(EPLocal.GetString(145));
		note2.setText(note);
		note2.setSingleLine();

		noteLayout.addView(note2);
		cardLayout.addView(noteLayout);

		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);

		cardLayout.addView(bottomLayout);

		// Add all views.
		verLayout.addView(cardLayout);

		LinearLayout btnVerLayout = new LinearLayout(context);
		btnVerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		btnVerLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.BOTTOM);
		ll.setPadding(5, 5, 5, 5);

		// OK and Cancel each take weight 1.0 so they split the bottom row; their tags "ok" and
		// "cancel" are the values onClick matches.
		Button dyn = new Button(context);
		dyn.setLayoutParams((new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f)));
		dyn.setText("OK");
		dyn.setTag("ok");
		dyn.setOnClickListener(this);
		ll.addView(dyn);
		dyn = new Button(context);
		dyn.setLayoutParams((new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f)));
		dyn.setText("Cancel");
		dyn.setTag("cancel");
		dyn.setOnClickListener(this);
		ll.addView(dyn);

		btnVerLayout.addView(ll);

		verLayout.addView(btnVerLayout);

		// A ScrollView accepts only one direct child, so the card and the buttons are both nested
		// inside verLayout first.
		sv.addView(verLayout);

		// Return the view we created.
		return sv;

	}

	/**
	 * Finds each field by tag under the basic view and writes the contact only when all eight are
	 * found; if any lookup returns null, nothing is saved and no error is shown.
	 */
	public void SaveContact() {
		Context context = getBaseContext();

		final EditText first = (EditText) definesBasicView.GetView()
				.findViewWithTag("first");
		final EditText last = (EditText) definesBasicView.GetView()
				.findViewWithTag("last");
		final EditText titleEdit = (EditText) definesBasicView.GetView()
				.findViewWithTag("title");
		final EditText org = (EditText) definesBasicView.GetView()
				.findViewWithTag("org");
		final EditText phone = (EditText) definesBasicView.GetView()
				.findViewWithTag("phone");
		final EditText email = (EditText) definesBasicView.GetView()
				.findViewWithTag("email");
		final EditText url = (EditText) definesBasicView.GetView()
				.findViewWithTag("url");
		final EditText note = (EditText) definesBasicView.GetView()
				.findViewWithTag("note");

		if (first != null && last != null && titleEdit != null && org != null
				&& phone != null && email != null && url != null
				&& note != null) {
			// Edit the contact data.
			ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
			// Arguments go first, last, title, org, phone, email, url, note, then the index that
			// selects the element.
			contactsXml.EditContactData(first.getText().toString(), last
					.getText().toString(), titleEdit.getText().toString(), org
					.getText().toString(), phone.getText().toString(), email
					.getText().toString(), url.getText().toString(), note
					.getText().toString(), index);

			// save.
			contactsXml.Save();
		}

	}

	/**
	 * Every click ends the activity, whatever its tag. Cancel ends it without saving.
	 */
	public void onClick(View v) {
		// Tags are compared with equals on the tag object, so every view wired to this listener
		// needs a non-null tag.
		if (v.getTag().equals("ok")) {
			// OK saves here, before finish().
			SaveContact();
		} else if (v.getTag().equals("cancel")) {
			// The flag has to be set before finish() so that the pause which follows skips
			// SaveContact.
			bCancel = true;
		} else if (v.getTag().equals("HomeButton")) {
			// The home button is passed to the base activity, and finish() still runs afterwards.
			super.onClick(v);
		}
		finish();
	}

	/**
	 * Saves whenever the screen leaves the foreground, including the pause that follows finish(),
	 * so the entry can be written more than once; not after Cancel.
	 */
	public void onPause() {
		super.onPause();
		// The base class pause runs first, then the save.
		if (!bCancel)
			SaveContact();
	}
}
