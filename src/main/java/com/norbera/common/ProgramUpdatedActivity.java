/*
 * Shows a one-message screen telling whether the program update worked, with a single button that
 * closes it. BeforeActivityCreated reads the result from the launching intent into bUpdated, and
 * DefinesBasicViewItemView reads that flag to pick the message when it builds the content.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tells the user how the last program (event content) update went: the extra
 * "programUpdateResult" is true when new content was installed.
 */
public class ProgramUpdatedActivity extends NorbeRaActivity implements DefinesBasicViewHandler
{
	/**
	 * Defaults to false, so a launch without the extra shows the failure message.
	 */
	boolean bUpdated = false;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		bUpdated = getIntent().getBooleanExtra("programUpdateResult", false);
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
		// Reuses the view passed in when there is one, else makes a new DefinesBasicView; either
		// way this activity becomes its handler, so DefinesBasicViewItemView supplies the content.
		DefinesBasicView basicView = (view != null ? (DefinesBasicView) view : new DefinesBasicView(getBaseContext()));
		basicView.SetHandler(this);
		return basicView;
	}

	public View DefinesBasicViewItemView()
	{
		Context context = getBaseContext();
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		DefinesTextView msgView = new DefinesTextView(context);
		msgView.SetText(bUpdated ? "The program has been updated." : "The program could not be updated. Please try again later.");
		msgView.SetTextSize(18);
		msgView.SetPadding(10, 20, 10, 20);
		verLayout.addView(msgView.BuildView(context));

		LinearLayout buttonLayout = new LinearLayout(context);
		// The tag "programupdated:ok" is what onClick matches to close the screen; the label comes
		// from the localized string table.
		buttonLayout.addView(new DefinesButtonView(context, EPLocal.GetString(82), "programupdated:ok", this).BuildView(context));
		verLayout.addView(buttonLayout);
		return verLayout;
	}

	@Override
	public void onClick(View v)
	{
		// Comparing from the literal side keeps a null tag from throwing; every other tag goes to
		// the base class.
		if ("programupdated:ok".equals(v.getTag()))
			finish();
		else
			super.onClick(v);
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
