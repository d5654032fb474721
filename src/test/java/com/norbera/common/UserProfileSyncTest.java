package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbera.server.EventServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** User-profile login and sync against the event server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileSyncTest
{
	private static final String CRED = "urn:norbera:udent:userprofile";

	private EventServer server;
	private Activity activity;
	private UserProfile up;
	private Integer result;		// 0 = success, else the error code

	private final UserProfileHandler listener = new UserProfileHandler()
	{
		public void UserProfileUpdate(UserProfileItem item) {}
		public void UserProfileSyncSuccess() { result = 0; }
		public void UserProfileSyncFailure(int errCode, String errMsg) { result = errCode; }
	};

	@Before
	public void setUp() throws Exception
	{
		server = new EventServer(new File("stubs/server"));
		AppHarness.PointAt(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationData.SetApplicationContext(activity);
		up = ApplicationData.GetUserProfile(activity);
		up.Register(listener);
	}

	@After
	public void tearDown()
	{
		up.UnRegister(listener);
		server.Stop();
	}

	@Test
	public void loginWithRightPasswordBringsTheUsersItems() throws Exception
	{
		assertEquals(0, Login("alice", "alice-pw"));
		assertEquals("u1001", up.GetMyId());
		// held on the server from alice's other device
		assertEquals("Ask about the slides", up.GetItem("agenda", "note", "1002").GetVal());
	}

	@Test
	public void loginWithWrongPasswordReportsItsCode() throws Exception
	{
		assertEquals(UserProfile.UP_ERRCODE_INCORRECT_PASSWORD, Login("alice", "wrong"));
		assertNull(up.GetItem("agenda", "note", "1002"));
	}

	@Test
	public void syncSendsLocalItemsAndBringsThoseOfOtherDevices() throws Exception
	{
		assertEquals(0, Login("alice", "alice-pw"));
		up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");	// as the login page does
		up.Add("agenda", "schedule", "1001", "0", "store", "1001");
		up.Add("pschedule", "2027-03-15", "12:00:00", "13:00:00", "store", "Lunch with Bob");	// a meeting: its stop time is the idx
		// alice likes session 1003 on her other device
		String reply = AppHarness.OtherDeviceSync("alice", "alice-pw", "<UserProfile confid=\"sample\" lastTs=\"0\"><Item user=\"\" perm=\"privt\""
			+ " table=\"agenda\" type=\"like\" tid=\"1003\" idx=\"0\" ts=\"1800000000\" oper=\"store\">1003</Item></UserProfile>");
		assertTrue(reply, reply.contains("err=\"false\""));

		result = null;
		assertTrue(up.Sync(activity));
		assertEquals(0, Wait());
		assertNotNull(up.GetItem("agenda", "like", "1003"));
		// the other device now gets the item added here
		reply = AppHarness.OtherDeviceSync("alice", "alice-pw", "<UserProfile confid=\"sample\" lastTs=\"0\"/>");
		assertTrue(reply, reply.contains("type=\"schedule\" tid=\"1001\""));
		assertFalse(reply, reply.contains("uplogin"));

		// the other device deletes the meeting, and so it goes here too
		reply = AppHarness.OtherDeviceSync("alice", "alice-pw", "<UserProfile confid=\"sample\" lastTs=\"0\"><Item user=\"\" perm=\"privt\""
			+ " table=\"pschedule\" type=\"2027-03-15\" tid=\"12:00:00\" idx=\"13:00:00\" ts=\"1900000000\" oper=\"remove\"></Item></UserProfile>");
		assertTrue(reply, reply.contains("err=\"false\""));
		result = null;
		assertTrue(up.Sync(activity));
		assertEquals(0, Wait());
		assertFalse(up.ItemExists("pschedule", "2027-03-15", "12:00:00", "13:00:00"));
	}

	private int Login(String user, String password) throws Exception
	{
		ApplicationData.SetUsername(activity, CRED, user);
		ApplicationData.SetPassword(activity, CRED, password);
		result = null;
		assertTrue(up.Login(activity));
		return Wait();
	}

	private int Wait() throws Exception
	{
		AppHarness.Until(() -> result != null);
		assertNotNull("no answer from the user-profile server", result);
		return result;
	}
}
