/*
 * Exercises the share screen and the Twitter feed over real HTTP calls to the event server that
 * the harness points the app at. Results that depend on the network are awaited with Until before
 * being checked. Button builds a share row's view from the list adapter and returns its tagged
 * button. Credentials answers the dialog that the settings header opens, and Get reads a URL's
 * body for checks made against the server.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sharing a session (e-mail, Twitter with a short link), the event's Twitter feed and a tweet. */
public class ShareTwitterTest extends AppHarness
{
	@Test
	public void sessionIsSharedByEmail() throws Exception
	{
		Activity share = MoreItem("Share a Session");
		// The share screen lists three rows, including Email and Twitter.
		assertEquals(3, ListRows(share).size());
		Button(share, "email").performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is the event name and the session title joined by " | ".
		assertEquals("Sample Event 2027 | Opening Keynote", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Opening Keynote"));
	}

	@Test
	public void sessionIsSharedOnTwitterWithAShortLink() throws Exception
	{
		Activity share = MoreItem("Share a Session");
		Button(share, "twitter").performClick();
		// Making the short link takes a network call, so wait for the started intent; peek leaves
		// it queued for Started to take.
		Until(() -> shadowOf(share).peekNextStartedActivity() != null);
		TweetActivity tweet = Started(share);
		String text = ((EditText) tweet.getWindow().getDecorView().findViewWithTag("text")).getText().toString();
		String origin = ApplicationData.GetSettingString("server", main);
		assertTrue(text, text.matches(origin.substring(7) + "/s/\\w+ #sample"));
		// the short link leads to the session's whole link
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + text.split(" ")[0]).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read instead of
		// the target page.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		assertEquals("http://appshare.example/appinfo.php?page=Session&project=sample&ver=ep70&id=1001", conn.getHeaderField("Location"));
	}

	@Test
	public void feedShowsTheHashTagsTweetsAndATweetIsPostedWithCheckedCredentials() throws Exception
	{
		Activity feed = MoreItem("Twitter");
		// The feed page loads in the background; Page is null until it has content.
		Until(() -> Page(feed) != null && Page(feed).contains("Welcome"));
		assertTrue(Page(feed), Page(feed).contains("Welcome to the #sample event!"));
		assertTrue(Page(feed), Page(feed).contains("Great keynote this morning #sample"));
		// Tweets without the event's hash tag are left out of the feed.
		assertFalse(Page(feed), Page(feed).contains("Nothing to do with the event"));

		// settings: a wrong password is refused, the right one stored
		Header(feed, "twitter:settings").performClick();
		Credentials("sample_fan", "wrong");
		Until(() -> "Invalid username and password".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password leaves the stored username empty.
		assertEquals("", ApplicationData.GetUsername(main, "urn:norbera:udent:twitter"));
		Credentials("sample_fan", "fan-pw");
		Until(() -> "Credentials validated".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("sample_fan", ApplicationData.GetUsername(main, "urn:norbera:udent:twitter"));

		Header(feed, "twitter:send").performClick();
		TweetActivity tweet = Started(feed);
		EditText text = tweet.getWindow().getDecorView().findViewWithTag("text");
		// The tweet screen starts with the hash tag already filled in.
		assertEquals("#sample", text.getText().toString());
		text.setText("Loving the expo #sample");
		tweet.getWindow().getDecorView().findViewWithTag("send").performClick();
		// The screen finishes only once the send is done, after which the toast is read.
		Until(tweet::isFinishing);
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());
		// The server's search URL must now list the posted text, showing the tweet reached the
		// server.
		String search = Get(ApplicationData.GetDefine(main, "TWITTER_SEARCH_URL"));
		assertTrue(search, search.contains("Loving the expo #sample"));
	}

	private static View Button(Activity share, String tag)
	{
		// The row index comes from the tag with its first letter upper-cased ("twitter" gives
		// "Twitter"); getView with a null convert view builds a new row view, and clicking its
		// button is enough to start the share.
		return ShownList(share).getAdapter().getView(ListRows(share).indexOf(
			tag.substring(0, 1).toUpperCase() + tag.substring(1)), null, ShownList(share)).findViewWithTag(tag);
	}

	private static View Header(Activity a, String tag)
	{
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Types into the credentials dialog and presses OK. */
	private static void Credentials(String user, String password)
	{
		// The dialog must be open; AnswerGate then fills it and presses the button tagged
		// "user:ok".
		assertNotNull("the credentials dialog shows", GateDialog());
		AnswerGate(user, password, "user:ok");
	}

	private static String Get(String url) throws Exception
	{
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
