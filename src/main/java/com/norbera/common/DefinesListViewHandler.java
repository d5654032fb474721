package com.norbera.common;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Feeds a DefinesListView (through its CustomViewAdapter): rows and row taps.
 */
public interface DefinesListViewHandler {
	BaseAdapter GetListViewAdapter();
	int NumDefinesListViewItems();
	View DefinesListViewItemView(View convertView, int position);
	void DefinesListViewOnItemClick(View v, int position);
}
