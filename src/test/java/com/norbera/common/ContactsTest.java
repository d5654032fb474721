/*
 * Exercises the own contact card and shared contacts: the editor, the share hub with its card
 * gallery, the QR receive and send screens, and Bump exchange. Screens that the app starts are
 * built here with Robolectric. They are either set up fully by the harness's Started, or left in
 * the test's hands by Controller so the editor's lifecycle can be run to its end before the saved
 * contacts file is read. QR frames are produced by encoding text with ZXing into a greyscale
 * buffer handed to the screen's handler. The QR send screen is read back by decoding its bitmap.
 * Dialogs are answered with their positive button, followed by idling the main looper.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.bumpapi.BumpAPI;
import com.bumptech.bumpapi.BumpAPIListener;
import com.bumptech.bumpapi.BumpConnection;
import com.bumptech.bumpapi.BumpDisconnectReason;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The own contact card, the contacts list, the share hub with Bump, QR scan and QR send. */
public class ContactsTest extends AppHarness
{
	/**
	 * Text fed to the QR scanner: name as last,first, then org, title, phone, email and url, the
	 * same layout the send test expects back.
	 */
	private static final String BOB_MECARD = "MECARD:N:Baker,Bob;ORG:Baker Co;TITLE:CTO;TEL:555-0101;EMAIL:bob@example.org;URL:www.baker.example;;";

	@Test
	public void ownCardIsSavedOnOkAndNotOnCancel() throws Exception
	{
		ActivityController<ContactActivity> editor = OwnCardEditor();
		Fill(editor.get(), "Alice", "Archer");
		Click(editor.get(), "ok");
		// The editor is taken through pause, stop and destroy before the file is read, as when the
		// user leaves it.
		editor.pause().stop().destroy();
		assertTrue(SavedContacts(), SavedContacts().contains("first=\"Alice\""));
		// The org typed by Fill is stored as an element with an s attribute.
		assertTrue(SavedContacts(), SavedContacts().contains("<Org s=\"Sample Org\"/>"));

		// the hub shows the card; its Edit opens the editor again, and Cancel keeps the card as it was
		ShareContactActivity share = MoreItem("Share Contact");
		// Index 0 of the gallery is the own card.
		View card = Card(share, 0);
		assertEquals("Alice Archer", ((android.widget.TextView) card.findViewWithTag("name")).getText().toString());
		card.findViewWithTag("edit").performClick();
		// Edit started the editor again; Controller builds it from the started intent.
		ActivityController<ContactActivity> again = Controller(share);
		Fill(again.get(), "Alicia", "Archer");
		Click(again.get(), "cancel");
		again.pause().stop().destroy();
		// After Cancel the first name is unchanged both in memory and in the saved file.
		assertEquals("Alice", ApplicationData.GetContactsXml(main).GetFirstName(0));
		assertFalse(SavedContacts(), SavedContacts().contains("Alicia"));
	}

	@Test
	public void qrScanOfACardAddsItToTheContactsList() throws Exception
	{
		OwnCard();
		QRActivity qr = Launch("urn:norbera:all:qr:type:receive");
		// The receive-only URN builds the scanner without its send button.
		assertNull("receive only: no send button", qr.getWindow().getDecorView().findViewWithTag("send"));

		// the camera sees a code with bob's card
		Frame(qr, BOB_MECARD);
		// Once a card is decoded, the screen asks for a note in a dialog; the test types into its
		// edit field by view id.
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(100)).setText("Met at the expo");
		Ok(note);
		// Confirming the note starts the contacts list.
		Activity list = Started(qr);
		assertTrue(list instanceof ContactListActivity);
		// The row joins every visible text, the Edit and Delete labels included.
		assertEquals(Arrays.asList("Bob Baker | CTO | Baker Co | 555-0101 | bob@example.org | www.baker.example | Edit | Delete"), ListRows(list));
		assertTrue(SavedContacts(), SavedContacts().contains("first=\"Bob\""));
		assertTrue(SavedContacts(), SavedContacts().contains("<Note s=\"Met at the expo\"/>"));

