/*
 * Exercises the speaker and member lists and the detail screens of a person, using the shared
 * harness helpers to read rows and press buttons. Each test starts from a tab, the More list or
 * the launch factory and then follows the screen that the tap started. The tests check the
 * sessions and media listed on a speaker page, opening a speaker by list position, and storing a
 * starred speaker. They also check that the starred filter narrows the list and that removing the
 * filter restores it.
 */
package com.norbera.common;

import static org.junit.Assert.*;

import android.app.Activity;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Speakers and members: the lists and a person's page with their sessions. */
public class PeopleTest extends AppHarness
{
	@Test
	public void speakerListAndSpeakerWithSessionsAndMedia() throws Exception
	{
		Activity list = Tab("Speakers");
		List<String> rows = ListRows(list);
		// The sample content has eight speakers; the assertion after the filter is removed checks
		// for the same count.
		assertEquals(8, rows.size());
		assertEquals("Grace Adams | Chief Scientist | Northwind Labs", rows.get(0));
		assertEquals("Henry Brown | Data Engineer | Contoso Data", rows.get(1));

		TapRow(list, 0);
		Activity speaker = Started(list);
		assertTrue(Text(speaker), Text(speaker).startsWith("Speakers | Grace Adams | "));
		rows = ListRows(speaker);
		// Row 2 of the speaker page is the biography, and the Sessions and Media sections, each a
		// header followed by its rows, run from index 3 to the end.
		assertEquals("Grace leads the research group at Northwind Labs.", rows.get(2));
		assertEquals(Arrays.asList("Sessions", "Opening Keynote | 9:00 AM-10:00 AM  Mar 15 | Main Hall",
				"Closing Keynote | 9:00 AM-10:00 AM  Mar 17 | Main Hall",
				"Media", "Keynote Deck | The keynote as a slide deck.", "Keynote Video | The opening keynote on video."),
				rows.subList(3, rows.size()));

		Activity deck = TapRow(speaker, "Keynote Deck");
		assertEquals(SlidesActivity.class, deck.getClass());
		// A media row opens the slides screen with the media id passed as the "uid" extra.
		assertEquals("m1", deck.getIntent().getStringExtra("uid"));
	}

	@Test
	public void speakerOpenedByIndex() throws Exception
	{
		// The factory's by-position form passes "speakerIndex" (the third speaker of the list) and no id.
		assertTrue(NorbeRaLaunchFactory.LaunchSpeakerViewActivity(main, main, 2, null));
		// The launch factory starts the detail screen on main, so the new screen is read from
		// main's started activities. Position 2 is zero-based, and row 0 confirms which speaker it
		// is.
		Activity speaker = Started(main);
		List<String> rows = ListRows(speaker);
		assertEquals("Li Chen | Designer | Fabrikam Studio", rows.get(0));
		assertEquals("Design Workshop | 10:30 AM-11:30 AM  Mar 15 | Room B", rows.get(4));
	}

	@Test
	public void memberListAndMember() throws Exception
	{
		Activity list = MoreItem("Members");
		List<String> rows = ListRows(list);
		assertEquals(6, rows.size());
		assertEquals("Sarah Jones | Manager | Fabrikam Studio", rows.get(1));

		TapRow(list, 1);
		Activity member = Started(list);
		assertTrue(Text(member), Text(member).startsWith("Members | Sarah Jones | "));
		// A member page holds a header row, an empty row and the member's text, with no sessions
		// section.
		assertEquals(Arrays.asList("Sarah Jones | Manager | Fabrikam Studio", "", "Member since 2021."), ListRows(member));
	}
	@Test
	public void likedSpeakerIsStoredAndTheStarredFilterListsIt() throws Exception
	{
		Activity list = Tab("Speakers");
		TapRow(list, 1);
		Activity speaker = Started(list);
		Handout(speaker, "like").performClick();
		// Liking stores a "speakers"/"like" item keyed by the speaker id sp2, and the list's
		// starred filter reads it from the profile.
		assertTrue(ApplicationData.GetUserProfile().ItemExists("speakers", "like", "sp2"));

		list.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		FilterTest.Tap(list, "like");
		assertEquals(Arrays.asList("Henry Brown | Data Engineer | Contoso Data"), ListRows(list));
		// While a filter is active, a "Remove Filters" button is shown whose label ends with the
		// filter name and a trailing space; the Press below must use that exact label.
		assertTrue(Text(list), Text(list).startsWith("Speakers | Remove Filters: Starred  | Henry Brown |"));

		Press(list, "Remove Filters: Starred ");
		// Removing the filter brings back the full list of eight speakers.
		assertEquals(8, ListRows(list).size());
	}
}
