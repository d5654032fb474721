package com.norbera.common;

/**
 * Feeds a DefinesActionBarView: what it shows and what a tap on it does.
 */
public interface DefinesActionBarViewHandler {
	boolean ActionBarHidden();
	int ActionBarHeight();
	String ActionBarIcon();
	String ActionBarText();
	void ActionBarButtonPressed();
}
