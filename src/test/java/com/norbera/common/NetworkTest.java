package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

/** The attendee directory, a user's profile, the own profile photo upload and messaging between two users. */
public class NetworkTest extends AppHarness
{
	@Test
	public void directoryListsTheOtherListedUsersAndOpensAProfile() throws Exception
	{
		NetworkActivity net = LoggedInNetwork();
		// alice is not listed with the others, carol is unlisted
		assertEquals(Arrays.asList("Bob Baker"), ListRows(net));
		Activity bob = TapRow(net, "Bob Baker");
		assertTrue(bob instanceof UserProfileActivity);
		assertTrue(Text(bob), Text(bob).startsWith("Attendees | "));
		assertEquals("Bob Baker", ListRows(bob).get(0));
		assertNotNull(Handout(bob, "message"));
	}

	@Test
	public void profilePhotoIsUploadedAndStoredInTheProfile() throws Exception
	{
		NetworkActivity net = LoggedInNetwork();
		net.getWindow().getDecorView().findViewWithTag("results:filter").performClick();
		net.getWindow().getDecorView().findViewWithTag("myprofile").performClick();
		UserProfileActivity me = Started(net);
		// the own name, from the user's own directory entry in the sync reply
		assertEquals("Alice Archer", ListRows(me).get(0));

		// the own card opens the picture choice; the device's gallery answers with a picture
		ListView lv = ShownList(me);
		lv.getAdapter().getView(0, null, lv).performClick();
		Intent chooser = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File file = new File(me.getCacheDir(), "face.png");
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://media/external/images/media/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { file.getPath() } });
		shadowOf(me.getContentResolver()).setCursor(uri, cursor);
		shadowOf(me).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

		UserProfile up = ApplicationData.GetUserProfile();
		Until(() -> up.GetItem("user", "profile", "photo", "") != null);
		String photo = up.GetItem("user", "profile", "photo", "").GetVal();
		assertEquals(ApplicationData.GetSettingString("server", main) + "/photo/p1.png", photo);
		HttpURLConnection conn = (HttpURLConnection) new URL(photo).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertEquals("image/png", conn.getContentType());
		UserData mine = new UserData();
		assertTrue(up.GetUserDataFromId("u1001", mine));
		assertEquals(photo, mine.GetImage());

		// with the next sync, the other users' directories get the photo
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Until(() -> Sync("bob", "bob-pw").contains(photo));
		String reply = Sync("bob", "bob-pw");
		assertTrue(reply, reply.matches("(?s).*<Item [^>]*user=\"u1001\"[^>]*tid=\"photo\"[^>]*>" + photo + "<.*"));
	}

	@Test
	public void messageSentByAliceIsSeenByBobAfterSync() throws Exception
	{
		NetworkActivity net = LoggedInNetwork();
		Activity profile = TapRow(net, "Bob Baker");
		Handout(profile, "message").performClick();
		MessagingActivity chat = Started(profile);
		assertTrue(Text(chat), Text(chat).startsWith("Bob Baker | "));

		EditText text = chat.getWindow().getDecorView().findViewWithTag("text");
		text.setText("See you at the keynote");
		chat.getWindow().getDecorView().findViewWithTag("send").performClick();
		assertEquals("", text.getText().toString());
		assertEquals(1, ListRows(chat).size());
		assertTrue(ListRows(chat).get(0), ListRows(chat).get(0).contains("See you at the keynote"));

		// bob's device syncs and gets the message from alice
		Until(() -> Sync("bob", "bob-pw").contains("See you at the keynote"));
		String reply = Sync("bob", "bob-pw");
		assertTrue(reply, reply.matches("(?s).*<Item [^>]*table=\"message\" type=\"from\" tid=\"u1001\"[^>]*>See you at the keynote<.*"));
	}

	private NetworkActivity LoggedInNetwork() throws Exception
	{
		NetworkActivity net = MoreItem("Network");
		assertEquals(new ArrayList<String>(), ListRows(net));
		LogIn(net, "alice", "alice-pw");
		// back on the directory
		net.onPause();
		net.onResume();
		return net;
	}

	/** A sync of the user's other device with the stand-in; the reply. */
	private static String Sync(String user, String password)
	{
		return OtherDeviceSync(user, password, "<UserProfile confid=\"sample\" lastTs=\"0\"/>");
	}

	/** Logs in to the user profile from the screen's login bar, on the app's login page, as the user submits it. */
	private static void LogIn(Activity screen, String user, String password) throws Exception
	{
		Press(screen, "Login to access all features");
		Activity page = Started(screen);
		PageScript(page, "RetrieveData", "{\"urn\":\"urn:norbera:all:webview:action:ep_up_login\",\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
		Until(() -> ApplicationData.GetUserProfile().IsLoggedIn());
		assertTrue("logged in as " + user, ApplicationData.GetUserProfile().IsLoggedIn());
	}
}
