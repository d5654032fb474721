package com.norbera.common;

/**
 * Told what happens in a DefinesMessageBarView: the send button, the keyboard shown, each text change.
 */
public interface DefinesMessageBarViewHandler {
	void OnMessageBarButtonClick(String buttonName, String txt);
	void DefinesMessageBarKeyboardShow();
	int OnSearchBarButtonKeyInput(String txt);
}
