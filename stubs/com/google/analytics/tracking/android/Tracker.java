/*
 * Stand-in for the analytics service's Tracker, returned by EasyTracker.getTracker().
 * It records nothing and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void set(String key, String value) {
	}

	public void sendException(String description, boolean fatal) {
	}
}
