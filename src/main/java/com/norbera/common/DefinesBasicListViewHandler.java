package com.norbera.common;

import android.view.View;

/**
 * Feeds a DefinesBasicListView: one text and icon path per row, and the row taps.
 */
public interface DefinesBasicListViewHandler {
	int NumDefinesListViewItems();
	String DefinesListViewText(int pos);
	String DefinesListViewIcon(int pos);
	void DefinesListViewOnItemClick(View v, int pos);
}
