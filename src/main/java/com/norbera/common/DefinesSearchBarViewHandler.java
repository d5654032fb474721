package com.norbera.common;

/**
 * Told what happens in a DefinesSearchBarView: "ok"/"cancel" buttons, each text change, a tap on the field.
 */
public interface DefinesSearchBarViewHandler {
	int OnSearchBarButtonClick(String buttonName, String searchTerm);
	int OnSearchBarButtonKeyInput(String searchTerm);
	void OnSearchBarSelect(String searchTerm);
}
