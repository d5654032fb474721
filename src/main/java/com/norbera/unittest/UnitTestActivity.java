/*
 * Test panel with three rows. Row 0 runs the test URN held by the user profile, and rows 1 and 2
 * open the library and XML test lists. onResume sets the profile's test state to VISIBLE and
 * refreshes the rows. Tapping row 0 then sets SUCCESS or FAILURE depending on whether LaunchURN
 * accepted the URN. Row 0 reads GetTestURN each time it is drawn, so UserProfileUpdate only needs
 * to redraw the list to show a URN delivered by a sync.
 */
package com.norbera.unittest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norbera.common.ApplicationData;
import com.norbera.common.CustomViewAdapter;
import com.norbera.common.DefinesListView;
import com.norbera.common.DefinesListViewHandler;
import com.norbera.common.DefinesTextView;
import com.norbera.common.DefinesView;
import com.norbera.common.LibraryTestListViewActivity;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileItem;
import com.norbera.common.XmlTestListViewActivity;

/**
 * The test panel of the app's test mode (define EP_APP_TESTMODE): runs the test URN that the user
 * profile holds (item test/execute, set by a profile sync) and reports the outcome back through
 * the profile's test state (VISIBLE while the panel shows, then SUCCESS or FAILURE); it also opens
 * the library and XML test lists.
 */
public class UnitTestActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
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
		definesListView = (view != null ? (DefinesListView) view : new DefinesListView(getBaseContext()));
		definesListView.SetSeparator(true);
		definesListView.SetHandler(this);
		return definesListView;
	}

	String RowText(int position)
	{
		if (position == 0) {
			String urn = ApplicationData.GetUserProfile().GetTestURN();
			// Read on every build rather than cached, so notifyDataSetChanged is enough to show a
			// new URN.
			return "Run test: " + (urn.length() > 0 ? urn : "none");
		}
		return (position == 1 ? "Library Test" : "XML Test");
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(RowText(position));
		textView.SetTextSize(18);
		textView.SetPadding(10, 15, 10, 15);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		if (position == 0) {
			UserProfile userProfile = ApplicationData.GetUserProfile();
			String urn = userProfile.GetTestURN();
			// An empty URN skips LaunchURN and counts as a failure. Success means only that
			// LaunchURN returned true.
			if (urn.length() > 0 && NorbeRaLaunchFactory.LaunchURN(this, urn, this)) {
				userProfile.SetTestStateSuccess();
			}
			else {
				userProfile.SetTestStateFailure();
				// For an empty URN the toast reads just "Test failed: ".
				Toast.makeText(this, "Test failed: " + urn, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Intent intent = new Intent(this, position == 1 ? LibraryTestListViewActivity.class : XmlTestListViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", position == 1 ? "LibraryTestList" : "XmlTestList");
			// On return from the child list, onResume runs again and resets the state to VISIBLE.
			startActivityForResult(intent, 0);
		}
	}

	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		// Must stay in step with the positions 0 to 2 handled in RowText and
		// DefinesListViewOnItemClick.
		return 3;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every return to the foreground puts the state back to VISIBLE, replacing any earlier
		// SUCCESS or FAILURE.
		ApplicationData.GetUserProfile().SetTestStateVisible();
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void UserProfileUpdate(UserProfileItem item)
	{
		super.UserProfileUpdate(item);
		// A sync may bring a new test URN
		runOnUiThread(new Runnable() {
			public void run() {
				GetListViewAdapter().notifyDataSetChanged();
			}
		});
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
