package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Web pages: the web screens, the about page and the settings page with its account dialogs. */
public class WebPagesTest extends AppHarness
{
	@Test
	public void webScreensShowTheirPages() throws Exception
	{
		// Defined screens on the base web screens, each with its page
		Activity web = MoreItem("Event Website");
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("file:///android_asset/html/event.html", Page(web));
		Activity web2 = MoreItem("Venue");
		assertEquals(BaseWebViewActivity.class, web2.getClass());
		assertEquals("file:///android_asset/html/venue.html", Page(web2));
		// The about page names the app and the versions of the app and of the content
		Activity about = MoreItem("About");
		assertTrue(Page(about).contains("<h1>Sample Event</h1>"));
		assertTrue(Page(about).contains("App version " + ApplicationData.EVENT_PILOT_VERSION + ", content version 1."));
		PageLink(about, "urn:norbera:all:webview:action:cancel");
		assertTrue("Close", about.isFinishing());
	}

	@Test
	public void settingsPageStoresEachAccount() throws Exception
	{
		// link, credential id, with password
		Object[][] accounts = {
			{ "urn:norbera:all:webview:action:ep_ics_settings", "urn:norbera:udent:ics", true },
			{ "urn:norbera:all:webview:action:ep_twitter_settings", "urn:norbera:udent:twitter", true },
			{ "urn:norbera:all:webview:action:ep_slide_settings", "urn:norbera:udent:oso", false },
		};
		Activity settings = MoreItem("Settings");
		assertTrue(Page(settings).contains("<h1>Settings</h1>"));
		for (Object[] account : accounts)
		{
			PageLink(settings, (String) account[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue((String) account[0], dialog.isShowing());
			List<EditText> edits = new ArrayList<>();
			Find(dialog.getWindow().getDecorView(), EditText.class, edits);
			assertEquals((String) account[0], (Boolean) account[2] ? 2 : 1, edits.size());
			EditText user = edits.get(0);
			assertEquals("the user name shows as typed", 0, user.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
			user.setText("bob");
			if ((Boolean) account[2])
				edits.get(1).setText("secret");
			dialog.getWindow().getDecorView().findViewWithTag("user:ok").performClick();
			assertTrue(!dialog.isShowing());
			assertEquals("bob", ApplicationData.GetUsername(main, (String) account[1]));
			assertEquals((Boolean) account[2] ? "secret" : "", ApplicationData.GetPassword(main, (String) account[1]));
		}
		// The profile account: the log-in page
		PageLink(settings, "urn:norbera:all:webview:action:ep_up_settings");
		Activity login = Started(settings);
		assertTrue(Page(login).contains("Log in to Sample Event"));
	}
}
