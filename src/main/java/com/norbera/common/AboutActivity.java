package com.norbera.common;

import android.os.Bundle;

/**
 * The about page (local page about.html, see AboutWebAction), full screen.
 */
public class AboutActivity extends EPWebActivity
{
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		getIntent().putExtra("url", "urn:norbera:all:webview:link:about.html");
		getIntent().putExtra("nodialog", true);
		return super.BeforeActivityCreated(savedInstanceState);
	}
}
