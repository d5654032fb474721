/*
 * Checks how URN strings map to screens in two ways. Rows of LAUNCHED go through Launch, and each
 * must open a screen of the given class that stays open. Rows of CREATED go through CreateIntent
 * and Open; Shown follows a screen that closes and hands on to another. Last come the http and
 * external-launch forms that start outside apps, and a separate test checks that unknown input
 * opens nothing.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norbera.unittest.UnitTestActivity;

import org.junit.Test;

/** URN dispatch: every URN form opens its screen. */
public class UrnDispatchTest extends AppHarness
{
	/** URN -> the screen that LaunchURN (links, buttons, feeds) opens for it. */
	private static final Object[][] LAUNCHED = {
		{ "http://127.0.0.1:8642/doc/clients/demo/sample/media/handout.pdf", IntPdfActivity.class },
		{ "urn:norbera:all:selector:agenda:Tracks|categoryid|menu_filter", SelectorActivity.class },
		{ "urn:norbera:all:selections:agenda:Tracks|categoryid|menu_filter", SelectionsActivity.class },
		{ "urn:norbera:all:agenda:id:1001", SessionViewActivity.class },
		{ "urn:norbera:all:agenda:track", AgendaCategoriesActivity.class },
		{ "urn:norbera:all:agenda:filter:categoryid:Keynote", AgendaCategoryViewActivity.class },
		{ "urn:norbera:all:agenda:day", AgendaCategoryViewActivity.class },
		{ "urn:norbera:all:schedule", DayScheduleActivity.class },
		{ "urn:norbera:all:maps", MapsActivity.class },
		{ "urn:norbera:all:twitter:search", TwitterWebActivity.class },
		{ "urn:norbera:all:expo", ExhibitorListViewActivity.class },
		{ "urn:norbera:all:expo:id:ex1", ExhibitorViewActivity.class },
		{ "urn:norbera:all:members", MemberListViewActivity.class },
		{ "urn:norbera:all:members:id:mb1", SpeakerViewActivity.class },
		{ "urn:norbera:all:speakers", SpeakerListViewActivity.class },
		{ "urn:norbera:all:speakers:id:sp1", SpeakerViewActivity.class },
		{ "urn:norbera:all:about", AboutActivity.class },
		{ "urn:norbera:all:settings", SettingsActivity.class },
		{ "urn:norbera:all:sharecontact", ShareContactActivity.class },
		{ "urn:norbera:all:emailnotes", EmailNotesActivity.class },
		{ "urn:norbera:all:media:id:m5", WebActivity.class },
		{ "urn:norbera:all:media:type:pdf", SlidesListActivity.class },
		{ "urn:norbera:all:now", NowActivity.class },
		{ "urn:norbera:all:search", GlobalSearchActivity.class },
		{ "urn:norbera:all:share:session:1001", ShareActivity.class },
		{ "urn:norbera:all:qr", QRActivity.class },
		{ "urn:norbera:all:contacts", ContactListActivity.class },
		{ "urn:norbera:all:unittest", UnitTestActivity.class },
		{ "urn:norbera:all:pdf:id:m4", IntPdfActivity.class },
		{ "urn:norbera:all:history:all", HistoryActivity.class },
		{ "urn:norbera:all:event:id:sample", EventDetailActivity.class },
		{ "urn:norbera:all:event::sample", EventSelectionActivity.class },
		{ "urn:norbera:all:event:nosearch:sample", EventSelectionActivity.class },
		{ "urn:norbera:all:event:find:cancel", EventFindActivity.class },
	};

	/** URN -> the screen that a layout item (tab, More row) with this url opens; these forms only go that way. */
	private static final Object[][] CREATED = {
		{ "urn:norbera:all:selector:agenda:Tracks|categoryid|menu_filter", SelectorActivity.class },
		{ "urn:norbera:all:selections:agenda:Tracks|categoryid|menu_filter", SelectionsActivity.class },
		{ "urn:norbera:all:results:agenda", ResultsActivity.class },
		{ "urn:norbera:all:detail:agenda:1001", SessionViewActivity.class },
		{ "urn:norbera:all:settings", EPWebActivity.class },
		{ "http://www.example.com/", WebActivity.class },
	};

	/** The screen the user sees: one that hands on to another screen and closes is followed to that one. */
	private static Activity Shown(Activity screen) throws Exception
	{
		// Only a screen that is finishing is followed, and only if it started another; its intent
		// is then opened in its place.
		Intent next = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		return next == null ? screen : Open(next);
	}

	@Test
	public void everyUrnFormOpensItsScreen() throws Exception
	{
		for (Object[] row : LAUNCHED)
		{
			while (shadowOf(main).getNextStartedActivity() != null);
			Activity screen = Launch((String) row[0]);
			// The URN is the failure message, so a mismatch names its row.
			assertEquals((String) row[0], row[1], screen.getClass());
			// The screen must also stay open, which rules out screens that reject their URN and
			// close.
			assertFalse((String) row[0], screen.isFinishing());
		}
		for (Object[] row : CREATED)
		{
			while (shadowOf(main).getNextStartedActivity() != null);
			// The same URN can map differently here: the settings URN gives EPWebActivity through
			// CreateIntent but SettingsActivity through LaunchURN.
			Activity screen = Shown(Open(NorbeRaLaunchFactory.CreateIntent(main, (String) row[0])));
			assertEquals((String) row[0], row[1], screen.getClass());
			assertFalse((String) row[0], screen.isFinishing());
		}
		// Outside apps: a web page, an app by its launch action
		while (shadowOf(main).getNextStartedActivity() != null);
		// An http URL goes out as ACTION_VIEW with the URL as its data.
		assertTrue(NorbeRaLaunchFactory.LaunchURN(main, "http://www.example.com/", main));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/", web.getDataString());
		// The part after "external:launch:" becomes the intent's action, with the launcher
		// category added.
		assertTrue(NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:external:launch:com.example.notes.OPEN", main));
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals("com.example.notes.OPEN", app.getAction());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void unknownUrnsOpenNothing() throws Exception
	{
		while (shadowOf(main).getNextStartedActivity() != null);
		// LaunchURN returns false for an unknown screen, for text that is not a URN and for an
		// empty string.
		assertFalse(NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:nosuchscreen", main));
		assertFalse(NorbeRaLaunchFactory.LaunchURN(main, "not a urn", main));
		assertFalse(NorbeRaLaunchFactory.LaunchURN(main, "", main));
		// None of the three may start anything.
		assertNull(shadowOf(main).getNextStartedActivity());
		// CreateIntent gives null for an unknown screen.
		assertNull(NorbeRaLaunchFactory.CreateIntent(main, "urn:norbera:all:nosuchscreen"));
	}
}
