/*
 * Lists the items of one table by title and opens the screen for a tapped item.
 * BeforeActivityCreated takes the table and header title from the URN. onResume rebuilds idList
 * from the table, and the list view reads that same list through NumDefinesListViewItems and
 * DefinesListViewItemView, so the row count and the row contents stay in step.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The items of a table that the current selectors (filters) let through, from the URN in the extra
 * "url": urn:norbera:all:results:<table>[:<title>]. A tap opens the item's detail screen.
 */
public class ResultsActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesTitleButtonHeaderView resultsHeaderView = null;

	String table = "";
	String title = "";
	NorbeRaTable epTable = null;
	/**
	 * Row order and content for the list; it is filled only in onResume, so it is empty until the
	 * screen first resumes.
	 */
	ArrayList<String> idList = new ArrayList<String>();

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		String url = getIntent().getStringExtra("url");
		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> values = new ArrayList<String>();
		// On a successful parse the type becomes the table name and the first value the header
		// title; if there is no URL or the parse fails, both stay empty.
		if (url != null && EPUtility.ParseURNForTypeAndActivity(url, activity, type, values)) {
			table = type[0];
			title = values.get(0);
		}
		// An empty title, whether from a failed parse or an empty value, falls back to "Results".
		if (title.equals(""))
			title = "Results";
		// onResume checks epTable for null and leaves the list empty in that case.
		epTable = ApplicationData.GetTable(this, table);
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

	// The item's title; sessions are read as AgendaData, the other tables through their data object
	static String GetTitle(NorbeRaTable epTable, String id)
	{
		// Sessions are read straight into AgendaData and their title is returned whether or not
		// the lookup succeeded. Other tables fall back to the id itself when no data object can be
		// made or the id is not found.
		if (epTable instanceof AgendaTable) {
			AgendaData agendaData = new AgendaData();
			epTable.GetTableData(id, agendaData);
			return agendaData.GetTitle();
		}
		TableData tableData = epTable.CreateDataObject();
		if (tableData == null || !epTable.GetTableData(id, tableData))
			return id;
		return epTable.GetTitleFromData(tableData);
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(GetTitle(epTable, idList.get(position)));
		textView.SetTextSize(18);
		textView.SetPadding(10, 15, 10, 15);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		String id = idList.get(position);
		// Sessions open the session screen from the id alone; other items open the detail screen
		// with the whole id list and the table name as well.
		if (epTable instanceof AgendaTable)
			NorbeRaLaunchFactory.LaunchSessionViewActivity(this, getBaseContext(), id, this);
		else
			NorbeRaLaunchFactory.LaunchDetailViewActivity(this, getBaseContext(), id, idList, table, this);
	}

	public BaseAdapter GetListViewAdapter()
	{
		// Created on first use and then kept, so every later call returns the same adapter.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		return idList.size();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The filters may have changed on another screen
		idList.clear();
		// Ids come in the order of the table's tableOrderField; the adapter is then notified so
		// the rows are drawn again from the new list.
		if (epTable != null)
			idList.addAll(epTable.GetIdList(epTable.tableOrderField));
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
