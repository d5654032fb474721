package com.norbera.common;

/**
 * Told when the left or right edge button of a DefinesRightLeftButtonView is tapped.
 */
public interface DefinesRightLeftButtonHandler {
	void OnLeftButtonClick();
	void OnRightButtonClick();
}
