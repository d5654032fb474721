/*
 * Lists the Map elements of the maps XML by name and opens MapActivity for the tapped one. A list
 * position is the index of a level-0 element, so the rows, the clicks and the count all read the
 * same elements in the same order.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * The event's maps (the maps XML), one row each; a tap shows the map.
 */
public class MapsActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	private MapsXml mapsXml = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		mapsXml = ApplicationData.GetMapsXml(this);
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
		String title = getIntent().getStringExtra("title");
		// A missing or empty title extra gives the default title Maps.
		resultsHeaderView.SetText(title != null && !title.equals("") ? title : "Maps");
		mainLayout.AddDefinesView(resultsHeaderView, context);

		definesListView = (view != null ? (DefinesListView) view : new DefinesListView(context));
		definesListView.SetSeparator(true);
		definesListView.SetHandler(this);
		mainLayout.AddDefinesView(definesListView, context);
		return mainLayout;
	}

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(mapsXml.GetElement(0, position).GetAttribute("s"));
		textView.SetTextSize(18);
		textView.SetPadding(10, 15, 10, 15);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Map");
		// The map is passed by name, and MapActivity takes the first Map whose s attribute matches
		// it. Two maps with the same name therefore both open the first.
		intent.putExtra("map", mapsXml.GetElement(0, position).GetAttribute("s"));
		startActivityForResult(intent, 0);
	}

	public BaseAdapter GetListViewAdapter()
	{
		// The adapter is built on first use and reused for each later refresh.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		// There are zero rows while the maps XML is null, so the row methods have nothing to read.
		return (mapsXml == null ? 0 : mapsXml.GetNumSubItems(0));
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
