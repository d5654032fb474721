/*
 * Adapts a DefinesExpListViewHandler to Android's expandable list: counts and row views are
 * requested from the handler on every call, and nothing is cached here.
 */
package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter whose groups and rows come from a DefinesExpListViewHandler.
 */
public class ExpListAdapter extends BaseExpandableListAdapter {
	private DefinesExpListViewHandler handler;

	public ExpListAdapter(DefinesExpListViewHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		int num = handler.NumDefinesExpListViewGroupItems();
		// A negative count from the handler is treated as zero.
		return (num < 0 ? 0 : num);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int num = handler.NumDefinesExpListViewItems(groupPosition);
		return (num < 0 ? 0 : num);
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is just its position; the handler holds the real data.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	// Ids are the positions, so a group keeps its id across refreshes
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are child positions, so children in different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is passed on so the handler may reuse it.
		return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
