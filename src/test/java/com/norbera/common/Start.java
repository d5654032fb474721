package com.norbera.common;

import android.app.Activity;

import org.junit.Test;

/**
 * The start (README "Start"): runs the launcher in Robolectric with the event server stand-in, logs in through the
 * app-password dialog and prints what the screen shows. Not a test of its own (surefire's default names skip it).
 */
public class Start extends AppHarness
{
	@Test
	public void Run() throws Exception
	{
		System.out.println("Tabs: " + String.join(" | ", TabTitles(main.tabHost)));
		String first = main.tabHost.getCurrentTabTag();
		Activity screen = Tab(first);
		System.out.println(first + ": " + Text(screen));
	}
}
