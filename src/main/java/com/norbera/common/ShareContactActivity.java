/*
 * Shows the user's contact cards in a gallery and shares the first stored contact by Bump or QR.
 * The gallery adapter reads the cards from the shared ContactsXml on every call, so each change is
 * followed by notifyDataSetChanged. A Bump share runs from onClick to the Bump screen and then to
 * onActivityResult. That method keeps the returned connection in conn and sends element 0 as an
 * XML string. Incoming bytes reach bumpDataReceived, which stores the decoded contact in
 * contactElem for the note dialog to save, and curIndex holds the id of the card button clicked
 * last.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.bumpapi.BumpAPIListener;
import com.bumptech.bumpapi.BumpConnectFailedReason;
import com.bumptech.bumpapi.BumpConnection;
import com.bumptech.bumpapi.BumpDisconnectReason;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ShareContactActivity extends NorbeRaActivity implements
		View.OnClickListener, NorbeRaLaunchFactoryHandler, BumpAPIListener,
		DefinesGalleryViewHandler {

	/**
	 * Created lazily by GetGalleryViewAdapter, so BeforeActivityCreated and onResume use one
	 * shared instance.
	 */
	private AddImgAdp imageAdapter = null;
	private DefinesGalleryView definesGalleryView = null;
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Set from the clicked view's id in onClick; the delete dialog uses it as the contact index,
	 * and onImageReceived uses it as the centre of its window.
	 */
	int curIndex = 0;
	/**
	 * Bump connection returned in onActivityResult; it is cleared after one received payload or in
	 * onDestroy.
	 */
	private BumpConnection conn;
	/**
	 * onActivityResult compares against this value, and LaunchBumpActivity is called with the same
	 * value, 0.
	 */
	final static int bumpRequestCode = 0;
	/**
	 * Contact decoded from the last Bump payload, kept so the note dialog's OK button can copy its
	 * fields.
	 */
	private NorbeRaElement contactElem;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Creates the adapter before any views exist, so the gallery has one to bind to.
		GetGalleryViewAdapter();
		return true;
	}

	@Override
	public void onResume() {
		if (ApplicationData.EP_DEBUG == true)
			Log.i("ShareContactActivity", "OnResume");
		// Cards may have been edited in the contact screen, so the gallery is redrawn from the XML
		// on every resume.
		GetGalleryViewAdapter().notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		Context context = getBaseContext();

		ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
		int num = contactsXml.GetNumSubItems(0);
		// Index 0 then holds the entry that onClick checks for a first and last name before it
		// allows any sharing.
		if (num == 0) {
			// need an empty profile to send
			contactsXml.AddContactData("", "", "", "", "", "", "", "", true);
			// prompt for the contact info
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, 0);
			}
		else {
			for (int idx = 0; idx < num; idx++) {
			
			}
		}
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {

	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// header
		DefinesTitleButtonHeaderView definesHeaderView = new DefinesTitleButtonHeaderView(
				this, this, (IsRoot()));
		definesHeaderView.SetText(EPLocal.GetString(109));

		DefinesTextView definesTextView = new DefinesTextView(context);
		definesTextView.SetPadding(20, 10, 20, 10);
		definesTextView.SetSize(12);
		definesTextView.SetText(EPLocal.GetString(213));

		// The supplied view is cast, so this activity must be set up with a DefinesGalleryView or
		// the cast throws ClassCastException.
		definesGalleryView = (DefinesGalleryView) definesView;
		definesGalleryView.SetHandler(this);
		definesGalleryView.SetBackgroundColor(Color.WHITE);

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetGravity(Gravity.TOP);
		verLayout.SetBackgroundColor(Color.WHITE);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);

		DefinesLinearView horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(Color.WHITE);
		horLayout.SetGravity(Gravity.BOTTOM);
		horLayout.SetWidthWrap(false);
		horLayout.SetHeightWrap(false);
		// The Bump button is left out only when the model string is exactly "Kindle Fire"; the QR
		// button is added on every device.
		if (!Build.MODEL.equals("Kindle Fire")) {
			DefinesButtonView bumpBtn = new DefinesButtonView(context, "Bump",
					"bump", this);
			horLayout.AddDefinesView(bumpBtn, context);
		}
		DefinesButtonView qrBtn = new DefinesButtonView(context, "QR", "qr",
				this);
		horLayout.AddDefinesView(qrBtn, context);

		// The order of adding sets the top-to-bottom stack: header, hint text, gallery, then the
		// button row.
		verLayout.AddDefinesView(definesHeaderView, context);
		verLayout.AddDefinesView(definesTextView, context);
		verLayout.AddDefinesView(definesGalleryView, context);
		verLayout.AddDefinesView(horLayout, context);
		return verLayout;
	}

	public BaseAdapter GetGalleryViewAdapter() {
		if (imageAdapter == null) {
			imageAdapter = new AddImgAdp(this, this.getBaseContext());

		}
		return imageAdapter;
	}

	public class AddImgAdp extends BaseAdapter implements ImageReceivedCallback {
		private Activity activity;

		public AddImgAdp(Activity a, Context c) {
			activity = a;
		}

		// ---returns the number of contact cards (at least one)---
		public int getCount() {
			// The count is read fresh on every call, so additions and deletes appear after
			// notifyDataSetChanged.
			ContactsXml contactsXml = ApplicationData
					.GetContactsXml(getBaseContext());
			int val = contactsXml.GetNumSubItems(0);
			// An empty store still yields one card, which matches the empty profile that
			// BuildActivityAfterViewsCreated adds.
			if (val == 0)
				val = 1;
			return val;
		}

		// ---returns the ID of an item---
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// ---returns a contact card view---
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			View view = null;
			SpeakersXml contactsXml = ApplicationData.GetContactsXml(context);

			// A new card is built only when there is no view to recycle; otherwise the recycled
			// view is refilled for this position.
			if (convertView == null) {
				DefinesContactCardView card = new DefinesContactCardView(
						ShareContactActivity.this, contactsXml, position,
						false, ShareContactActivity.this);
				view = card.BuildView(context);
			} else {
				view = DefinesContactCardView.UpdateView(context, convertView,
						contactsXml, position);
			}
			return view;
		}

		public void onImageReceived(ImageDisplayer displayer) {
			if (activity != null) {
				int id = displayer.GetCurrentImageView().getId();
				// The window is the card ids within one of curIndex. With curIndex 5, ids 4, 5 and
				// 6 are displayed and id 7 is dropped.
				if ((curIndex >= (id - 1))
						&& (curIndex <= (id + 1))) { // only update the image
														// if the user has
														// stayed around
														// on it!
					if (ApplicationData.EP_DEBUG == true)
						Log.i("SlidesActivity", "Decoding ImageView");
					// runOnUiThread runs the displayer at once if already on the UI thread and
					// otherwise posts it there.
					activity.runOnUiThread(displayer);
				} else {
					if (ApplicationData.EP_DEBUG == true)
						Log.i("SlidesActivity", "ImageView discarded");
				}

			}

		}

	}

	public void CreateDeleteContactDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ContactsXml contactsXml = ApplicationData
				.GetContactsXml(getBaseContext());
		// The name is read here only for the title; the OK handler reads it again when the button
		// is pressed.
		NorbeRaElement speakerElem = contactsXml.GetSpeakerElement(curIndex);
		String first = speakerElem.GetAttribute("first");
		String last = speakerElem.GetAttribute("last");
		alert.setTitle(EPLocal.GetString(160) + first + " " + last
				+ EPLocal.GetString(161));

		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ContactsXml contactsXml = ApplicationData
						.GetContactsXml(getBaseContext());
				// Re-reads the element at curIndex when OK is pressed, deletes it by first and
				// last name, and saves before the gallery is refreshed.
				NorbeRaElement speakerElem = contactsXml
						.GetSpeakerElement(curIndex);
				String first = speakerElem.GetAttribute("first");
				String last = speakerElem.GetAttribute("last");
				contactsXml.DeleteContact(first, last);
				contactsXml.Save();
				GetGalleryViewAdapter().notifyDataSetChanged();
			}
		});

		alert.setNegativeButton(EPLocal.GetString(13),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();
	}

	public void CreateReceiveNoteDialog(String name) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(name + EPLocal.GetString(221));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setId(100);
		alert.setView(input);
		input.setHint(EPLocal.GetString(206));

		alert.setPositiveButton(EPLocal.GetString(82),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ContactsXml contactsXml = ApplicationData
								.GetContactsXml(getBaseContext());
						// bumpDataReceived set contactElem before this dialog opened. Each field
						// comes from the "s" attribute of a named child element, and the typed
						// note is the only new value.
						String first = contactElem.GetAttribute("first");
						String last = contactElem.GetAttribute("last");
						String title = contactElem.GetSubElement("Title")
								.GetAttribute("s");
						String org = contactElem.GetSubElement("Org")
								.GetAttribute("s");
						String phone = contactElem.GetSubElement("Phone")
								.GetAttribute("s");
						String email = contactElem.GetSubElement("Email")
								.GetAttribute("s");
						String url = contactElem.GetSubElement("URL")
								.GetAttribute("s");
						String note = input.getText().toString();
						contactsXml.AddContactData(first, last, title, org,
								phone, email, url, note, true);
						GetGalleryViewAdapter().notifyDataSetChanged();
						// Finishing here ends the receive flow once the contact has been added.
						ShareContactActivity.this.finish();
					}
				});

		alert.setNegativeButton(EPLocal.GetString(13),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.

					}
				});

		alert.show();
	}

	/**
	 * This profile check runs before the tag dispatch below, only for the qr and bump tags.
	 * Sharing needs a non-empty first and last name in element 0.
	 */
	public void onClick(View v) {
		// Tags other than qr and bump skip the block below and go to the dispatch after it. The qr
		// and bump tags match none of the dispatch branches, so each click runs only one path.
		ContactsXml contactsXml = ApplicationData.GetContactsXml(v.getContext());
		if (v.getTag().equals("qr") || v.getTag().equals("bump")) {
		if (contactsXml.GetNumSubItems(0) > 0) {
			// Only element 0 is checked, so other stored contacts never affect whether sharing is
			// allowed.
			NorbeRaElement person = contactsXml.GetElement(0); // there's
			// only one
			if (person != null) {
				if (person.GetAttribute("first") == null
						|| person.GetAttribute("first").equals("")
						|| person.GetAttribute("last") == null
						|| person.GetAttribute("last").equals(""))
					// invalid profile do not send
					Toast.makeText(this, EPLocal.GetString(86),
							Toast.LENGTH_SHORT).show();
				else if (v.getTag().equals("qr")) {
					NorbeRaLaunchFactory.LaunchQRActivity(this, v.getContext());
					// finish() follows the launch, so leaving the QR screen does not return here.
					finish();
				} else if (v.getTag().equals("bump")) {
					// Bump is launched only while ApplicationData reports the device online; its
					// result comes back to onActivityResult.
					if (ApplicationData.isOnline(this))
						NorbeRaLaunchFactory.LaunchBumpActivity(this, this,
								0,
								"Bump with another phone to share your contact information.",
								"");
					else
						Toast.makeText(this, EPLocal.GetString(214),
								Toast.LENGTH_SHORT).show();
				}
			}
		} else
			Toast.makeText(this, EPLocal.GetString(215), Toast.LENGTH_SHORT)
					.show();
		}

		if (v.getTag().equals("HomeButton")) {
			// default handler
			super.onClick(v);
		}

		else if (v.getTag().equals("delete")) {
			// Card 0 cannot be deleted. Any other id opens the confirmation dialog with curIndex
			// already set.
			curIndex = v.getId();
			if (curIndex > 0)
				CreateDeleteContactDialog();
			else
				Toast.makeText(this, EPLocal.GetString(162),
						Toast.LENGTH_SHORT).show();
		} else if (v.getTag().equals("edit")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchContactActivity(this, this, curIndex);
		} else if (v.getTag().equals("phone")) {
			curIndex = v.getId();
			// Dialing is skipped for id 0; for other ids the number is the text of the clicked
			// TextView.
			if (curIndex > 0) {

				NorbeRaLaunchFactory.LaunchPhone(this,	((TextView)v).getText().toString());
			}
		} else if (v.getTag().equals("email")) {
			curIndex = v.getId();

			NorbeRaLaunchFactory.LaunchEmailActivity(this, this,	((TextView)v).getText().toString(), "", "");
		} else if (v.getTag().equals("url")) {
			curIndex = v.getId();

			NorbeRaLaunchFactory.LaunchWebActivity(this, this, "http://"	+ ((TextView)v).getText().toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Context context = getBaseContext();
		// Only an OK result for request 0 carries a connection; every other result goes to the
		// failure branch below.
		if (requestCode == bumpRequestCode && resultCode == Activity.RESULT_OK) {
				conn = data.getParcelableExtra("EXTRA_CONNECTION");
				// The listener is set before sending, so data and disconnect events on this
				// connection reach this activity.
				conn.setListener(this);
				ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
				if (contactsXml.GetNumSubItems(0) > 0) {
					NorbeRaElement person = contactsXml
							.GetElement(0);
					// there's
					// only one
					if (person != null)
						try {
							// Element 0 is serialized to an XML string and sent as bytes in the
							// platform default charset.
							String str = NorbeRaXml
									.getStringFromNode(person.elem);
							if (ApplicationData.EP_DEBUG == true)
								Log.i("ShareContactActivity", "Sending: " + str);
							conn.send(str.getBytes());
						} catch (IOException e) {
							Log.e("ShareContactActivity",
									"IOException: " + e.getLocalizedMessage());
						}
				}
		} else {
			// A failed Bump returns its reason and shows a generic failure dialog.
			if (data != null && data.hasExtra("EXTRA_REASON")) {
				BumpConnectFailedReason bumpFail = (BumpConnectFailedReason) data
						.getSerializableExtra("EXTRA_REASON");

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog.setTitle("Bump Failure");
				alertDialog.setMessage("Try again!");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void bumpDataReceived(final byte[] data) {
		Context context = getBaseContext();
		ContactsXml contactsXml = ApplicationData.GetContactsXml(context);

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		if (ApplicationData.EP_DEBUG == true)
			Log.i("ShareContactActivity", "bumpDataReceived: " + bis.toString());
		// A failed decode, a failed validation and a duplicate each end with a toast. Only a new,
		// valid contact opens the note dialog.
		contactElem = contactsXml.DecodeContactElement(bis);
		if (contactElem != null) {
			if (contactsXml.ValidateContact(contactElem)) {
				if (ApplicationData.EP_DEBUG == true)
					Log.i("ShareContactActivity", "ValidateContact: success");
				if (contactsXml.CheckIfContactExists(contactElem) == false) {
					String first = contactElem.GetAttribute("first");
					CreateReceiveNoteDialog(first); // this will add the contact
					// & finish the activity when done
				} else
					Toast.makeText(this, "Contact already exists!",
							Toast.LENGTH_SHORT).show();
			} else {
				if (ApplicationData.EP_DEBUG == true)
					Log.i("ShareContactActivity", "ValidateContact: failure");
				Toast.makeText(this, "Contact Invalid!", Toast.LENGTH_SHORT)
						.show();
			}
		} else
			Toast.makeText(this, "Unable to decode contact!",
					Toast.LENGTH_SHORT).show();

		// The connection is dropped after every payload, whatever the outcome, so each exchange
		// handles one contact. Setting conn to null keeps onDestroy from disconnecting it a second
		// time.
		conn.disconnect();
		conn = null;

	}

	@Override
	public void bumpDisconnect(BumpDisconnectReason reason) {

		if (ApplicationData.EP_DEBUG == true)
			Log.i("ShareContactActivity", "BumpDisconnect: ");
	}

	@Override
	protected void onDestroy() {
		// Closes a connection left open when the screen goes away before any data has arrived.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
		super.onDestroy();
	}

	public void OnItemSelected(int id) {
	}

}
