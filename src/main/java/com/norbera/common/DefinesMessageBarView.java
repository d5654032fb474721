/*
 * Builds a horizontal bar with an EditText and, if asked, a Send button, and passes their events
 * to the handler given at construction. onPause and onClick work on textView, which BuildView
 * creates, so they only act on a built bar. The focus flag, set before BuildView, decides whether
 * the field takes focus at once or waits for a tap. In the second case onClick turns touch focus
 * back on.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A message entry field with a Send button. Send, each text change and the field getting the
 * keyboard are reported to the handler.
 */
public class DefinesMessageBarView extends DefinesView implements View.OnClickListener {

	private DefinesMessageBarViewHandler handler = null;
	private boolean bIncludeButton = true;
	/**
	 * BuildView is the only method that reads this flag, so SetFocus only has an effect if it is
	 * called before the view is built.
	 */
	private boolean setFocus = true;
	public EditText textView = null;

	public DefinesMessageBarView(Context context, DefinesMessageBarViewHandler handler, boolean includeButton)
	{
		super(context);
		this.handler = handler;
		this.bIncludeButton = includeButton;
	}

	/**
	 * false: the field takes no focus until it is tapped, so the keyboard stays down.
	 */
	public void SetFocus(boolean val)
	{
		this.setFocus = val;
	}

	@Override
	public View BuildView(Context context)
	{
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setGravity(gravity);
		linLayout.setPadding(10, 5, 5, 5);
		linLayout.setBackgroundColor(0xffeeeeee);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		textView = new EditText(context);
		// The shared onClick tells the field from the button by the tags "text" and "send".
		textView.setTag("text");
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		textView.setTextColor(Color.BLACK);
		textView.setOnClickListener(this);
		if (setFocus)
		{
			textView.requestFocus();
		}
		else
		{
			// With touch focus off, a tap on the field goes to the click listener instead of
			// focusing it, and the listener then turns focus back on itself.
			textView.setFocusableInTouchMode(false);
		}
		textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus) handler.DefinesMessageBarKeyboardShow();
			}
		});
		textView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s)
			{
				// Each change is reported with the whole current text, not just the edited part.
				handler.OnSearchBarButtonKeyInput(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		linLayout.addView(textView);

		if (bIncludeButton)
		{
			Button button = new Button(context);
			button.setTag("send");
			button.setText(EPLocal.GetString(104));
			button.setOnClickListener(this);
			linLayout.addView(button);
		}

		view = linLayout;
		return view;
	}

	/**
	 * Takes the keyboard down.
	 */
	public void onPause(Context context)
	{
		if (textView != null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token aims the hide request at the window the field is in, and flag 0
			// adds no extra conditions.
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag().equals("send"))
		{
			handler.OnMessageBarButtonClick("send", textView.getText().toString());
		}
		else if (v.getTag().equals("text"))
		{
			// A field that was kept from focus takes it on the first tap (the focus listener then
			// tells the handler)
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
