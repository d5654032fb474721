/*
 * Drives the agenda screens through the shared harness, which starts the app and logs in before
 * each test. Each test opens a screen the way the app does (a tab, a URN, a list tap or a tagged
 * view click) and compares the rows or text it shows. ListRows flattens each list row to its
 * visible texts joined by " | ", so day banners appear as rows of their own. The filter test also
 * reads the user profile, where the filter is kept only while its screen is shown.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The agenda screens: tracks, sessions by category and day, a time block, sessions near me. */
public class AgendaTest extends AppHarness
{
	@Test
	public void tracksListTheCategoriesAndOneOpensItsSessionsByDay() throws Exception
	{
		Activity tracks = Tab("Agenda");
		// My Schedule leads, then one row per category; the second text of each row is the number
		// that row shows beside its title.
		assertEquals(Arrays.asList("My Schedule | 11", "Keynote | 3", "Workshop | 5", "Panel | 2", "Break | 1"), ListRows(tracks));

		// TapRow opens whatever screen the tap started, so the class check proves a category row
		// leads to the category view and not to a session.
		Activity workshops = TapRow(tracks, "Workshop");
		assertEquals(AgendaCategoryViewActivity.class, workshops.getClass());
		// one group per day with that day's workshops; the sub-session is not listed
		assertEquals(Arrays.asList("Monday, March 15, 2027",
				"Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A",
				"Design Workshop | 10:30 AM-11:30 AM  Mar 15 | Room B",
				"Mobile Workshop | 2:00 PM-3:30 PM  Mar 15 | Room A",
				"Tuesday, March 16, 2027",
				"Testing Workshop | 10:30 AM-12:00 PM  Mar 16 | Room A",
				"Wednesday, March 17, 2027",
				"Research Workshop | 10:30 AM-11:30 AM  Mar 17 | Room A"), ListRows(workshops));

		Activity session = TapRow(workshops, "Testing Workshop");
		// The detail screen writes the time range with spaces and adds the weekday, unlike the
		// compact list rows, so the check searches the whole screen text.
		assertTrue(Text(session), Text(session).contains("Testing Workshop | 10:30 AM - 12:00 PM | Tue, Mar 16 | Room A"));
	}

	@Test
	public void filterUrnShowsItsSessionsAndHoldsTheFilterOnlyWhileShown() throws Exception
	{
		// The URN names a metadata field and a value; the screen should list only sessions that
		// carry that value.
		Activity industry = Launch("urn:norbera:all:agenda:filter:metaid1=Industry");
		String rows = ListRows(industry).toString();
		assertTrue(rows, rows.contains("Design Workshop") && rows.contains("Mobile Workshop") && rows.contains("Sponsors Panel")
				&& rows.contains("Industry Keynote"));
		// Sessions without the value must be absent, so the filter is checked for what it excludes
		// as well as what it includes.
		assertFalse(rows, rows.contains("Data Workshop") || rows.contains("Opening Keynote") || rows.contains("Future Panel"));
		// While the screen is shown, the filter value sits in the user profile under agenda /
		// metaid1_f.
		assertEquals("Industry", ApplicationData.GetUserProfile(main).GetItem("agenda", "metaid1_f", "").GetVal());

		// The check after this line needs the pause to have run, because leaving the screen is
		// what removes the stored filter.
		ReflectionHelpers.callInstanceMethod(industry, "performPause");	// the user leaves the screen
		assertFalse(ApplicationData.GetUserProfile(main).ItemExists("agenda", "metaid1_f", ""));
	}

	@Test
	public void timeBlockListsTheSessionsInItsWindowOrOpensItsOnlySession() throws Exception
	{
		Activity schedule = Tab("Schedule");
		// The tagged time-block view on the schedule starts a screen; Started then builds that
		// screen.
		schedule.getWindow().getDecorView().findViewWithTag("tb2").performClick();	// Morning Workshops, 10:30-11:30
		Activity block = Started(schedule);
		// A block holding several sessions opens the list of that day and time window.
		assertEquals(AgendaDayTimeViewActivity.class, block.getClass());
		assertEquals(Arrays.asList("Monday, March 15, 2027",
				"Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A",
				"Design Workshop | 10:30 AM-11:30 AM  Mar 15 | Room B"), ListRows(block));
		assertTrue(Text(TapRow(block, "Design Workshop")).contains("Design Workshop | 10:30 AM - 11:30 AM"));

		// A block holding a single session skips the list and opens that session directly.
		schedule.getWindow().getDecorView().findViewWithTag("tb3").performClick();	// Afternoon Workshop: one session
		Activity only = Started(schedule);
		assertEquals(SessionViewActivity.class, only.getClass());
		assertTrue(Text(only), Text(only).contains("Mobile Workshop | 2:00 PM - 3:30 PM"));
	}

	@Test
	public void nearMeListsSessionsInOtherRoomsAtTheSameTime() throws Exception
	{
		// The session is opened by its id URN, and then its near-me handout button is pressed.
		Activity session = Launch("urn:norbera:all:agenda:id:1002");	// Data Workshop, Room A
		Handout(session, "nearme").performClick();
		Activity near = Started(session);
		assertEquals(AgendaNearMeActivity.class, near.getClass());
		// The screen's text begins with its title.
		assertTrue(Text(near).startsWith("Sessions Near Me | "));
		// a group of one session has its day as banner too
		assertEquals(Arrays.asList("Monday, March 15, 2027", "Design Workshop | 10:30 AM-11:30 AM  Mar 15 | Room B"), ListRows(near));
		assertTrue(Text(TapRow(near, "Design Workshop")).contains("Design Workshop | 10:30 AM - 11:30 AM"));
	}
}
