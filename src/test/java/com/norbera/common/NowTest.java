package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The Now screen (the first tab): alerts, sessions starting soon and the menu strip; with a term, the search feeds. */
public class NowTest extends AppHarness
{
	@Test
	public void nowShowsActiveAlertsUpcomingSessionAndMenuStrip() throws Exception
	{
		// The sample sessions lie in 2027, so the test adds one to the unpacked event database that starts
		// five minutes from now (the clock's own date and time; just before midnight, at 23:59 today).
		Date now = new Date();
		Date soon = new Date(now.getTime() + 5 * 60 * 1000);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String start = day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(soon))
				? new SimpleDateFormat("HH:mm", Locale.US).format(soon) + ":00" : "23:59:00";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationData.GetLocalPath(main, "event_1.jet"), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO agenda VALUES ('sample','2001','C1','Coffee Chat','Meet the speakers.',?,?,'Lounge','1','',?,'','')",
				new Object[] {start, start, day});
		db.close();

		Activity nowScreen = Tab("Now");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));	// the sessions feed looks 5 s after the start
		List<String> rows = ListRows(nowScreen);
		assertEquals(Arrays.asList("Alerts",
				"Welcome to the Sample Event | Registration is open in the Main Hall from 8:00 each morning.",
				"Room change | The Design Workshop moves to Room A.",
				"Upcoming Sessions"), rows.subList(0, 4));
		assertTrue(rows.get(4), rows.get(4).startsWith("Coffee Chat | ") && rows.get(4).endsWith(" | Lounge"));
		assertTrue("the menu strip: " + rows.get(5), rows.get(5).startsWith("Program | My Schedule | Speakers | "));
		assertEquals(6, rows.size());	// the expired alert is not shown

		TapRow(nowScreen, 1);
		Intent alert = shadowOf(nowScreen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(alert.getStringExtra("str").contains("Registration is open in the Main Hall"));

		Activity session = TapRow(nowScreen, "Coffee Chat");
		assertTrue(Text(session), Text(session).contains("Coffee Chat"));

		// The strip's third item is Speakers (layout item 3).
		ShownList(nowScreen).getAdapter().getView(5, null, ShownList(nowScreen)).findViewById(3).performClick();
		assertEquals(SpeakerListViewActivity.class, Started(nowScreen).getClass());
	}

	@Test
	public void nowSearchFeedsShowAndOpenWhatATermFinds() throws Exception
	{
		Activity now = Launch("urn:norbera:all:now");
		SearchTest.Type(now, "keynote");
		assertEquals(Arrays.asList("Sessions",
				"Closing Keynote | 9:00 AM-10:00 AM  Mar 17 | Main Hall",
				"Industry Keynote | 9:00 AM-10:00 AM  Mar 16 | Main Hall",
				"Opening Keynote | 9:00 AM-10:00 AM  Mar 15 | Main Hall",
				"Media", "Keynote Deck | The keynote as a slide deck.", "Keynote Slides | The slides of the opening keynote.",
				"Keynote Video | The opening keynote on video.",
				"Articles", "Keynote Transcript"), ListRows(now));

		SearchTest.Type(now, "northwind");
		assertEquals(Arrays.asList("Speakers", "Grace Adams | Chief Scientist | Northwind Labs",
				"Exhibitors", "Northwind Labs | Booth 1"), ListRows(now));
		Activity speaker = TapRow(now, "Grace Adams");
		assertTrue(Text(speaker), Text(speaker).startsWith("Speakers | Grace Adams |"));
		Activity exhibitor = TapRow(now, "Northwind Labs | Booth 1");
		assertTrue(Text(exhibitor), Text(exhibitor).contains("| Northwind Labs | Booth 1 |"));

		// Two articles of different types: the second opens as itself, with the ids of its type.
		SearchTest.Type(now, "the");
		List<String> rows = ListRows(now);
		assertEquals(Arrays.asList("Articles", "Exhibitor Spotlight", "Keynote Transcript"), rows.subList(rows.size() - 3, rows.size()));
		TapRow(now, rows.size() - 1);
		Intent article = shadowOf(now).getNextStartedActivity();
		assertEquals("a101", article.getStringExtra("uid"));
		assertEquals(Arrays.asList("a101"), article.getStringArrayListExtra("idList"));

		SearchTest.Type(now, "");
		assertEquals("Alerts", ListRows(now).get(0));
	}
}
