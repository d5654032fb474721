package com.norbera.common;

import android.widget.BaseAdapter;

/**
 * Feeds a DefinesGalleryView: its pages and the page that became current.
 */
public interface DefinesGalleryViewHandler {
	BaseAdapter GetGalleryViewAdapter();
	void OnItemSelected(int index);
}
