/*
 * Starts the launcher with EP_APP_TESTMODE set on the application's data, logs in, and checks the
 * Test tab's panel. The order is: point the app at the server, set the flag, build the launcher,
 * answer the gate, wait for the login, advance the clock. The panel shows a run row and the
 * Library and XML test rows. Its run row takes the URN from the profile item test/execute, which
 * the test writes and then makes the panel show by pausing and resuming it. Running the row sets
 * the profile's test/state item to SUCCESS or FAILURE.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norbera.server.EventServer;
import com.norbera.unittest.UnitTestActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test mode (define EP_APP_TESTMODE): the Test tab and its test screens. */
@RunWith(RobolectricTestRunner.class)
public class UnitTestModeTest
{
	private EventServer server;
	private NorbeRaMain main;

	@Before
	public void StartInTestMode() throws Exception
	{
		server = new EventServer(new File("stubs/server"));
		AppHarness.PointAt(server);
		// The flag is set after pointing at the server and before the launcher is built.
		ApplicationData.Get(RuntimeEnvironment.getApplication()).EP_APP_TESTMODE = true;
		main = AppHarness.Launcher();
		AppHarness.AnswerGate("alice", "alice-pw", "user:ok");
		AppHarness.Until(() -> ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));
		// Ten seconds on the clock let the tabs appear after login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@After
	public void StopServer()
	{
		server.Stop();
	}

	@Test
	public void testTabRunsTheProfilesTestAndOpensTheTestLists() throws Exception
	{
		// In test mode a Test tab comes first and the Speakers tab is absent.
		assertEquals(Arrays.asList("Test", "Now", "Program", "My Schedule", EPLocal.GetString(73)), AppHarness.TabTitles(main.tabHost));
		String tag = main.tabHost.getCurrentTabTag();
		// The Test tab's screen is built from the intent in its tab spec, so the test drives its
		// lifecycle through the controller.
		ActivityController<UnitTestActivity> panel = Robolectric.buildActivity(UnitTestActivity.class, shadowOf(shadowOf(main.tabHost).getSpecByTag(tag)).getContentAsIntent()).setup();
		// "none" shows while no test URN is queued in the profile.
		assertEquals("Run test: none | Library Test | XML Test | ", AppHarness.Text(panel.get()));
		UserProfile up = ApplicationData.GetUserProfile();
		// The state item reads VISIBLE before any test has run.
		assertEquals("VISIBLE", up.GetItem("", "test", "state").GetVal());

		// A test sent to the profile (item test/execute with the URN) runs from the panel
		up.AddWithPerm(UserProfile.PERM_PUBLIC, "", "test", "execute", "0", "store", "urn:norbera:all:maps");
		// Pause and resume make the panel show the new URN; idle then runs what the resume posted.
		panel.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Run test: urn:norbera:all:maps | Library Test | XML Test | ", AppHarness.Text(panel.get()));
		AppHarness.TapRow(panel.get(), 0);
		// Running the row launches the queued URN's screen and records SUCCESS.
		assertEquals(MapsActivity.class, AppHarness.Started(panel.get()).getClass());
		assertEquals("SUCCESS", up.GetItem("", "test", "state").GetVal());
		up.AddWithPerm(UserProfile.PERM_PUBLIC, "", "test", "execute", "0", "store", "urn:norbera:all:nosuchscreen");
		panel.pause().resume();
		AppHarness.TapRow(panel.get(), 0);
		// An unknown URN gives a failure toast naming it and records FAILURE.
		assertEquals("Test failed: urn:norbera:all:nosuchscreen", ShadowToast.getTextOfLatestToast());
		assertEquals("FAILURE", up.GetItem("", "test", "state").GetVal());

		// Rows 1 and 2 open the library and XML test screens.
		AppHarness.TapRow(panel.get(), 1);
		Activity library = AppHarness.Started(panel.get());
		assertTrue(AppHarness.Text(library).contains("Event Website"));
		AppHarness.TapRow(panel.get(), 2);
		Activity xml = AppHarness.Started(panel.get());
		// The XML screen reports item counts for the layout and activity lists, then the
		// categories.
		assertTrue(AppHarness.Text(xml).matches("layout: \\d+ items \\| activity: \\d+ items \\| categories: .*"));
	}
}
