package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The "Activity" screens: a layout item whose screen is named by the URN in its url (extra
 * "url"), for URNs that NorbeRaLaunchFactory.CreateIntent does not turn into a screen of its own
 * (e.g. local pages, urn:norbera:all:webview:link:<page>). It shows the item's title and opens the
 * URN on a tap of its button.
 */
public class URNActivity extends NorbeRaActivity implements DefinesBasicViewHandler
{
	String url = "";
	String title = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("url") != null)
				url = extras.getString("url");
			if (extras.getString("title") != null)
				title = extras.getString("title");
		}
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
		DefinesBasicView basicView = (view != null ? (DefinesBasicView) view : new DefinesBasicView(getBaseContext()));
		basicView.SetHandler(this);
		return basicView;
	}

	public View DefinesBasicViewItemView()
	{
		Context context = getBaseContext();
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		DefinesTextView titleView = new DefinesTextView(context);
		titleView.SetText(url.length() > 0 ? title : "Invalid urn, cannot be blank.");
		titleView.SetBold(true);
		titleView.SetTextSize(20);
		titleView.SetPadding(10, 10, 10, 10);
		verLayout.addView(titleView.BuildView(context));

		if (url.length() > 0) {
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.addView(new DefinesButtonView(context, "Open", "urn:open", this).BuildView(context));
			verLayout.addView(buttonLayout);
		}
		return verLayout;
	}

	@Override
	public void onClick(View v)
	{
		if ("urn:open".equals(v.getTag())) {
			// Local pages are not among LaunchURN's forms; LaunchWebActivity opens them
			if (!NorbeRaLaunchFactory.LaunchURN(this, url, this))
				NorbeRaLaunchFactory.LaunchWebActivity(this, this, url);
		}
		else {
			super.onClick(v);
		}
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
