package com.norbera.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows come from a DefinesListViewHandler.
 */
public class CustomViewAdapter extends BaseAdapter {
	protected DefinesListViewHandler handler;

	public CustomViewAdapter(DefinesListViewHandler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A handler that is not ready yet may report -1
		int num = handler.NumDefinesListViewItems();
		return (num < 0 ? 0 : num);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return handler.DefinesListViewItemView(convertView, position);
	}
}
