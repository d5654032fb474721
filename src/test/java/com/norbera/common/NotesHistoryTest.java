/*
 * Drives the notes editor, the notes e-mail screen and the history screen through the shared
 * harness helpers, checking both what the user profile store holds and the list rows the user
 * sees. Screens are opened by URN or from the More list and then operated through their tags or
 * visible text. The history rows depend on the wall clock, so a setup step waits until the current
 * minute has room left before each test. One test also rewrites stored timestamps directly in the
 * profile database to place two views in the past.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The notes editor, e-mailing the notes, and the history of what the user viewed, starred or noted. */
public class NotesHistoryTest extends AppHarness
{
	/** The history shows whole minutes of the clock: a test starts well inside one, so its "0 m ago" holds. */
	@Before
	public void WellInsideAMinute() throws InterruptedException
	{
		// The current second of the minute is polled every half second while it is above 40, so a
		// test starts with at least about 20 seconds before the minute turns; at second 52, for
		// example, the loop waits until the value wraps to 0.
		while (System.currentTimeMillis() / 1000 % 60 > 40)
			Thread.sleep(500);
	}

	/**
	 * Find collects every EditText under the decor view and the first one is taken, so this relies
	 * on the note field coming first; a screen with no EditText throws IndexOutOfBoundsException.
	 */
	private static EditText NoteText(Activity notes)
	{
		List<EditText> edits = new ArrayList<>();
		Find(notes.getWindow().getDecorView(), EditText.class, edits);
		return edits.get(0);
	}

	/**
	 * The detail screen stays open, so calling this twice opens the editor a second time from the
	 * same screen, as the first test does.
	 */
	private Activity OpenNotes(Activity detail) throws Exception
	{
		Handout(detail, "notes").performClick();
		return Started(detail);
	}

