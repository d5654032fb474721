/*
 * Drives the user-profile web pages the way a user would. Each test opens a page from the settings
 * screen or the Schedule tab, then feeds the page's bridge the JSON its form would send. It checks
 * the HTML and script the app writes back, and the system/uplogin items of the shared user
 * profile. ProfilePage is called again after each log-in, because the settings button picks its
 * page from the current login state. Until is used where a log-in reply is awaited.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** User-profile log in, log out, switch user and the log-in invitation, through the app's local pages. */
public class UserProfilePagesTest extends AppHarness
{
	/**
	 * The log-in form's action urn; the app-password gate's page submits a no_cancel variant
	 * instead.
	 */
	private static final String LOGIN = "urn:norbera:all:webview:action:ep_up_login";

	/** The settings page's profile button: the log-in page, or the profile page when logged in. */
	private Activity ProfilePage() throws Exception
	{
		Activity settings = MoreItem("Settings");
		PageLink(settings, "urn:norbera:all:webview:action:ep_up_settings");
		return Started(settings);
	}

	/** The page's form sends its fields to the app through the bridge. */
	private static void Submit(Activity page, String urn, String user, String password) throws Exception
	{
		// A null user sends the urn alone, as the logout and switch-user forms do; user bob with
		// password x gives {"urn":"…","username":"bob","password":"x"}.
		String fields = user == null ? "" : ",\"username\":\"" + user + "\",\"password\":\"" + password + "\"";
		PageScript(page, "RetrieveData", "{\"urn\":\"" + urn + "\"" + fields + "}");
	}

	private static String Item(String type)
	{
		// Reads the uplogin item of the given type; a missing item gives null rather than an empty
		// value.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("system", "uplogin", type);
		return item == null ? null : item.GetVal();
	}

	@Test
	public void loginThroughThePage() throws Exception
	{
		Activity page = ProfilePage();
		assertTrue(Page(page).contains("<h1>Log in to Sample Event</h1>"));
		Submit(page, LOGIN, "bob", "wrong");
		// A wrong password is answered with script that shows the page's invalid-password error,
		// and the kickoff item becomes "login".
		Until(() -> Page(page).contains("$('.error_invalid_pass').show();"));
		assertTrue(Page(page).contains("$('.error_invalid_pass').show();"));
		assertEquals("login", Item("kickoff"));

		Submit(page, LOGIN, "bob", "bob-pw");
		Until(() -> Page(page).contains("<h1>Logged in</h1>"));
		assertTrue(Page(page).contains("<h1>Logged in</h1>"));
		assertEquals("loggedin", Item("status"));
		assertEquals("bob", Item("user"));
		// Besides the profile items, the user name is saved in the app's stored credentials for
		// the profile urn.
		assertEquals("bob", ApplicationData.GetUsername(main, "urn:norbera:udent:userprofile"));
		PageLink(page, "urn:norbera:all:webview:action:cancel");
		assertTrue("Done", page.isFinishing());
	}
	@Test
	public void logoutThenSwitchUser() throws Exception
	{
		Activity page = ProfilePage();
		Submit(page, LOGIN, "bob", "bob-pw");
		Until(() -> "loggedin".equals(Item("status")));
		// Logged in: the profile page; log out keeps the user and his data
		Activity profile = ProfilePage();
		assertTrue(Page(profile).contains("<h1>Your profile</h1>"));
		UserProfile up = ApplicationData.GetUserProfile();
		// A like stored only on this device; it is what the switch page later warns about.
		up.Add("agenda", "like", "1001", "0", "store", "1001");
		Submit(profile, "urn:norbera:all:webview:action:ep_up_logout", null, null);
		assertTrue(Page(profile).contains("$('.display_loggedout').show();"));
		assertEquals("loggedout", Item("status"));
		assertEquals("bob", Item("user"));

		// Another user: first the switch page, which warns of bob's unsynchronised like
		Submit(profile, LOGIN, "alice", "alice-pw");
		// A log-in as another user while bob is logged out does not log in yet: it shows the
		// switch page, and the status stays loggedout.
		assertTrue(Page(profile).contains("<h1>Switch user</h1>"));
		assertTrue(Page(profile).contains("$('.error_unsaved').show();"));
		assertEquals("loggedout", Item("status"));
		// Confirming the switch deletes bob's local data, the like included, and empties the
		// stored user; only then does alice's log-in go through.
		Submit(profile, "urn:norbera:all:webview:action:ep_up_switchuser", null, null);
		assertTrue(Page(profile).contains("$('.display_deleted').show();"));
		assertNull(up.GetItem("agenda", "like", "1001"));
		assertEquals("", Item("user"));
		Submit(profile, LOGIN, "alice", "alice-pw");
		Until(() -> Page(profile).contains("<h1>Logged in</h1>"));
		assertEquals("loggedin", Item("status"));
		assertEquals("alice", Item("user"));
	}
	@Test
	public void invitationLaterAsksAgainOnTheSixthTimeNoThanksNever() throws Exception
	{
		Intent intent = shadowOf(shadowOf(main.tabHost).getSpecByTag("Schedule")).getContentAsIntent();
		ActivityController<DayScheduleActivity> schedule = Robolectric.buildActivity(DayScheduleActivity.class, intent).setup();
		// Setting up the Schedule tab starts the invitation page at once.
		Activity invitation = Started(schedule.get());
		assertTrue(Page(invitation).contains("<h1>Keep your schedule</h1>"));
		PageLink(invitation, "urn:norbera:all:webview:action:ep_up_later");
		assertTrue(invitation.isFinishing());
		assertEquals("later", Item("kickoff"));
		// After "later", five returns to the tab pass without a new invitation; the sixth return,
		// below, asks again.
		for (int i = 1; i <= 5; i++)
		{
			schedule.pause().resume();
			assertNull("not asked on return " + i, shadowOf(main).getNextStartedActivity());
		}
		schedule.pause().resume();
		invitation = Started(schedule.get());
		assertTrue(Page(invitation).contains("<h1>Keep your schedule</h1>"));
		PageLink(invitation, "urn:norbera:all:webview:action:ep_up_nothanks");
		assertTrue(invitation.isFinishing());
		assertEquals("nothanks", Item("kickoff"));
		// After "no thanks", six returns, one more than "later" waited, bring no invitation.
		for (int i = 1; i <= 6; i++)
			schedule.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void appLoginPageRefusesCancel() throws Exception
	{
		// The page the app-password gate opens when one sign-on is on
		NorbeRaLaunchFactory.LaunchEPWebActivity(main, "urn:norbera:all:webview:link:login_login.html", "hide_cancel");
		// With the hide_cancel option, the page hides its cancel control and submits the no_cancel
		// log-in urn.
		Activity gate = Started(main);
		assertTrue(Page(gate).contains("$('.display_cancel').hide();"));
		assertTrue(Page(gate).contains("Submit('urn:norbera:all:webview:action:ep_up_login_no_cancel'"));
		// Following cancel anyway leaves the gate open on its log-in page.
		PageLink(gate, "urn:norbera:all:webview:action:cancel");
		assertFalse("stays", gate.isFinishing());
		assertTrue(Page(gate).contains("<h1>Log in to Sample Event</h1>"));
		Submit(gate, "urn:norbera:all:webview:action:ep_up_login_no_cancel", "bob", "bob-pw");
		Until(() -> Page(gate).contains("<h1>Logged in</h1>"));
		assertEquals("loggedin", Item("status"));
	}
}
