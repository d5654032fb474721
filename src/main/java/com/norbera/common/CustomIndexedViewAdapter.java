/*
 * A CustomViewAdapter that also lets a list fast-scroll by section, passing each SectionIndexer
 * call straight to the same handler that supplies the rows.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

/**
 * List adapter with a section index for fast scrolling, both from a DefinesIndexedListViewHandler.
 */
public class CustomIndexedViewAdapter extends CustomViewAdapter implements SectionIndexer {
	/**
	 * The same object as the base's handler, kept under the indexed interface so the section calls
	 * need no cast.
	 */
	private DefinesIndexedListViewHandler indexedHandler;

	public CustomIndexedViewAdapter(DefinesIndexedListViewHandler handler) {
		super(handler);
		this.indexedHandler = handler;
	}

	@Override
	public Object[] getSections() {
		return indexedHandler.DefinesIndexedListViewSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return indexedHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexedHandler.DefinesIndexedListViewSectionForPosition(position);
	}
}
