/*
 * Resolves the URN in the "url" extra to a table and a single id, launches the matching screen
 * through NorbeRaLaunchFactory, then finishes itself, so it never shows a screen of its own.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Opens the detail screen of one table item, named by the URN in the extra "url":
 * urn:norbera:all:detail:<table>:<id>. Sessions open the session screen, the other tables their own
 * viewer (NorbeRaLaunchFactory.LaunchDetailViewActivity).
 */
public class DetailActivity extends NorbeRaActivity
{
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		Context context = getBaseContext();
		String url = getIntent().getStringExtra("url");
		String[] activity = new String[1];
		String[] table = new String[1];
		ArrayList<String> idList = new ArrayList<String>();

		boolean bOk = false;
		// The parser fills the one-element arrays and idList; a URN that yields no id or more than
		// one is treated as a failure.
		if (url != null && EPUtility.ParseURNForTypeAndActivity(url, activity, table, idList) && idList.size() == 1) {
			// The "agenda" table goes to the session view; every other table goes to the generic
			// detail viewer.
			if (table[0].equals("agenda"))
				bOk = NorbeRaLaunchFactory.LaunchSessionViewActivity(this, context, idList.get(0), this);
			else
				bOk = NorbeRaLaunchFactory.LaunchDetailViewActivity(this, context, idList.get(0), idList, table[0], this);
		}
		// Any failure, including a missing extra, shows a short localized message.
		if (!bOk) {
			if (ApplicationData.EP_DEBUG) Log.i("DetailActivity", "Unable to open: " + url);
			Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_SHORT).show();
		}
		// finish runs after success as well as failure, so this activity never stays on the back
		// stack.
		finish();
		return true;
	}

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
	}
}
