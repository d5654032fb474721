/*
 * Shows how many items each XML document read in test mode. BeforeActivityCreated collects seven
 * documents from ApplicationData into xmlList, in the same order as NAMES. The list view takes its
 * row count from NumDefinesListViewItems and builds each row anew in DefinesListViewItemView,
 * indexing both arrays by position. Taps do nothing.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Test-mode list of the event's XML documents and the number of items each one read ("not
 * loaded" when the event has no such document).
 */
public class XmlTestListViewActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	/**
	 * Position indexes both NAMES and xmlList, so adding or reordering a document means changing
	 * both together.
	 */
	static final String[] NAMES = { "layout", "activity", "categories", "exhcategories", "timeblocks", "maps", "contacts" };
	NorbeRaXml[] xmlList = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Context context = getBaseContext();
		xmlList = new NorbeRaXml[] { ApplicationData.GetLayoutXml(context), ApplicationData.GetActivityXml(context),
				ApplicationData.GetCategoriesXml(context), ApplicationData.GetExhCategoriesXml(context),
				ApplicationData.GetTimeBlockXml(context), ApplicationData.GetMapsXml(context), ApplicationData.GetContactsXml(context) };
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

	public View DefinesListViewItemView(View convertView, int position)
	{
		Context context = getBaseContext();
		NorbeRaXml xml = xmlList[position];
		// Counts the sub-items of element 0, the same call TimeBlockXml uses for its number of
		// blocks. A null document counts as 0 and is labelled "not loaded".
		int num = (xml == null ? 0 : xml.GetNumSubItems(0));
		DefinesTextView textView = new DefinesTextView(context);
		textView.SetText(NAMES[position] + ": " + (xml == null ? "not loaded" : num + " items"));
		textView.SetTextSize(18);
		textView.SetPadding(10, 15, 10, 15);
		return textView.BuildView(context);
	}

	public void DefinesListViewOnItemClick(View view, int position)
	{
	}

	public BaseAdapter GetListViewAdapter()
	{
		// Created once and reused on every later call.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	public int NumDefinesListViewItems()
	{
		return NAMES.length;
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
