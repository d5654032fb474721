package com.norbera.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Notices: crash report, did-you-know tips, new-message toast, content-update prompt and program-updated notice. */
@Config(shadows = NoticesTest.ProcessEnds.class)
public class NoticesTest extends AppHarness
{
	/** On a phone the process ends at killProcess; here the thread that asks for it ends. */
	@Implements(android.os.Process.class)
	public static class ProcessEnds extends ShadowProcess
	{
		@Implementation
		protected static void killProcess(int pid)
		{
			throw new ProcessEnd();
		}
	}

	static class ProcessEnd extends Error
	{
	}

	@Test
	public void crashOffersAReportByEmail() throws Exception
	{
		ApplicationData.bExceptionDialogShown = false;
		Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
		worker.start();
		worker.join();
		Until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Error - Please Report", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Until(() -> main.isFinishing());
		assertTrue(main.isFinishing());
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@eventapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("sample Error Report on " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
	@Test
	public void didYouKnowTipShowsOncePerId() throws Exception
	{
		ApplicationData.Get(main).EP_HIDE_DID_YOU_KNOW = true;	// the event's define that turns the tips on
		String expoTip = "Use the filter to reduce the number of items to just those you are interested in.";
		Activity expo = Launch("urn:norbera:all:expo");
		expo.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		assertTrue(ShadowToast.showedToast(expoTip));
		ShadowToast.reset();
		expo.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		assertFalse(ShadowToast.showedToast(expoTip));
		// The same tip (id) on another screen is not shown either
		Activity speakers = Launch("urn:norbera:all:speakers");
		speakers.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		assertFalse(ShadowToast.showedToast("Use the filter to reduce the number of speakers to just those you are interested in."));
		// Another tip shows once: the contact list's, when the list opens
		Launch("urn:norbera:all:contacts");
		assertTrue(ShadowToast.showedToast(EPLocal.GetString(195)));
		ShadowToast.reset();
		Launch("urn:norbera:all:contacts");
		assertFalse(ShadowToast.showedToast(EPLocal.GetString(195)));
	}

	@Test
	public void messageFromAnotherUserShowsAToast() throws Exception
	{
		UserProfile up = ApplicationData.GetUserProfile();
		// alice logs in to her profile, as the log-in page does
		ApplicationData.SetUsername(main, "urn:norbera:udent:userprofile", "alice");
		ApplicationData.SetPassword(main, "urn:norbera:udent:userprofile", "alice-pw");
		up.Login(main);
		Until(() -> up.GetMyId().equals("u1001"));
		up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");
		// bob writes to alice from his phone, as his messaging screen does
		String reply = OtherDeviceSync("bob", "bob-pw", "<UserProfile confid=\"sample\" lastTs=\"0\"><Item user=\"u1001\" perm=\"nfrom\""
			+ " table=\"message\" type=\"from\" tid=\"u1002\" idx=\"1800000000\" ts=\"1800000000\" oper=\"store\">Coffee at ten?</Item></UserProfile>");
		assertTrue(reply, reply.contains("err=\"false\""));
		up.Sync(main);
		Until(() -> "New message from Bob Baker.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("New message from Bob Baker.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contentUpdateTellsTheUserAndRestarts() throws Exception
	{
		NorbeRaActivity.SetNotified(false);	// a new process
		// The user reads a session opened from the Program tab; the tab and the launcher wait behind it
		Intent tabIntent = shadowOf(shadowOf(main.tabHost).getSpecByTag("Agenda")).getContentAsIntent();
		ActivityController<AgendaCategoriesActivity> tab = Robolectric.buildActivity(AgendaCategoriesActivity.class, tabIntent).setup();
		assertTrue(NorbeRaLaunchFactory.LaunchURN(tab.get(), "urn:norbera:all:agenda:id:1001", tab.get()));
		Intent sessionIntent = shadowOf(tab.get()).getNextStartedActivity();
		launcher.pause();
		tab.pause();
		Activity session = Robolectric.buildActivity(SessionViewActivity.class, sessionIntent).setup().get();

		// An update installed new content (ManifestDownload hands its end to the app's helper)
		new ApplicationDataHelper().ManifestDownloadFinished(true);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(EPLocal.GetString(3), shadowOf(prompt).getMessage().toString());
		Activity notice = Open(shadowOf(session).getNextStartedActivity());
		assertEquals(ProgramUpdatedActivity.class, notice.getClass());
		assertEquals("The program has been updated. | " + EPLocal.GetString(82) + " | ", Text(notice));
		notice.getWindow().getDecorView().findViewWithTag("programupdated:ok").performClick();
		assertTrue(notice.isFinishing());

		// Restart now: the screen closes with the restart result, the tab screen restarts the app
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(session.isFinishing());
		assertEquals(NorbeRaActivity.EP_RESULT_RESTART, shadowOf(session).getResultCode());
		shadowOf(tab.get()).receiveResult(sessionIntent, NorbeRaActivity.EP_RESULT_RESTART, null);
		assertTrue(tab.get().isFinishing());
		ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent start = shadowOf(relaunch.operation).getSavedIntent();
		assertEquals(NorbeRaMain.class.getName(), start.getComponent().getClassName());
	}
}
