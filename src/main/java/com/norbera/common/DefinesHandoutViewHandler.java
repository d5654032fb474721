package com.norbera.common;

/**
 * Told when a button of a DefinesHandoutView is clicked; returns the button's new index (state).
 */
public interface DefinesHandoutViewHandler {
	int OnHandoutButtonClick(String name, int index, int itemIndex);
}
