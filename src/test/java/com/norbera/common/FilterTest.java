/*
 * Checks the filter controls of the session, track and journal lists and the choices they store.
 * Tap clicks the first view with the tag that has a click listener, then idles the main looper so
 * the work the click queues has run before the assertions. DialogTitle compares the latest dialog
 * with one captured before the tap, so a dialog from an earlier step is not taken for a new one.
 * Stored filter choices are read back from the user profile as items whose type ends in _f and
 * whose id is empty.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The filter popover of the lists, the selector, the selections and the results they let through. */
public class FilterTest extends AppHarness
{
	/** Taps the control with this tag (a popover entry, a header button), as the user does. */
	static void Tap(Activity activity, String tag)
	{
		// Collects every view under the decor view; a matching tag on a view without a click
		// listener is passed over.
		List<View> views = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), View.class, views);
		for (View v : views)
			if (tag.equals(v.getTag()) && v.hasOnClickListeners())
			{
				v.performClick();
				// Idling runs the queued main-thread work, so the list or dialog reflects the
				// click when the caller checks it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// When no clickable view carries the tag, the test fails and names the tag.
		throw new AssertionError("nothing to tap with tag " + tag);
	}

	/** The title of the dialog shown since `before`, "none" when none. */
	static String DialogTitle(Dialog before)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// The title is the part of the dialog's text before the first " | "; a dialog that is the
		// same one as before, or is no longer showing, gives "none".
		return d != null && d != before && d.isShowing() ? Text(d.getWindow().getDecorView()).split(" \\| ")[0] : "none";
	}

	/** The "Remove Filters" bar of a list, null when it is hidden. */
	static Button FilterBar(Activity activity)
	{
		List<Button> buttons = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), Button.class, buttons);
		// Matched by its visible text prefix, so a hidden bar gives null.
		for (Button b : buttons)
			if (b.isShown() && b.getText().toString().startsWith("Remove Filters:"))
				return b;
		return null;
	}

	@Test
	public void agendaFilterShowsTheScheduledSessionsUntilRemoved() throws Exception
	{
		// Two sessions are put on the schedule before the list opens.
		SessionViewActivity.ScheduleSessionAdd("1002");
		SessionViewActivity.ScheduleSessionAdd("1009");
		Activity sessions = TapRow(Tab("Agenda"), "My Schedule");	// all sessions
		Tap(sessions, "schedule");
		assertEquals(Arrays.asList("Monday, March 15, 2027", "Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A",
				"Tuesday, March 16, 2027", "Future Panel | 1:30 PM-2:30 PM  Mar 16 | Room B", "Wednesday, March 17, 2027"), ListRows(sessions));
		// The bar names each active filter after "Remove Filters:".
		assertEquals("Remove Filters: Schedule ", FilterBar(sessions).getText().toString());

		FilterBar(sessions).performClick();
		// Removing the filter brings the list back to its 14 rows and hides the bar.
		assertEquals(14, ListRows(sessions).size());
		assertEquals(null, FilterBar(sessions));

		Dialog before = ShadowDialog.getLatestDialog();
		Tap(sessions, "note");	// no session has a note
		assertEquals("No Matching Items", DialogTitle(before));
		assertEquals(14, ListRows(sessions).size());
		// A filter that matches nothing shows the dialog, leaves the 14 rows, and stores no note_f
		// item.
		assertFalse(ApplicationData.GetUserProfile(main).ItemExists("agenda", "note_f", ""));

		Tap(sessions, "categoryid");	// a keyword filter: its selector
		Activity selector = Started(sessions);
		assertEquals(SelectorActivity.class, selector.getClass());
		// The selector lists All, then each category with its session count.
		assertEquals(Arrays.asList("All", "Break | 1", "Keynote | 3", "Panel | 2", "Workshop | 5"), ListRows(selector));
	}

	@Test
	public void tracksFilterNarrowsTheCountsAndTheSessionsFilterButtonShowsTheFilters() throws Exception
	{
		// The Agenda tab's activity is built from its intent with its own controller, so the test
		// can pause and resume it.
		Intent tab = shadowOf(shadowOf(main.tabHost).getSpecByTag("Agenda")).getContentAsIntent();
		ActivityController<AgendaCategoriesActivity> controller = Robolectric.buildActivity(AgendaCategoriesActivity.class, tab).setup();
		Activity tracks = controller.get();
		Tap(tracks, "results:filter");
		assertTrue(Text(tracks), Text(tracks).endsWith("Filter by | Category | Track | "));
		Tap(tracks, "metaid1");
		Activity selector = Started(tracks);
		assertEquals(Arrays.asList("All", "Industry | 4", "Research | 6"), ListRows(selector));
		TapRow(selector, 1);
		Tap(selector, "Done");
		// Pausing and resuming after the selector closes shows counts narrowed to the Industry
		// track, e.g. Workshop at 2.
		controller.pause().resume();
		assertEquals(Arrays.asList("My Schedule | 4", "Keynote | 1", "Workshop | 2", "Panel | 1", "Break | 0"), ListRows(tracks));

		// A session opened from the filtered tracks has a filter button that opens the selections
		// screen, listing each choice.
		Activity session = TapRow(TapRow(tracks, "Keynote"), "Industry Keynote");
		Tap(session, "results:filter");
		Activity filters = Started(session);
		assertEquals(SelectionsActivity.class, filters.getClass());
		assertEquals(Arrays.asList("Category: All", "Track: Industry"), ListRows(filters));
	}

	@Test
	public void issueFilterThatLeavesOnlyEmptyCategoriesSaysSoAndIsUndone() throws Exception
	{
		// Liking an article of the spring issue gives the like filter a match there but none in
		// the summer issue.
		ApplicationData.GetUserProfile(main).Add("mediaext", "like", "a101", "0", "store", "a101");	// starred: Keynote Transcript, spring issue
		Activity journal = MoreItem("Journal");
		Until(() -> ListRows(journal).contains("Summer 2025 | 2"));

		Activity summer = TapRow(journal, "Summer 2025");
		Dialog before = ShadowDialog.getLatestDialog();
		Tap(summer, "like");
		assertEquals("No Matching Items", DialogTitle(before));
		// In the summer issue the list stays unchanged and no like_f item is stored.
		assertEquals(Arrays.asList("Research", "Measuring Crowd Flow", "Reviews", "Review: Hybrid Venues"), ListRows(summer));
		assertFalse(ApplicationData.GetUserProfile(main).ItemExists("mediaext", "like_f", ""));

		Activity spring = TapRow(journal, "Spring 2025");
		before = ShadowDialog.getLatestDialog();
		Tap(spring, "like");
		assertEquals("none", DialogTitle(before));
		// In the spring issue no dialog shows and the liked article stays; the Reviews header is
		// kept with nothing under it.
		assertEquals(Arrays.asList("Reviews", "Research", "Keynote Transcript"), ListRows(spring));
	}

	@Test
	public void selectorDoneFiltersTheSessionsAndKeepsTheChoiceClearUndoesIt() throws Exception
	{
		Activity selector = MoreItem("Filter Sessions");
		assertEquals(SelectorActivity.class, selector.getClass());
		TapRow(selector, ListRows(selector).indexOf("Keynote | 3"));
		Tap(selector, "Done");
		assertTrue(selector.isFinishing());
		// Done stores the chosen category as the categoryid_f item, which the All Sessions list
		// then applies.
		assertEquals("Keynote", ApplicationData.GetUserProfile(main).GetItem("agenda", "categoryid_f", "").GetVal());

		Activity sessions = MoreItem("All Sessions");
		assertEquals(Arrays.asList("Monday, March 15, 2027", "Opening Keynote | 9:00 AM-10:00 AM  Mar 15 | Main Hall",
				"Tuesday, March 16, 2027", "Industry Keynote | 9:00 AM-10:00 AM  Mar 16 | Main Hall",
				"Wednesday, March 17, 2027", "Closing Keynote | 9:00 AM-10:00 AM  Mar 17 | Main Hall"), ListRows(sessions));

		Activity again = MoreItem("Filter Sessions");
		// Clear removes the stored item, and the session list is back to 14 rows.
		Tap(again, "Clear");
		assertFalse(ApplicationData.GetUserProfile(main).ItemExists("agenda", "categoryid_f", ""));
		assertEquals(14, ListRows(MoreItem("All Sessions")).size());
	}

	@Test
	public void selectionsShowEachChoiceAndResultsListWhatTheyLetThrough() throws Exception
	{
		Activity selections = MoreItem("Session Filters");
		assertEquals(Arrays.asList("Tracks: All", "Days: All"), ListRows(selections));
		Activity days = TapRow(selections, "Days");
		// Choosing the second day updates the Days row once Done is tapped.
		TapRow(days, ListRows(days).indexOf("2027-03-16 | 4"));
		Tap(days, "Done");
		assertEquals(Arrays.asList("Tracks: All", "Days: 2027-03-16"), ListRows(selections));

		Activity results = MoreItem("Filtered Sessions");
		assertEquals(ResultsActivity.class, results.getClass());
		// Only the sessions of that day are listed.
		assertEquals(Arrays.asList("Industry Keynote", "Testing Workshop", "Lunch", "Future Panel"), ListRows(results));
		assertTrue(Text(TapRow(results, "Lunch")).contains("Lunch | 12:00 PM - 1:00 PM"));
	}
}
