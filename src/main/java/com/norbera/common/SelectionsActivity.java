/*
 * Lists the filters set up for one table. Each row shows a filter's label and the choice currently
 * stored in the user profile, and a tap opens the selector for that filter. The URN values are
 * split into three parallel lists (label, field, icon) indexed by row position, and the label list
 * gives the row count. onResume only redraws, because each row reads its choice from the profile
 * whenever it is built.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The filters of a table, from the URN in the extra "url":
 * urn:norbera:all:selections:<table>:<label>|<field>|<icon>[|...]. Each row shows a filter's label
 * and its current choice (stored in the user profile under <field>_f); a tap opens the selector
 * for that field.
 */
public class SelectionsActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesTitleButtonHeaderView resultsHeaderView = null;

	String table = "";
	String title = "";
	/**
	 * labelList, fieldList and iconList always have the same length, because each triple adds one
	 * entry to all three.
	 */
	ArrayList<String> labelList = new ArrayList<String>();
	ArrayList<String> fieldList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if (title == null || title.equals(""))
			title = "Filters";

		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();
		// The values must split into whole triples: six values give two filters, while seven leave
		// all three lists empty and the table unset.
		if (url != null && EPUtility.ParseURNForTypeAndActivity(url, activity, type, values) && values.size() % 3 == 0) {
			table = type[0];
			for (int idx = 0; idx < values.size(); idx += 3) {
				labelList.add(values.get(idx));
				fieldList.add(values.get(idx + 1));
				iconList.add(values.get(idx + 2));
			}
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
		Context context = getBaseContext();
		DefinesLinearView mainLayout = new DefinesLinearView(context, false);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetText(title);
		mainLayout.AddDefinesView(resultsHeaderView, context);

		// Reuses the list view passed in, or makes one; this activity becomes its handler and
		// supplies the rows, the count and the taps.
		definesListView = (view != null ? (DefinesListView) view : new DefinesListView(context));
		definesListView.SetSeparator(true);
		definesListView.SetHandler(this);
		mainLayout.AddDefinesView(definesListView, context);
		return mainLayout;
	}

	/**
	 * The stored choice of a filter, its values joined by ", "; "All" when none is stored.
	 */
	String GetSelection(int position)
	{
		// The profile entry is named after the field plus "_f", so field "track" reads "track_f".
		// Stored values are separated by ";", so "A;B" shows as "A, B".
		UserProfileItem item = ApplicationData.GetUserProfile(this).GetItem(table, fieldList.get(position) + "_f", "");
		if (item == null || item.GetVal().equals(""))
			return "All";
		return item.GetVal().replace(";", ", ");
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(labelList.get(position) + ": " + GetSelection(position));
		textView.SetTextSize(18);
		textView.SetPadding(10, 15, 10, 15);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		// Builds the selector URN again from the row's triple. For example, table "sessions",
		// label "Track", field "track" and icon "ic" give
		// urn:norbera:all:selector:sessions:Track|track|ic.
		NorbeRaLaunchFactory.LaunchSelector(this, "urn:norbera:all:selector:" + table + ":" + labelList.get(position)
				+ "|" + fieldList.get(position) + "|" + iconList.get(position));
	}

	public BaseAdapter GetListViewAdapter()
	{
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		// The label list sets the row count; the other two lists always match it.
		return labelList.size();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A selector may have changed a choice
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
