package com.norbera.common;

import android.content.Context;

/**
 * The app's launcher: the tab bar built from the event's layout XML (see NorbeRaBaseMain2 and
 * NorbeRaActivity.CreateTabs). It wires no defined view of its own.
 */
public class NorbeRaMain extends NorbeRaBaseMain2
{
	@Override
	protected boolean HasHandler()
	{
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		return definesView;
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
		NorbeRaActivity.DidYouKnow(context, "NorbeRaMain", "Did you know?  The menu button lists every screen of this app.");
	}
}
