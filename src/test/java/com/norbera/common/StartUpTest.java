/*
 * Starts a fresh event server from stubs/server and the launcher before each test and stops the
 * server after it. Each test begins with the app-password gate still unanswered and answers it
 * through the AppHarness static helpers. The tests cover a refused and then an accepted login, a
 * cancel, and the menu key pressed before login.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.norbera.server.EventServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start-up: the first-run unpack, the app-password gate, the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest
{
	private EventServer server;
	private NorbeRaMain main;

	@Before
	public void StartLauncher() throws Exception
	{
		server = new EventServer(new File("stubs/server"));
		main = AppHarness.StartLauncher(server);
	}

	@After
	public void StopServer()
	{
		server.Stop();
	}

	@Test
	public void gateRefusesWrongPasswordThenOpensTabs() throws Exception
	{
		assertTrue("the event was unpacked", new File(ApplicationData.GetLocalPath(main, "manifest.xml")).isFile());
		Dialog first = AppHarness.GateDialog();
		AppHarness.AnswerGate("alice", "wrong", "user:ok");
		// A wrong password brings up a new dialog; Until waits for one, and assertNotSame shows it
		// is not the first.
		AppHarness.Until(() -> AppHarness.GateDialog() != null);
		assertNotSame("asked again", first, AppHarness.GateDialog());
		// Toast texts are looked up in EPLocal by number rather than written out here.
		assertEquals(EPLocal.GetString(201), ShadowToast.getTextOfLatestToast());
		assertFalse(ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));

		AppHarness.AnswerGate("alice", "alice-pw", "user:ok");
		AppHarness.Until(() -> ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));
		assertEquals(EPLocal.GetString(200), ShadowToast.getTextOfLatestToast());
		// Ten seconds on the clock let the tab bar that follows login get built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The last tab's title also comes from EPLocal.
		assertEquals(Arrays.asList("Now", "Program", "My Schedule", "Speakers", EPLocal.GetString(73)), AppHarness.TabTitles(main.tabHost));
		assertFalse(main.isFinishing());
	}

	@Test
	public void gateCancelEndsTheApp() throws Exception
	{
		AppHarness.AnswerGate("", "", "user:cancel");
		assertEquals(EPLocal.GetString(219), ShadowToast.getTextOfLatestToast());
		// The app does not finish at once, so the clock is moved three seconds before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(main.isFinishing());
		// The event id setting is kept even though the login was cancelled.
		assertEquals("sample", ApplicationData.GetSettingString("confid", main));
		assertFalse(ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));
	}
	@Test
	public void menuKeyBeforeLoginEndsTheApp() throws Exception
	{
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(main.isFinishing());
		// Besides finishing, the launcher sets EP_RESULT_EXIT as its result.
		assertEquals(NorbeRaActivity.EP_RESULT_EXIT, shadowOf(main).getResultCode());
	}
}
