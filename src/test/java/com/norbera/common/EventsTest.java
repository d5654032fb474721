/*
 * Runs the app harness against a server folder built in a temporary directory, where a second
 * event, "expo", is published with a build 2 package whose data files are copies of the bundled
 * sample's build 1 files. One test goes from the Events screen through search, detail and open,
 * then checks that the app's confid setting names expo, that the restart result was set, and that
 * the Events list marks expo active. The other opens the all-events list by URN and the current
 * event's own page, whose open button is disabled.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server's other events: found by name, shown, opened (fetched and made the app's event), then listed. */
public class EventsTest extends AppHarness
{
	/**
	 * A new temporary folder per test, so the package written below never carries into another
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stand-in's folder with the package of the second event's build 2 beside its manifest. */
	@Override
	protected File ServerRoot() throws Exception
	{
		File root = tmp.newFolder("server");
		// The prepared server tree is copied first; the zip is then written beside the expo
		// event's published manifest.
		ContentUpdateTest.CopyTree(new File("stubs/server"), root);
		File published = new File(root, "doc/clients/demo/expo/published");
		File data = new File("src/main/assets/data");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(published, "package_2.zip"))))
		{
			// The manifest enters the zip as manifest_tmp.xml, a byte copy of the published
			// manifest.xml.
			zip.putNextEntry(new ZipEntry("manifest_tmp.xml"));
			zip.write(Files.readAllBytes(new File(published, "manifest.xml").toPath()));
			for (String f : new String[] { "event_%s.jet", "layout_%s.xml", "activity_%s.xml" })
			{
				// Each name pattern is filled with 2 for the entry and 1 for the source file, e.g.
				// entry event_2.jet holds the bytes of event_1.jet.
				zip.putNextEntry(new ZipEntry(String.format(f, "2")));
				zip.write(Files.readAllBytes(new File(data, String.format(f, "1")).toPath()));
			}
		}
		return root;
	}

	@Test
	public void anotherEventIsFoundShownOpenedAndThenListed() throws Exception
	{
		Activity events = MoreItem("Events");
		Until(() -> ListRows(events).size() > 0);
		// Before expo is opened, the Events list does not show the sample event.
		assertFalse(ListRows(events).toString(), ListRows(events).toString().contains("Sample"));

		events.getWindow().getDecorView().findViewWithTag("search").performClick();
		Activity find = Started(events);
		assertTrue(find instanceof EventFindActivity);
		((EditText) find.getWindow().getDecorView().findViewWithTag("text")).setText("expo");
		Until(() -> ListRows(find).size() > 0);
		// The search text "expo" yields exactly one row.
		assertEquals(1, ListRows(find).size());
		assertTrue(ListRows(find).get(0), ListRows(find).get(0).startsWith("Sample Expo | 09/01/2030 - 09/03/2030"));

		Activity detail = TapRow(find, "Sample Expo");
		assertTrue(detail instanceof EventDetailActivity);
		Until(() -> Text(detail).contains("Open Event"));
		assertTrue(Text(detail), Text(detail).contains("Sample Expo | 09/01/2030 - 09/03/2030"));
		detail.getWindow().getDecorView().findViewWithTag("open").performClick();
		// Opening finishes the detail screen; afterwards the confid setting names expo and the
		// result code asks the caller to restart.
		Until(detail::isFinishing);
		assertEquals("expo", ApplicationData.GetSettingString("confid", main));
		assertEquals(NorbeRaActivity.EP_RESULT_RESTART, shadowOf(detail).getResultCode());

		// the events screen lists the event now on the device, as the active one
		Activity again = MoreItem("Events");
		Until(() -> ListRows(again).toString().contains("Sample Expo"));
		// Row 1, after a header row, marks expo as the active event.
		assertEquals("Active | Sample Expo | 09/01/2030 - 09/03/2030", ListRows(again).get(1));
	}

	@Test
	public void eventsOfTheOrganisationAreListedByDateAndTheOwnEventIsCurrent() throws Exception
	{
		// The all-events URN opens the list directly; row 0 is the Upcoming header, and the sample
		// event is not among the rows.
		Activity events = Launch("urn:norbera:all:event::");
		Until(() -> ListRows(events).toString().contains("Sample Expo"));
		assertEquals("Upcoming", ListRows(events).get(0));
		assertTrue(ListRows(events).get(1), ListRows(events).get(1).contains("Sample Expo | 09/01/2030 - 09/03/2030"));
		assertFalse(ListRows(events).toString(), ListRows(events).toString().contains("Sample Event"));

		Activity mine = MoreItem("This Event");
		Until(() -> Text(mine).contains("Current Event"));
		Button open = mine.getWindow().getDecorView().findViewWithTag("open");
		// On the current event's own page the open button is disabled.
		assertFalse(open.isEnabled());
	}
}
