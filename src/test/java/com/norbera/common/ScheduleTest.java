/*
 * Drives the day schedule screen under a Robolectric ActivityController kept in a field, so tests
 * can pause and resume it as another screen in front would. Meetings are added, edited and deleted
 * by walking through the date/time screen the schedule starts and handing its result back by hand.
 * Each result is then checked in the profile store, in the item views drawn on the day, and in the
 * alarms held by the shadow AlarmManager. Other tests cover the refresh after schedule changes,
 * the back-to-menu result, the ICS export, and the two-way sync with a remote calendar reached
 * over HTTP basic authentication.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** My schedule: the day view, meetings through the date/time screen, their alarms, the schedule as ICS, the remote calendar. */
public class ScheduleTest extends AppHarness
{
	/**
	 * Holds the controller of the schedule opened last; DateTime and the refresh test pause and
	 * resume through it, so OpenSchedule must run before them.
	 */
	private ActivityController<DayScheduleActivity> schedule;

	/** Opens the My Schedule tab, keeping hold of its life cycle (it is paused while another screen is in front). */
	private DayScheduleActivity OpenSchedule()
	{
		// The tab spec's content intent is the one the tab host would start, so building from it
		// opens the schedule as the tab does.
		return OpenSchedule(shadowOf(shadowOf(main.tabHost).getSpecByTag("Schedule")).getContentAsIntent());
	}

