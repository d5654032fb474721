package com.norbera.common;

import android.os.Bundle;

/**
 * The settings page, full screen: the one-sign-on page when EP_ONE_SIGN_ON_ENABLED is "true",
 * else page_settings.html (as NorbeRaLaunchFactory.CreateIntent opens it).
 */
public class SettingsActivity extends EPWebActivity
{
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		if (ApplicationData.GetDefine(this, "EP_ONE_SIGN_ON_ENABLED").equals("true"))
			getIntent().putExtra("url", "urn:norbera:all:webview:link:oso_settings.html");
		else
			getIntent().putExtra("url", "urn:norbera:all:webview:link:page_settings.html");
		getIntent().putExtra("nodialog", true);
		return super.BeforeActivityCreated(savedInstanceState);
	}
}
