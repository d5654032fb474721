package com.norbera.common;

/**
 * Told when a handout or toolbar button is clicked; returns the button's new index (state).
 */
public interface DefinesHandoutButtonHandler {
	int OnHandoutButtonClick(String name, int index, int itemIndex);
}
