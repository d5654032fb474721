/*
 * Opens session screens by their URNs through Launch and checks their rows, the screens their rows
 * open and their handout buttons. A tap either yields a screen from TapRow or leaves an Intent
 * that is read with getNextStartedActivity right after the click that caused it. The schedule and
 * like test checks both the user profile and the button icons, which Icon maps back to their
 * drawable resource names.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The session screen: what it shows, its rows and its handout buttons. */
public class SessionTest extends AppHarness
{
	@Test
	public void sessionShowsItsDetailsAndLeadsToItsSubSessionAndBack() throws Exception
	{
		// Rows in order: category, an empty row, title, time and place line, another empty row,
		// speaker, description with its category and track, then the Sub-sessions and Media
		// sections.
		Activity workshop = Launch("urn:norbera:all:agenda:id:1011");
		assertEquals(Arrays.asList("Workshop", "", "Research Workshop", "10:30 AM - 11:30 AM | Wed, Mar 17 | Room A | W5", "",
				"Luis Garcia | Professor | Lakeside University",
				"Three short talks on current research.\n\nCategory: Workshop\nTrack: Research",
				"Sub-sessions", "SUB-SESSION | Research Talk: Crowds | 10:45 AM-11:15 AM  Mar 17 | Room A",
				"Media", "Research Summary"), ListRows(workshop));

		Activity talk = TapRow(workshop, "Research Talk: Crowds");
		List<String> rows = ListRows(talk);
		// A sub-session screen begins with its own kind and the parent's category.
		assertEquals(Arrays.asList("Sub-session", "Workshop"), rows.subList(0, 2));
		// The last two rows are the Parent Session header and the parent's row.
		assertEquals(Arrays.asList("Parent Session", "Research Workshop | 10:30 AM-11:30 AM  Mar 17 | Room A"), rows.subList(rows.size() - 2, rows.size()));

		Activity parent = TapRow(talk, "Research Workshop | 10:30 AM-11:30 AM");
		// The parent opens in the same kind of screen as any session.
		assertEquals(SessionViewActivity.class, parent.getClass());
		assertTrue(ListRows(parent).contains("Research Workshop"));
	}

	@Test
	public void sessionRowsOpenTheSpeakerTheExhibitorTheAdAndTheMedia() throws Exception
	{
		Activity keynote = Launch("urn:norbera:all:agenda:id:1001");
		Activity speaker = TapRow(keynote, "Grace Adams");
		assertEquals(SpeakerViewActivity.class, speaker.getClass());
		assertTrue(Text(speaker).contains("Grace Adams | Chief Scientist"));

		Activity exhibitor = TapRow(keynote, "Northwind Labs | Booth 1");
		assertEquals(ExhibitorViewActivity.class, exhibitor.getClass());
		assertTrue(Text(exhibitor).contains("Northwind Labs"));

		TapRow(keynote, 1);	// the ad, below the category banner
		// getNextStartedActivity takes the oldest unread started intent off the queue, so it must
		// be read before the next click adds another.
		Intent ad = shadowOf(keynote).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.example.com/acme", ad.getStringExtra("url"));

		// The row's index is found by its full text, so the test does not depend on where the
		// media row sits.
		TapRow(keynote, ListRows(keynote).indexOf("Keynote Slides | The slides of the opening keynote."));
		Intent pdf = shadowOf(keynote).getNextStartedActivity();
		assertEquals(IntPdfActivity.class.getName(), pdf.getComponent().getClassName());
		// Only the path's end is checked, since the URL begins with the server's address.
		assertTrue(pdf.getStringExtra("url").endsWith("/media/keynote.pdf"));
	}

	@Test
	public void scheduleAndLikeButtonsAddAndRemoveTheSessionInTheProfile() throws Exception
	{
		Activity keynote = Launch("urn:norbera:all:agenda:id:1001");
		UserProfile up = ApplicationData.GetUserProfile(main);

		// Each click toggles the item; Handout is looked up again after each click so the icon is
		// read from the current button.
		Handout(keynote, "schedule").performClick();
		assertTrue(up.ItemExists("agenda", "schedule", "1001"));
		assertEquals("handout_schedule_on", Icon(Handout(keynote, "schedule")));
		Handout(keynote, "like").performClick();
		assertTrue(up.ItemExists("agenda", "like", "1001"));
		assertEquals("handout_like_on", Icon(Handout(keynote, "like")));

		// Second clicks remove both profile entries; only the schedule icon's return to its off
		// image is checked.
		Handout(keynote, "schedule").performClick();
		Handout(keynote, "like").performClick();
		assertFalse(up.ItemExists("agenda", "schedule", "1001"));
		assertFalse(up.ItemExists("agenda", "like", "1001"));
		assertEquals("handout_schedule", Icon(Handout(keynote, "schedule")));
	}

	@Test
	public void handoutButtonsOpenTheirScreens() throws Exception
	{
		Activity keynote = Launch("urn:norbera:all:agenda:id:1001");
		Handout(keynote, "map").performClick();
		Intent map = shadowOf(keynote).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the session's room name as its location.
		assertEquals("Main Hall", map.getStringExtra("location"));

		Handout(keynote, "slides").performClick();
		Intent slides = shadowOf(keynote).getNextStartedActivity();
		assertEquals(SlidesActivity.class.getName(), slides.getComponent().getClassName());
		assertTrue(slides.getStringExtra("url").endsWith("/media/keynote_deck.xpub"));

		Handout(keynote, "share").performClick();
		Intent share = shadowOf(keynote).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("urn:norbera:all:share:session:1001", share.getStringExtra("urn"));

		Activity speaker = TapRow(keynote, "Grace Adams");
		// Speaker screens carry handout buttons too, with their own url and email tags.
		Handout(speaker, "url").performClick();
		Intent web = shadowOf(speaker).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/adams", web.getStringExtra("url"));

		Handout(speaker, "email").performClick();
		Intent chooser = shadowOf(speaker).getNextStartedActivity();
		// The e-mail goes out through a chooser; the actual send intent is carried inside it as
		// EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("grace.adams@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void unknownSessionClosesItsScreen() throws Exception
	{
		// An id with no session makes the screen close itself at once.
		Activity none = Launch("urn:norbera:all:agenda:id:9999");
		assertTrue(none.isFinishing());
	}

	static String Icon(ImageButton b)
	{
		// The shadow records the resource id the drawable was loaded from, and
		// getResourceEntryName turns it into a name such as "handout_like_on".
		return b.getResources().getResourceEntryName(shadowOf(b.getDrawable()).getCreatedFromResId());
	}
}
