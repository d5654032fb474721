/*
 * Declares what an expandable list asks its owner for: the adapter, the number of groups and of
 * children in each group, recycled views for group headers and child rows, and child taps by group
 * and child index.
 */
package com.norbera.common;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

/**
 * Feeds a DefinesExpListView (through its ExpListAdapter): groups, rows and row taps.
 */
public interface DefinesExpListViewHandler {
	BaseExpandableListAdapter GetExpListViewAdapter();
	int NumDefinesExpListViewGroupItems();
	int NumDefinesExpListViewItems(int group);
	View DefinesExpListViewGroupItemView(View convertView, int group, boolean isExpanded);
	View DefinesExpListViewItemView(View convertView, int group, int child, boolean isLastChild);
	void DefinesExpListViewOnItemClick(View v, int group, int child);
}
