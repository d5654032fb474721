package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.Test;

/** The More list, the segment tabs and a screen defined in the activity XML, opened as a user opens them. */
public class MoreAndSegmentTest extends AppHarness
{
	/** Taps the More list's row with the given title; returns what the tap started. */
	private static Intent TapMore(Activity more, String title)
	{
		ListView list = (ListView) more.findViewById(100);
		for (int pos = 0; pos < list.getCount(); pos++)
			if (title.equals(list.getAdapter().getItem(pos)))
			{
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
				return shadowOf(more).getNextStartedActivity();
			}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void moreListOpensTheItemsScreens() throws Exception
	{
		Activity more = Tab("more");
		ListView list = (ListView) more.findViewById(100);
		// The items past the last full tab: the layout's 5th item on
		assertEquals("Exhibitors", list.getAdapter().getItem(0));
		assertEquals(ApplicationData.GetLayoutXml(main).GetLayout().GetNumLayoutItems() - 4, list.getCount());

		Activity expo = Open(TapMore(more, "Exhibitors"));
		assertEquals(ExhibitorListViewActivity.class, expo.getClass());
		assertTrue(Text(expo).contains("Northwind Labs"));
		Activity keynote = Open(TapMore(more, "Opening Keynote"));
		assertEquals(SessionViewActivity.class, keynote.getClass());
		assertTrue(Text(keynote).contains("Opening Keynote | 9:00 AM - 10:00 AM"));
		Intent homepage = TapMore(more, "Organizer Homepage");
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals("http://www.example.com/", homepage.getDataString());
	}

	@Test
	public void segmentTabsShowTheirSubScreens() throws Exception
	{
		Activity more = Tab("more");
		// An item without an activity of its own: its segments as tabs
		Activity people = Open(TapMore(more, "People"));
		TabHost tabs = people.findViewById(android.R.id.tabhost);
		assertEquals(Arrays.asList("Speakers", "Members"), TabTitles(tabs));
		Activity speakers = Open(shadowOf(shadowOf(tabs).getSpecByTag("Speakers")).getContentAsIntent());
		assertTrue(Text(speakers).contains("Grace Adams"));
		Activity members = Open(shadowOf(shadowOf(tabs).getSpecByTag("Members")).getContentAsIntent());
		assertTrue(Text(members).contains("Ken Ito"));
		// A "Seg" item: the same tabs from its own segments
		Activity overview = Open(TapMore(more, "Overview"));
		assertEquals(NorbeRaSegmentActivity.class, overview.getClass());
		tabs = overview.findViewById(android.R.id.tabhost);
		assertEquals(Arrays.asList("Program", "Maps"), TabTitles(tabs));
		Activity maps = Open(shadowOf(shadowOf(tabs).getSpecByTag("Maps")).getContentAsIntent());
		assertTrue(Text(maps).contains("Expo Floor"));
		// A single segment opens its screen at once
		Activity tracks = Open(TapMore(more, "Tracks"));
		assertEquals(AgendaCategoriesActivity.class, tracks.getClass());
		assertTrue(Text(tracks).contains("Keynote | 3"));
	}

	@Test
	public void definedScreenOpensItsUrn() throws Exception
	{
		Activity links = Open(TapMore(Tab("more"), "Quick Links"));
		assertEquals(URNActivity.class, links.getClass());
		assertEquals("Quick Links | Open | ", Text(links));
		links.getWindow().getDecorView().findViewWithTag("urn:open").performClick();
		Activity page = Started(links);
		assertEquals(EPWebActivity.class, page.getClass());
		assertTrue(Page(page).contains("<h1>Venue</h1>"));
	}
}