	private DayScheduleActivity OpenSchedule(Intent intent)
	{
		// setup runs create, start and resume; the idle then drains posted work so the day's items
		// are drawn before the caller reads them.
		schedule = Robolectric.buildActivity(DayScheduleActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return schedule.get();
	}

	/** The items drawn on the day shown: tag (session id or meeting id) -> the texts on the item. */
	private static Map<String, String> Items(Activity ds)
	{
		List<View> views = new ArrayList<>();
		Find(ds.getWindow().getDecorView(), View.class, views);
		Map<String, String> items = new LinkedHashMap<>();
		// A view counts as an item when its tag is a String not starting with "tb", it is shown,
		// its id is non-negative and its grandparent is a RelativeLayout; all TextViews under that
		// grandparent are joined with " | ". For example, session 1002 drawn with its title and
		// room gives "Data Workshop | Room A". Because the map is a LinkedHashMap, keys keep the
		// order of Find's walk.
		for (View v : views)
			if (v.getTag() instanceof String && v.isShown() && v.getId() >= 0 && !((String) v.getTag()).startsWith("tb") && v.getParent().getParent() instanceof android.widget.RelativeLayout)
			{
				List<TextView> texts = new ArrayList<>();
				Find((View) v.getParent().getParent(), TextView.class, texts);
				StringBuilder sb = new StringBuilder();
				for (TextView tv : texts)
					sb.append(sb.length() > 0 ? " | " : "").append(tv.getText());
				items.put((String) v.getTag(), sb.toString());
			}
		return items;
	}

	/** Presses an entry of the schedule's menu (the header's menu button). */
	private static void Menu(Activity ds, String name)
	{
		// The header button opens the menu first, so the entry's tag can only be found after this
		// click.
		ds.getWindow().getDecorView().findViewWithTag("results:add").performClick();
		ds.getWindow().getDecorView().findViewWithTag(name).performClick();
	}

	/**
	 * The user fills the date/time screen that the schedule started (title, start and stop hour; null keeps a value) and
	 * presses the button; the schedule gets the answer and comes to the front again.
	 */
	private void DateTime(String title, Integer startHour, Integer stopHour, String button) throws Exception
	{
		DayScheduleActivity ds = schedule.get();
		// The next started activity must be the date/time screen, so the caller's press must not
		// have started any other screen before it.
		Intent started = shadowOf(ds).getNextStartedActivity();
		assertEquals(DateTimeActivity.class.getName(), started.getComponent().getClassName());
		// Pausing the schedule mirrors the date/time screen covering it; the resume after the
		// result lets the schedule redraw as it would on returning to the front.
		schedule.pause();
		Activity dt = Open(started);
		List<EditText> edits = new ArrayList<>();
		Find(dt.getWindow().getDecorView(), EditText.class, edits);
		List<TimePicker> pickers = new ArrayList<>();
		Find(dt.getWindow().getDecorView(), TimePicker.class, pickers);
		// A null argument leaves the screen's prefilled value, so delete and cancel only press
		// their button.
		if (title != null)
			edits.get(0).setText(title);
		if (startHour != null)
			pickers.get(0).setHour(startHour);
		if (stopHour != null)
			pickers.get(1).setHour(stopHour);
		dt.getWindow().getDecorView().findViewWithTag(button).performClick();
		// Robolectric does not pass a finished activity's result back by itself, so the date/time
		// screen's code and intent are delivered to the schedule through receiveResult.
		shadowOf(ds).receiveResult(started, shadowOf(dt).getResultCode(), shadowOf(dt).getResultIntent());
		schedule.resume();
		// Half a second of looper time lets the schedule's posted redraw and store work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private List<String> Alarms() throws Exception
	{
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Each alarm's trigger time is formatted to the minute in the default time zone, in the
		// order the shadow lists the scheduled alarms.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		List<String> alarms = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			alarms.add(f.format(a.triggerAtTime));
		return alarms;
	}

	private UserProfile Profile()
	{
		return ApplicationData.GetUserProfile(main);
	}

	@Test
	public void myScheduleShowsTheScheduledSessionsOnTheirDay() throws Exception
	{
		Handout(Launch("urn:norbera:all:agenda:id:1002"), "schedule").performClick();
		DayScheduleActivity ds = OpenSchedule();
		assertTrue(Text(ds).contains("Monday, March 15, 2027"));
		assertEquals("{1002=Data Workshop | Room A}", Items(ds).toString());

		ds.getWindow().getDecorView().findViewWithTag("1002").performClick();
		Activity session = Started(ds);
		assertTrue(Text(session).contains("Data Workshop | 10:30 AM - 11:30 AM"));
	}

	@Test
	public void meetingAddedThroughTheDateTimeScreenIsStoredDrawnAndAlarmed() throws Exception
	{
		DayScheduleActivity ds = OpenSchedule();
		Menu(ds, "pschedule");
		DateTime("Team sync", 16, 17, "datetime:ok");

		// A meeting is stored under table "pschedule" with the day, the start time and the stop
		// time as keys, and the title as its value.
		assertEquals("Team sync", Profile().GetItem("pschedule", "2027-03-15", "16:00:00", "17:00:00").GetVal());
		// The drawn view's tag joins "PSCHED:", the day, the start and the stop with no
		// separators.
		assertEquals("Team sync", Items(ds).get("PSCHED:2027-03-1516:00:0017:00:00"));
		assertEquals(List.of("2027-03-15 16:00"), Alarms());
	}

	@Test
	public void editedMeetingMovesWithItsAlarmAndDeletedOneGoes() throws Exception
	{
		DayScheduleActivity ds = OpenSchedule();
		Menu(ds, "pschedule");
		DateTime("Team sync", 16, 17, "datetime:ok");

		ds.getWindow().getDecorView().findViewWithTag("PSCHED:2027-03-1516:00:0017:00:00").performClick();
		DateTime("Team sync moved", 18, 19, "datetime:ok");
		assertFalse(Profile().ItemExists("pschedule", "2027-03-15", "16:00:00", "17:00:00"));
		assertEquals("Team sync moved", Profile().GetItem("pschedule", "2027-03-15", "18:00:00", "19:00:00").GetVal());
		// Editing removes the item under the old times and stores it under the new ones, and the
		// alarm moves from the old start to the new start.
		assertEquals(List.of("2027-03-15 18:00"), Alarms());

		ds.getWindow().getDecorView().findViewWithTag("PSCHED:2027-03-1518:00:0019:00:00").performClick();
		// Pressing delete removes the stored item, its alarm and the drawn view together.
		DateTime(null, null, null, "datetime:delete");
		assertFalse(Profile().ItemExists("pschedule", "2027-03-15", "18:00:00", "19:00:00"));
		assertEquals(List.of(), Alarms());
		assertEquals("{}", Items(ds).toString());
	}

	@Test
	public void afterACancelledEditTheNextMeetingIsANewOne() throws Exception
	{
		DayScheduleActivity ds = OpenSchedule();
		Menu(ds, "pschedule");
		DateTime("Team sync", 16, 17, "datetime:ok");
		ds.getWindow().getDecorView().findViewWithTag("PSCHED:2027-03-1516:00:0017:00:00").performClick();
		DateTime(null, null, null, "datetime:cancel");

		Menu(ds, "pschedule");
		DateTime("Lunch with Bob", 12, 13, "datetime:ok");
		// After the cancelled edit, the next add stores a second meeting instead of overwriting
		// the first, so both items and both alarms remain.
		assertTrue(Profile().ItemExists("pschedule", "2027-03-15", "16:00:00", "17:00:00"));
		assertTrue(Profile().ItemExists("pschedule", "2027-03-15", "12:00:00", "13:00:00"));
		assertEquals(List.of("2027-03-15 12:00", "2027-03-15 16:00"), Alarms());
	}

	@Test
	public void homeButtonOnAScreenOpenedFromTheScheduleGoesBackToTheMenu() throws Exception
	{
		SessionViewActivity.ScheduleSessionAdd("1002");
		// The schedule is opened through its URN, and the intent this launch started is used to
		// build it.
		assertTrue(NorbeRaLaunchFactory.LaunchURN(main, "urn:norbera:all:schedule", main));	// a link, not the tab
		DayScheduleActivity ds = OpenSchedule(shadowOf(main).getNextStartedActivity());
		ds.getWindow().getDecorView().findViewWithTag("1002").performClick();
		Intent started = shadowOf(ds).getNextStartedActivity();
		Activity session = Open(started);
		session.getWindow().getDecorView().findViewWithTag("HomeButton").performClick();
		// The Home button finishes the session with EP_RESULT_BACK_TO_MENU instead of a plain
		// back.
		assertEquals(NorbeRaActivity.EP_RESULT_BACK_TO_MENU, shadowOf(session).getResultCode());

		// Once that result is handed to the schedule, the schedule finishes with the same code,
		// passing it on toward the menu.
		shadowOf(ds).receiveResult(started, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());
		assertTrue(ds.isFinishing());
		assertEquals(NorbeRaActivity.EP_RESULT_BACK_TO_MENU, shadowOf(ds).getResultCode());
	}

	@Test
	public void refreshDrawsOnlyTheSessionsStillScheduled() throws Exception
	{
		SessionViewActivity.ScheduleSessionAdd("1001");
		SessionViewActivity.ScheduleSessionAdd("1002");
		DayScheduleActivity ds = OpenSchedule();
		assertEquals("[1001, 1002]", Items(ds).keySet().toString());

		// 1002 taken off the schedule; 9999 is a session that a content update dropped from the agenda
		SessionViewActivity.ScheduleSessionRemove("1002");
		SessionViewActivity.ScheduleSessionAdd("9999");
		// A pause and resume triggers the refresh. Afterwards 1002 is no longer drawn, and 9999 is
		// not drawn either because it has no agenda row to show.
		schedule.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("[1001]", Items(ds).keySet().toString());
	}

	@Test
	public void emailScheduleAttachesTheScheduleAsIcs() throws Exception
	{
		DayScheduleActivity ds = OpenSchedule();
		Menu(ds, "export");
		// With nothing scheduled, export opens a dialog instead of sending, and the first " |
		// "-separated text in it must be localized string 99.
		assertEquals("nothing to export", EPLocal.GetString(99), Text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split(" \\| ")[0]);

		SessionViewActivity.ScheduleSessionAdd("1002");
		Menu(ds, "pschedule");
		DateTime("Team sync", 16, 17, "datetime:ok");
		Menu(ds, "export");
		// Export starts a chooser wrapping ACTION_SEND, with the ICS file attached as
		// EXTRA_STREAM; the file is read back from the Uri's path.
		Intent chooser = shadowOf(ds).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/calendar", send.getType());
		assertEquals("Sample Event Event Schedule", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		String ics = new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
		// ICS lines end in CRLF, and times are written as local values without a zone, so a 10:30
		// to 11:30 session gives T103000 and T113000.
		assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("DTSTART:20270315T103000\r\nDTEND:20270315T113000\r\nSUMMARY:Data Workshop\r\nLOCATION:Room A"));
		assertTrue(ics, ics.contains("DTSTART:20270315T160000\r\nDTEND:20270315T170000\r\nSUMMARY:Team sync"));
	}

	/** The user's calendar on the stand-in, as another device of alice reads or replaces it. */
	private String Calendar(String replacement) throws Exception
	{
		// The calendar URL comes from the EP_ICS_URL define, and each request carries basic
		// authentication built from the test user's name and password.
		HttpURLConnection c = (HttpURLConnection) new URL(ApplicationData.GetDefine(main, "EP_ICS_URL")).openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice-pw".getBytes(StandardCharsets.UTF_8)));
		if (replacement != null)
		{
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(replacement.getBytes(StandardCharsets.UTF_8));
		}
		// Both GET and POST return the reply body; getInputStream throws on an HTTP error status,
		// which the polling lambda below turns into false.
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		c.disconnect();
		return body;
	}

	@Test
	public void remoteScheduleSyncsWithTheUsersCalendar() throws Exception
	{
		// scheduled on the session screen: the calendar log-in shows, then the schedule is stored on the calendar
		Activity session = Launch("urn:norbera:all:agenda:id:1001");
		Handout(session, "schedule").performClick();
		// When the session is scheduled without a calendar log-in, the gate dialog is shown first,
		// and answering it lets the upload go ahead.
		assertNotNull("the calendar log-in shows", GateDialog());
		AnswerGate("alice", "alice-pw", "user:ok");
		// The upload runs off the test thread, so the calendar is polled until the UID line
		// appears.
		Until(() -> { try { return Calendar(null).contains("UID:1001"); } catch (Exception e) { return false; } });
		assertTrue(Calendar(null).contains("UID:1001\r\nDTSTART:20270315T090000\r\nDTEND:20270315T100000\r\nSUMMARY:Opening Keynote"));

		// another device swaps 1001 for 1002: the schedule takes that on its next run
		Calendar("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:1002\r\nSUMMARY:Data Workshop\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		DayScheduleActivity ds = OpenSchedule();
		Until(() -> Items(ds).containsKey("1002"));
		assertEquals("[1002]", Items(ds).keySet().toString());
		// Opening the schedule pulls the replaced remote calendar, which both adds 1002 and
		// removes the local schedule item of 1001.
		assertFalse(Profile().ItemExists("agenda", "schedule", "1001"));
	}
}