		// delete from the list, confirmed
		ShownList(list).getAdapter().getView(0, null, ShownList(list)).findViewWithTag("delete").performClick();
		// Delete asks for confirmation first; Ok confirms it.
		Ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(0, ListRows(list).size());
		assertFalse(SavedContacts(), SavedContacts().contains("Bob"));
	}

	@Test
	public void hubsQrScanOfALinkOpensItWithTheEventFilledInAndOffersToSend() throws Exception
	{
		OwnCard();
		ShareContactActivity share = MoreItem("Share Contact");
		share.getWindow().getDecorView().findViewWithTag("qr").performClick();
		QRActivity qr = Started(share);
		// The frame's link is the event domain with its first four characters replaced by HTTP.
		// The expected URL starts with the domain as stored and has the ##CONFID## placeholder
		// filled with the event id, so the scheme's case does not stop the match.
		String event = ApplicationData.Get(qr).GetDomain(qr);
		Frame(qr, "HTTP" + event.substring(4) + "checkin?event=##CONFID##");
		Activity web = Started(qr);
		assertTrue(web instanceof WebActivity);
		assertEquals(event + "checkin?event=sample", web.getIntent().getStringExtra("url"));
		// a link to another host gets neither the event nor the user
		Frame(qr, "http://www.example.com/checkin?event=##CONFID##&user=##USERNAME##");
		// For a foreign host both placeholders stay untouched.
		assertEquals("http://www.example.com/checkin?event=##CONFID##&user=##USERNAME##", Started(qr).getIntent().getStringExtra("url"));

		// Opened from the hub, the scanner has a send button that starts the QR send screen.
		qr.getWindow().getDecorView().findViewWithTag("send").performClick();
		assertTrue(Started(qr) instanceof QRSendActivity);
	}

	@Test
	public void bumpSendsTheOwnCardAndReceivesTheOthers() throws Exception
	{
		OwnCard();
		ShareContactActivity share = MoreItem("Share Contact");
		share.getWindow().getDecorView().findViewWithTag("bump").performClick();
		// The hub's bump tag starts the Bump screen; building a second BumpAPI plays the other
		// phone, after which the first screen is finishing.
		ActivityController<BumpAPI> bump = Controller(share);
		// the other phone bumps
		BumpAPI other = Robolectric.buildActivity(BumpAPI.class).setup().get();
		assertTrue(bump.get().isFinishing());
		// The other screen's result carries the connection; its listener collects every payload
		// that arrives.
		BumpConnection otherEnd = shadowOf(other).getResultIntent().getParcelableExtra("EXTRA_CONNECTION");
		List<String> got = new ArrayList<>();
		otherEnd.setListener(new BumpAPIListener() {
			public void bumpDataReceived(byte[] data) { got.add(new String(data, StandardCharsets.UTF_8)); }
			public void bumpDisconnect(BumpDisconnectReason reason) {}
		});
		// Handing the bump result to the hub as RESULT_OK makes it send the own card, and exactly
		// one payload is expected.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
			shadowOf(bump.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).contains("first=\"Alice\""));

		// The other end sends a contact as XML; the hub then asks for a note, as in the QR path.
		otherEnd.send("<Contact first=\"Bob\" last=\"Baker\"><Title s=\"CTO\"/><Org s=\"Baker Co\"/><Phone s=\"555-0101\"/><Email s=\"bob@example.org\"/><URL s=\"www.baker.example\"/><Note s=\"\"/></Contact>".getBytes(StandardCharsets.UTF_8));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(100)).setText("Bumped at lunch");
		Ok(note);
		// After the note the hub finishes, and the received contact sits at index 1 after the own
		// card.
		assertTrue(share.isFinishing());
		assertEquals("Bob", ApplicationData.GetContactsXml(main).GetFirstName(1));
		assertTrue(SavedContacts(), SavedContacts().contains("<Note s=\"Bumped at lunch\"/>"));
	}

	@Test
	public void failedBumpIsShown() throws Exception
	{
		OwnCard();
		ShareContactActivity share = MoreItem("Share Contact");
		share.getWindow().getDecorView().findViewWithTag("bump").performClick();
		ActivityController<BumpAPI> bump = Controller(share);
		// Back out of the Bump screen, so the hub receives RESULT_CANCELED.
		bump.get().onBackPressed();
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
			shadowOf(bump.get()).getResultIntent());
		AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(failure.isShowing());
		// A cancelled bump shows a dialog titled Bump Failure.
		assertEquals("Bump Failure", shadowOf(failure).getTitle().toString());
	}

	@Test
	public void shareHubCardsDialAndDeleteAContact() throws Exception
	{
		OwnCard();
		// A second contact is added straight to the app data, so it appears as gallery card 1.
		ApplicationData.GetContactsXml(main).AddContactData("Bob", "Baker", "CTO", "Baker Co", "555-0101", "bob@example.org", "", "", true);
		ShareContactActivity share = MoreItem("Share Contact");
		Card(share, 1).findViewWithTag("phone").performClick();
		// The phone button starts a dial intent with a tel: URI, not a call.
		Intent dial = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0101", dial.getDataString());

		Card(share, 1).findViewWithTag("delete").performClick();
		Ok((AlertDialog) ShadowDialog.getLatestDialog());
		// After deletion, the count reported for index 0 drops to one and the file no longer holds
		// the contact.
		assertEquals(1, ApplicationData.GetContactsXml(main).GetNumSubItems(0));
		assertFalse(SavedContacts(), SavedContacts().contains("Bob"));
	}

	@Test
	public void qrSendShowsTheOwnCardAsAQrCode() throws Exception
	{
		OwnCard();
		Activity send = MoreItem("My QR Code");
		List<ImageView> images = new ArrayList<>();
		Find(send.getWindow().getDecorView(), ImageView.class, images);
		String text = null;
		// The screen has more than one bitmap image. Decode throws NotFoundException on any image
		// without a code, so the loop keeps the first text that decodes.
		for (ImageView iv : images)
			if (iv.getDrawable() instanceof BitmapDrawable && text == null)
				try
				{
					text = Decode(((BitmapDrawable) iv.getDrawable()).getBitmap());
				}
				catch (NotFoundException e)
				{
					// the banner
				}
		// The code holds the card that Fill entered, in the same MECARD layout the scanner reads.
		assertEquals("MECARD:N:Archer,Alice;ORG:Sample Org;TITLE:Engineer;TEL:555-0100;EMAIL:alice@example.org;URL:www.example.org;;", text);
		assertTrue(Text(send), Text(send).contains("Alice Archer"));
	}

	// ---------------------------------------------------------------- the user's steps

	/** The first visit of the share hub opens the editor on an empty own card. */
	private ActivityController<ContactActivity> OwnCardEditor() throws Exception
	{
		ShareContactActivity share = MoreItem("Share Contact");
		return Controller(share);
	}

	private void OwnCard() throws Exception
	{
		ActivityController<ContactActivity> editor = OwnCardEditor();
		Fill(editor.get(), "Alice", "Archer");
		Click(editor.get(), "ok");
		editor.pause().stop().destroy();
	}

	private static void Fill(Activity editor, String first, String last)
	{
		// Editor fields are found by tag; every field is set, and the note is left empty.
		String[][] fields = { { "first", first }, { "last", last }, { "title", "Engineer" }, { "org", "Sample Org" },
			{ "phone", "555-0100" }, { "email", "alice@example.org" }, { "url", "www.example.org" }, { "note", "" } };
		for (String[] f : fields)
			((EditText) editor.getWindow().getDecorView().findViewWithTag(f[0])).setText(f[1]);
	}

	private static void Ok(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void Click(Activity a, String tag)
	{
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that `from` started last, with its lifecycle in the test's hands. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> Controller(Activity from) throws Exception
	{
		// peek leaves the intent queued, unlike the harness's Started, which takes it off the
		// queue.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("a screen was started", intent);
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume; returning the controller lets the test drive pause,
		// stop and destroy later.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The share hub's card of contact index, as the gallery shows it. */
	private static View Card(ShareContactActivity share, int index)
	{
		List<Gallery> galleries = new ArrayList<>();
		Find(share.getWindow().getDecorView(), Gallery.class, galleries);
		// The hub's first gallery holds the cards; getView builds a fresh card view, so it can be
		// read without scrolling.
		Gallery g = galleries.get(0);
		return g.getAdapter().getView(index, null, g);
	}

	/** The camera shows a QR code with the text. */
	private static void Frame(QRActivity qr, String text) throws Exception
	{
		// The code is rendered as a 300 by 300 matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] y = new byte[300 * 300];
		for (int j = 0; j < 300; j++)
			for (int i = 0; i < 300; i++)
				y[j * 300 + i] = (byte) (m.get(i, j) ? 0 : 255);
		// The DECODE message carries width and height as arg1 and arg2 and the buffer as its
		// object, and is handled on the main looper.
		qr.getHandler().obtainMessage(qr.DECODE, 300, 300, y).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String Decode(Bitmap bmp) throws Exception
	{
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// The ARGB pixels go through a hybrid binarizer into the QR reader, which throws
		// NotFoundException when no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	private String SavedContacts() throws Exception
	{
		// The saved contacts file is located through the app data's item path.
		return new String(Files.readAllBytes(new File(ApplicationData.GetItemPath(main, "contacts")).toPath()), StandardCharsets.UTF_8);
	}
}
