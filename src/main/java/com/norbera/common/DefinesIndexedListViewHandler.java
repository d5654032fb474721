package com.norbera.common;

/**
 * A DefinesListViewHandler whose list has a section index (fast scroll), see CustomIndexedViewAdapter.
 */
public interface DefinesIndexedListViewHandler extends DefinesListViewHandler {
	Object[] DefinesIndexedListViewSections();
	int DefinesIndexedListViewPositionForSection(int section);
	int DefinesIndexedListViewSectionForPosition(int position);
}
