/*
 * Builds and sends one tweet. BeforeActivityCreated turns the "urn" extra into the starting text
 * in message. SetHandler stacks a header above a DefinesBasicView, whose item view comes from
 * DefinesBasicViewItemView: an editor filled from message, plus send and cancel buttons. On send,
 * the stored username, password and the edited text go to SendTweetAsync, because
 * TwitterUtility.SendTweet blocks on the network. The progress bar appears before the task starts
 * and is dismissed in onPostExecute on the UI thread. The activity closes only when the tweet was
 * sent.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Writes a tweet and posts it with the Twitter credentials stored under
 * "urn:norbera:udent:twitter". The text starts as the extra "urn" (urn:norbera:all:twitter:msg:<text>
 * or plain text) followed by the event's hash tag.
 */
public class TweetActivity extends NorbeRaActivity implements DefinesBasicViewHandler, View.OnClickListener
{
	private String message = "";
	private EditText textEdit = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		// When the extra is absent, message stays "" and ends up holding only the hash tag.
		String urn = (extras != null ? extras.getString("urn") : null);
		if (urn != null)
		{
			ArrayList<String> values = new ArrayList<String>();
			// The text is the single value parsed from the URN, with "%3A" turned back into ":"
			// (for example "Talk%3A keynote" becomes "Talk: keynote"). Any other urn is used
			// verbatim as the text.
			if (EPUtility.ParseURN(urn, "twitter", "msg", values) && values.size() == 1)
				message = values.get(0).replace("%3A", ":");
			else
				message = urn;
		}
		String hashTag = ApplicationData.GetDefine(this, "TWITTER_HASH_TAG");
		// The tag is added only when the text lacks it. trim drops the leading space when message
		// was empty, and "Great talk" becomes "Great talk " followed by the tag.
		if (!message.contains(hashTag))
			message = (message + " " + hashTag).trim();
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
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		DefinesTitleButtonHeaderView headerView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		headerView.SetText(EPLocal.GetString(121));
		verLayout.AddDefinesView(headerView, context);

		DefinesBasicView basicView = new DefinesBasicView(context);
		basicView.SetHandler(this);
		basicView.SetBackgroundColor(Color.WHITE);
		verLayout.AddDefinesView(basicView, context);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		// Kept in a field so that onClick sends the text as edited, not the initial message.
		textEdit = new EditText(this);
		textEdit.setTag("text");
		textEdit.setMinLines(4);
		textEdit.setGravity(Gravity.TOP);
		textEdit.setText(message);
		layout.addView(textEdit);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		// The tags "send" and "cancel" are what onClick dispatches on, and CreateButton makes this
		// activity their listener.
		buttons.addView(CreateButton(EPLocal.GetString(104), "send"));
		buttons.addView(CreateButton(EPLocal.GetString(13), "cancel"));
		layout.addView(buttons);
		return layout;
	}

	private Button CreateButton(String text, String tag)
	{
		Button b = new Button(this);
		b.setText(text);
		b.setTag(tag);
		b.setOnClickListener(this);
		return b;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	@Override
	public void onClick(View v)
	{
		// Untagged views are ignored. A "HomeButton" tag is left to the base class.
		if (v.getTag() == null)
			return;
		if (v.getTag().equals("send"))
		{
			String user = ApplicationData.GetUsername(this, "urn:norbera:udent:twitter");
			// Without a stored username nothing is sent, and the user is told to enter a login.
			if (user.length() == 0)
			{
				Toast.makeText(this, "Please enter your Twitter login in the Twitter settings.", Toast.LENGTH_LONG).show();
				return;
			}
			CreateProgressBar();
			// The argument order (user, password, text) must match args[0..2] in doInBackground.
			new SendTweetAsync().execute(user, ApplicationData.GetPassword(this, "urn:norbera:udent:twitter"),
					textEdit.getText().toString());
		}
		else if (v.getTag().equals("cancel"))
		{
			finish();
		}
		else if (v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
		}
	}

	private class SendTweetAsync extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... args)
		{
			return TwitterUtility.SendTweet(TweetActivity.this, args[0], args[1], args[2]);
		}

		@Override
		protected void onPostExecute(Boolean sent)
		{
			DismissProgressBar();
			// On failure the activity stays open with the text intact, so the user can retry.
			if (sent)
			{
				Toast.makeText(TweetActivity.this, "Tweet sent", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
				Toast.makeText(TweetActivity.this, "Unable to send the tweet", Toast.LENGTH_SHORT).show();
		}
	}
}
