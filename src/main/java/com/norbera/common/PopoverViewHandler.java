package com.norbera.common;

/**
 * Told when a button of a popover is pressed, with the button's new state.
 */
public interface PopoverViewHandler {
	boolean PopoverButtonPress(String name, boolean state);
}
