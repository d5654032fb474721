/*
 * Drives the search screen through the harness helpers and checks the rows its results list shows.
 * Type sets the search bar's text and drains the main looper. Search also presses the button and
 * moves the looper's clock forward a second, so the queued work of the press can finish before
 * rows are read. DATA_RESULTS is shared by the direct search test and the Network overlay test, so
 * both ways to a full search must give the same rows for "data".
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Global search over the event's tables, its term syntax, and the quick search overlay with its way to a full search. */
public class SearchTest extends AppHarness
{
	/**
	 * Expected rows for "data", in order: a header per section with a hit count, then its hits. A
	 * count ending in "+" comes with a "More Results" row under the hits (Program shows 1 hit and
	 * "More Results"); a plain count such as "Speakers | 1" has none.
	 */
	static final List<String> DATA_RESULTS = Arrays.asList(
			"Program | 1+", "Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A", "More Results",
			"Speakers | 1", "Henry Brown | Data Engineer | Contoso Data",
			"Exhibitors | 1+", "Contoso Data | Booth 3,Lounge", "More Results",
			"Media | 1", "Workshop Recording");

	/** Types the term into the screen's search bar (each key reaches the screen). */
	static void Type(Activity screen, String term) throws Exception
	{
		((EditText) screen.getWindow().getDecorView().findViewWithTag("text")).setText(term);
		// idle() runs only the tasks due now and does not move the clock, so delayed tasks stay
		// queued until Search advances it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the term and presses the search button. */
	static void Search(Activity screen, String term) throws Exception
	{
		Type(screen, term);
		screen.getWindow().getDecorView().findViewWithTag("ok").performClick();
		// idleFor runs tasks posted with delays up to one second; work that needs longer would
		// leave the rows unfinished when they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));	// the tables are searched one by one
	}

	@Test
	public void globalSearchAcrossSessionsSpeakersExhibitorsMedia() throws Exception
	{
		Activity search = MoreItem("Search");
		Search(search, "data");
		assertEquals(DATA_RESULTS, ListRows(search));

		// The label given is a leading part of the row "Contoso Data | Booth 3,Lounge".
		Activity exhibitor = TapRow(search, "Contoso Data | Booth 3");
		// The screen text is also the failure message, so a mismatch shows what the exhibitor
		// screen held.
		assertTrue(Text(exhibitor), Text(exhibitor).contains("| Contoso Data | Booth 3,Lounge | Data services. |"));
	}

	@Test
	public void searchTermSyntax() throws Exception
	{
		Activity search = MoreItem("Search");
		// A "-" term drops hits that contain the word: Program still counts "4+", but no row may
		// mention Data Workshop.
		Search(search, "workshop -data");
		List<String> rows = ListRows(search);
		assertEquals("Program | 4+", rows.get(0));
		assertFalse(rows.toString(), rows.toString().contains("Data Workshop"));

		// A "+" term must be present; Speakers and Exhibitors then have no hits and their headers
		// vanish entirely.
		Search(search, "workshop +mobile");
		assertEquals(Arrays.asList("Program | 1+", "Mobile Workshop | 2:00 PM-3:30 PM  Mar 15 | Room A", "More Results",
				"Media | 1+", "Workshop Handout", "More Results"), ListRows(search));

		// Quotes make the two words one phrase; only the sub-session matches, and it is shown with
		// its SUB-SESSION prefix.
		Search(search, "\"research talk\"");
		assertEquals(Arrays.asList("Program | 1+", "SUB-SESSION | Research Talk: Crowds | 10:45 AM-11:15 AM  Mar 17 | Room A",
				"More Results"), ListRows(search));
	}

	@Test
	public void overlayQuickSearchOpensTheFoundSpeaker() throws Exception
	{
		Activity list = Tab("Speakers");
		// Clicking the list's search field opens a separate overlay screen; Started fetches that
		// screen.
		list.getWindow().getDecorView().findViewWithTag("text").performClick();
		Activity overlay = Started(list);
		// "ch" matches inside the name "Li Chen", and only that speaker.
		Type(overlay, "ch");
		assertEquals(Arrays.asList("Li Chen"), ListRows(overlay));

		TapRow(overlay, 0);
		assertTrue("the overlay closes", overlay.isFinishing());
		// The speaker screen is started by the overlay, not by the list, so it is fetched from the
		// overlay.
		Activity speaker = Started(overlay);
		assertTrue(Text(speaker), Text(speaker).startsWith("Speakers | Li Chen | Designer | Fabrikam Studio |"));
	}

	@Test
	public void networkOverlayFullSearchSearchesEveryTable() throws Exception
	{
		// The Network screen's overlay searches the users; its Full Search has no section of its own for them.
		Activity network = MoreItem("Network");
		network.getWindow().getDecorView().findViewWithTag("text").performClick();
		Activity overlay = Started(network);
		Type(overlay, "data");
		List<Button> buttons = new ArrayList<>();
		// Every button in the overlay is collected; the last visible one labelled Full Search is
		// kept, since isShown is false for buttons under hidden parents.
		Find(overlay.getWindow().getDecorView(), Button.class, buttons);
		Button full = null;
		for (Button b : buttons)
			if (b.isShown() && b.getText().toString().equals("Full Search"))
				full = b;
		assertNotNull("Full Search shows once a term is typed", full);

		full.performClick();
		Activity search = Started(overlay);
		// The search screen runs the term itself on start, so the clock is advanced just as Search
		// does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(DATA_RESULTS, ListRows(search));
	}
}