	@Test
	public void notesEditorShowsTheNoteSavesItAsTheUserTypesAndEmptyingRemovesIt() throws Exception
	{
		Activity session = Launch("urn:norbera:all:agenda:id:1002");
		UserProfile up = ApplicationData.GetUserProfile(main);
		Activity notes = OpenNotes(session);
		assertEquals(NotesViewActivity.class, notes.getClass());
		NoteText(notes).setText("Bring a laptop");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));	// saved every 5 seconds while open
		// The note is read back only after the looper has run past the save interval; without that
		// idle the profile item would not exist yet and GetItem would find nothing to compare.
		assertEquals("Bring a laptop", up.GetItem("agenda", "note", "1002").GetVal());

		Activity again = OpenNotes(session);
		assertEquals("Bring a laptop", NoteText(again).getText().toString());
		NoteText(again).setText("");
		Press(again, "Done");
		// Done with emptied text must both finish the editor with the exact result code 12 and
		// delete the note item, so changing the editor's result code breaks this assertion.
		assertEquals(12, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
		assertFalse(up.ItemExists("agenda", "note", "1002"));
	}

	@Test
	public void emailNotesShowsTheNotesAndSendsThem() throws Exception
	{
		Activity empty = MoreItem("Email Notes");
		assertTrue(Text(empty), Text(empty).contains("There is nothing to export"));
		// The ternary turns a visible send button into the failure message "Send shown" and a
		// hidden one into null; if no view carries the tag, the call throws NullPointerException
		// instead of failing the assertion.
		assertNull(empty.getWindow().getDecorView().findViewWithTag("emailnotes:send").isShown() ? "Send shown" : null);

		// The notes are written through the static SetNote for a session and a speaker, so the
		// second open of the screen has two entries, each shown as the item's title above the note
		// text.
		NotesViewActivity.SetNote(main, "agenda", "note", "1002", "0", "Bring a laptop");
		NotesViewActivity.SetNote(main, "speakers", "note", "sp2", "0", "Ask about pipelines");
		Activity notes = MoreItem("Email Notes");
		String text = Text(notes);
		assertTrue(text, text.contains("Data Workshop\nBring a laptop") && text.contains("Henry Brown\nAsk about pipelines"));

		notes.getWindow().getDecorView().findViewWithTag("emailnotes:send").performClick();
		// The send button starts a chooser, and the ACTION_SEND intent being checked is the one
		// wrapped in its EXTRA_INTENT.
		Intent email = shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Sample Event Notes", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Bring a laptop") && body.contains("Ask about pipelines"));
	}

	@Test
	public void historyListsWhatWasViewedAndOpensIt() throws Exception
	{
		Activity session = Launch("urn:norbera:all:agenda:id:1002");
		TapRow(session, "Henry Brown");
		Launch("urn:norbera:all:expo:id:ex1");

		Activity history = Launch("urn:norbera:all:history:all");
		assertEquals(HistoryActivity.class, history.getClass());
		// Each group is a header with its item count followed by one row per viewed item, in the
		// order speakers, exhibitors, program; the speaker row carries no age, while the other
		// rows end in the minute-based age.
		assertEquals(Arrays.asList("Speakers | 1", "Henry Brown | Data Engineer | Contoso Data",
				"Exhibitors | 1", "Northwind Labs | Booth 1 | 0 m ago",
				"Program | 1", "Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A | 0 m ago"), ListRows(history));
		assertTrue(Text(TapRow(history, "Data Workshop")).contains("Data Workshop | 10:30 AM - 11:30 AM"));
	}

	@Test
	public void historyTellsHowLongAgoNewestFirst() throws Exception
	{
		Launch("urn:norbera:all:agenda:id:1001");
		Launch("urn:norbera:all:agenda:id:1002");
		Launch("urn:norbera:all:agenda:id:1003");
		// the views of 1001 and 1003 lie back: 3 days and 2 hours
		long now = System.currentTimeMillis() / 1000;
		// The ts column holds seconds: 3 * 86400 seconds back shows as "3 d ago" and 2 * 3600 + 60
		// = 7260 seconds back as "2 h ago", while 1002 keeps its real view time.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getFilesDir() + "/userprofile.db", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE userprofile SET ts=? WHERE eptable='agenda' AND type='viewed' AND tid=?", new Object[] { "" + (now - 3 * 86400), "1001" });
		db.execSQL("UPDATE userprofile SET ts=? WHERE eptable='agenda' AND type='viewed' AND tid=?", new Object[] { "" + (now - 2 * 3600 - 60), "1003" });
		db.close();

		Activity history = MoreItem("History");
		// Rows are newest first: the untouched view at "0 m ago", then the one 2 h back, then the
		// one 3 d back.
		assertEquals(Arrays.asList("Program | 3", "Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A | 0 m ago",
				"Design Workshop | 10:30 AM-11:30 AM  Mar 15 | Room B | 2 h ago",
				"Opening Keynote | 9:00 AM-10:00 AM  Mar 15 | Main Hall | 3 d ago"), ListRows(history));
	}

	@Test
	public void historyFilterShowsStarredOrNotedItems() throws Exception
	{
		Launch("urn:norbera:all:agenda:id:1002");
		// LikeAdd stars session 1001 without opening it, so the "like" filter lists that session
		// even though only 1002 was visited.
		SessionViewActivity.LikeAdd("1001");
		Activity history = MoreItem("History");
		FilterTest.Tap(history, "like");
		assertEquals(Arrays.asList("Program | 1", "Opening Keynote | 9:00 AM-10:00 AM  Mar 15 | Main Hall | 0 m ago"), ListRows(history));

		// The dialog seen before the tap is handed to DialogTitle, so it can tell the new
		// empty-result dialog apart from an earlier one.
		Dialog before = ShadowDialog.getLatestDialog();
		FilterTest.Tap(history, "note");	// nothing noted: told so, back to what was viewed
		assertEquals("No Matching Items", FilterTest.DialogTitle(before));
		// After the empty note result, the list falls back to the viewed items, so only the
		// visited session is shown again.
		assertEquals(Arrays.asList("Program | 1", "Data Workshop | 10:30 AM-11:30 AM  Mar 15 | Room A | 0 m ago"), ListRows(history));
	}
}
