package com.norbera.common;

/**
 * Told which named button of a view was pressed.
 */
public interface DefinesButtonPressHandler {
	void OnButtonPress(String name);
}
