/*
 * Shows one user's profile as a single scrolling list and lets the owner replace their profile
 * picture. BeforeActivityCreated reads the user id and source table from the intent extras, loads
 * the user record, builds the speaker and description views, and fills the session and media
 * lists. DefinesListViewItemView and DefinesListViewOnItemClick then map list positions onto those
 * lists through the shared counts numSessions and numMedia. Handout buttons launch other screens
 * or toggle like state in the user profile store. On the viewer's own profile, tapping the picture
 * leads through a camera or file chooser, onActivityResult and a background task that posts the
 * image and stores the returned URL.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.apache.http.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserProfileActivity extends NorbeRaActivity implements  DefinesListViewHandler, DefinesHandoutViewHandler, NorbeRaLaunchFactoryHandler, DefinesSpeakerViewHandler, UserProfileHandler {
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	AgendaTable agendaTable = null;
	UserTable userTable = null;
	MediaTable mediaTable = null;
	/**
	 * Filled in place by userTable.GetTableData in BeforeActivityCreated; its first and last names
	 * are read again by the email handout.
	 */
	UserData userData = new UserData();
	/**
	 * Rows in the sessions section of the list, including its banner row when non-zero;
	 * NumDefinesListViewItems and both position mappers depend on it.
	 */
	int numSessions = 0;
	boolean foundXpub = false;
	boolean foundBuyMedia = false;
	/**
	 * Both lists are pre-filled with placeholder objects up to the MAX_NUM_* limits before being
	 * handed to the table lookups; row n of a section reads index n-1.
	 */
	ArrayList<TableData> sessionDataList = new ArrayList<TableData>();
	ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	int numMedia = 0;
	// Make MAX_NUM_* the same
	static final int MAX_NUM_SPEAKER_SESSIONS = 30;
	static final int MAX_NUM_SPEAKER_MEDIA = 30;
	String userid = "";
	int speakerIndex = 0;
	/**
	 * BeforeActivityCreated sets url and email to empty; the handout row treats an empty value as
	 * unavailable when choosing its URL and email buttons.
	 */
	String url = "";
	String email = "";
	/**
	 * Replaced by the "table" intent extra when present; it is also the table name under which
	 * notes and likes are stored in the user profile.
	 */
	String table = "speakers";
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null; // Actual cell data adapter.
	DefinesAdView adView = null;
	DefinesTitleView titleView = null;
	DefinesTimeLocCellView locationView = null;
	DefinesSpeakerView speakerView = null;
	DefinesHandoutView handoutView = null;
	DefinesDescriptionView descriptionView = null;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Context context = this.getBaseContext();
	
		this.sessionDataList = new ArrayList<TableData>();
	
		try {
			// If the intent has no extras, getExtras returns null and the resulting exception is
			// caught and logged, leaving userid empty and table at its default.
			Bundle extras = getIntent().getExtras();	
			this.userid = (extras.getString("userid"));
			
			if(extras.getString("table") != null) {
				this.table = extras.getString("table");
			}
		} catch (Exception e) {
			Log.e("SessionViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		// The pre-filled size bounds how many media items the lookup below can return.
		for(int idx = 0; idx < MAX_NUM_SPEAKER_MEDIA; idx++) {
			this.mediaDataList.add(new MediaData());
		}
	
		this.mediaTable = (MediaTable) ApplicationData.GetTable(context, "media");
		
		this.agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
		
		userTable = (UserTable) ApplicationData.GetTable(context, this.table);
		// Loads the record for userid from the chosen table; the image and names read next come
		// from it.
		userTable.GetTableData(userid, this.userData);
		this.url = "";
		this.email = "";
		String title = "";
		String org = "";
		String img = this.userData.GetImage();
			
		String first = this.userData.GetFirst();
		String last  = this.userData.GetLast ();
		
		this.speakerView = new DefinesSpeakerView(context, this);
		
		this.speakerView.SetStoreImages(this, true);
		this.speakerView.SetIconImage(img);
		// Title and organisation are passed as empty strings.
		this.speakerView.SetParameters(first, last, title, org, false, false, false);
		
		this.descriptionView = new DefinesDescriptionView(context);
		this.descriptionView.SetDescription("");
		
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
		for(int idx = 0; idx < MAX_NUM_SPEAKER_SESSIONS; idx++) {
			this.sessionDataList.add(new AgendaData());
		}
		
		// Returns how many sessions have a personid matching this user, at most
		// MAX_NUM_SPEAKER_SESSIONS; e.g. 2 matches give numSessions 2, then 3 once the banner row
		// is counted below.
		this.numSessions = agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, 
														"personid", this.userData.GetId(), 
														this.sessionDataList);
		
	
		// Fill in header cell if any sessions.
		if(this.numSessions > 0) {
			this.numSessions++;
		}
	
		String mediaIds = "";
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(context, "media");
	
		// The lookup receives the id string built above; any count it returns gets one extra row
		// for the media banner.
		this.numMedia = mediaTable.GetListFromIds(mediaIds, mediaDataList, false);
	
		// Fill in header cell if any media.
		if(this.numMedia > 0) {
			this.numMedia++;
		}
	
		agendaTable.GetItemFromId(0, MAX_NUM_SPEAKER_SESSIONS, 
										"personid", 	userData.GetId(), 
										sessionDataList);

		return(true);
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return(true);
	}
	
	@Override
	public void CallDidYouKnow(Context context, int idx) {
	}
	
	@Override
	protected boolean HasHandler() {
		return(true);
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
	// Create root view
		Context context = this.getBaseContext();
	
		// The list view calls back into this activity for its row count, adapter, row views and
		// clicks.
		definesListView = new DefinesListView(context);
		definesListView.SetHandler(this);
	
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		
		// EP_CAPTION_USER is used only when captions are enabled and that define is non-empty;
		// otherwise the fixed "User Profile" text is shown.
		if (ApplicationData.GetDefine(context, "EP_ENABLE_CAPTIONS").equals("true"))
			if (ApplicationData.GetDefine(context, "EP_CAPTION_USER").length() > 0)
				resultsHeaderView.SetText(ApplicationData.GetDefine(context, "EP_CAPTION_USER"));
			else
				resultsHeaderView.SetText("User Profile");
		else
			resultsHeaderView.SetText("User Profile");
		
	
		verLayout.AddDefinesView(resultsHeaderView, context);
		verLayout.AddDefinesView(definesListView, context);
	
		return(verLayout);
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		// Row layout: 0 speaker picture, 1 handout buttons, 2 description, then numSessions
		// session rows whose first is a banner, then numMedia media rows whose first is a banner.
		// Example: numSessions 3 gives position 3 the banner and positions 4 and 5
		// sessionDataList[0] and [1]. A position past the last section returns null.
		View view = null;
		Context context = this.getBaseContext();
		if(position == 0) { // Speaker icon cell.
			view = this.speakerView.BuildView(context);
			
			// Only the owner's own picture gets a click handler, which opens the image-source
			// dialog for uploading a new picture.
			if(IsMyProfile() && view != null) {
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						UserProfileActivity.this.ImgurUploadOptionDialog();
					}
				});
			}
			
			// Receives the view built above, with any click listener already attached.
			view = this.speakerView.BuildViewFromTags(context, view);
		} else if(position == 1) {	// Handout cells.
			// A new handout view is built each time this row is bound, so button states follow the
			// current note, like and message data.
			this.handoutView = new DefinesHandoutView(context, this);
			
			// The last argument is the button state: 1 when a note or like exists for this user, 0
			// otherwise.
			if(NoteGet(userid).equals("")) {
				this.handoutView.AddNotes(context, true, 0);
			} else {
				this.handoutView.AddNotes(context, true, 1);
			}
			
			if(ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS == false) {
				if(LikeExists(userid) == true) {
					this.handoutView.AddLike(context, true, 1);
				} else {
					this.handoutView.AddLike(context, true, 0);
				}
			}
			
			// URL and email buttons show enabled when a value is set; when empty they show
			// disabled, or are left out if EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE is set.
			if(!this.url.equals("")) {
				this.handoutView.AddUrl(context, true, 0);
			} else if(!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				this.handoutView.AddUrl(context, false, 0);
			}
	
			if(!this.email.equals("")) {
				this.handoutView.AddEmail(context, true);
			} else if(!ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				this.handoutView.AddEmail(context, false);
			}

			// If it's not my own profile, offer messaging handout
			if(IsMyProfile() == false) {
				// Checks for a stored message from this user; the result picks the message
				// button's variant.
				boolean hasMessage = ApplicationData.GetUserProfile().ItemExistsWithPerm("nfrom", "message", "from", this.userid);
				if(hasMessage) {
					this.handoutView.AddMessage(context, true, true);
				} else {
					this.handoutView.AddMessage(context, true, false);
				}
			}

			view = this.handoutView.BuildView(context);
		} else if(position == 2) { // Description cell.
	
			view = this.descriptionView.BuildView(context);
		} else if(((position >= 3) && (position < this.numSessions + 3))) {	// Sessions section
			int sessionRow = position - 3;
			if(sessionRow == 0) {
				view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock",  EPLocal.GetString(107));
			} else {
				AgendaData agendaData = (AgendaData)this.sessionDataList.get(sessionRow-1);
	
				view = NorbeRaViewFactory.CreateSessionCellView(this, agendaData);
			}
		} else if(position >= (this.numSessions + 3) &&
						  (position < (this.numSessions + 3 + this.numMedia))) {	// Media section
			// Offset into the media section; row 0 is its banner, so item k sits at
			// mediaDataList[k-1].
			int mediaRow = position - (numSessions + 3);
			if(mediaRow == 0) {
				view = NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_media", EPLocal.GetString(59));
			} else {
				MediaData mediaData = (MediaData) this.mediaDataList.get(mediaRow - 1);
				view = NorbeRaViewFactory.CreateMediaCell(this, mediaData, true);
			} // else
		} // if
	
	
		return(view);
	} // DefinesListViewItemView	
	
	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
	
		// Same position layout as DefinesListViewItemView; banner rows and positions 0 to 2 launch
		// nothing here.
		if(position == 1) {	// Handout cells.
	
		} else if(((position >= 3) && (position < this.numSessions + 3))) {	// Sessions section
	
			int sessionRow = position - 3;
			if(sessionRow == 0) { // Sessions Breakout cell.
				// Do nothing
			} else { // Launch individual session view activity based on current selected itemid.
				AgendaData myAgendaData = (AgendaData)this.sessionDataList.get(sessionRow-1);	// first header row.
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, myAgendaData.GetId(), this);
	
			} // else
		} else if(position >= (this.numSessions + 3) &&
				  (position < (this.numSessions + 3 + this.numMedia))) {	// Media section
			int mediaRow = position - (this.numSessions + 3);
			if(mediaRow == 0) {	// Breakout cell
				// Do nothing
			} else {
				MediaData myMediaData = (MediaData) this.mediaDataList.get(mediaRow - 1);
				NorbeRaLaunchFactory.LaunchMediaItem(this, myMediaData, this);
			} // else
		} // if		
	} // DefinesListViewOnItemClick
	
	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created on first use and reused, so every notifyDataSetChanged call goes to the same
		// adapter.
		if(listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		} // if

		return(listViewAdapter);
	}
	
	@Override
	public int NumDefinesListViewItems() {
		// Three fixed rows plus both sections, whose counts already include their banner rows.
		return(3 + this.numSessions + this.numMedia);
	} // NumDefinesListViewItems
	
	@Override
	public int OnHandoutButtonClick(String tag, int state, int index) {
		Context context = this.getBaseContext();
		if(tag.equals("notes")) {
			NorbeRaLaunchFactory.LaunchNotesActivity(this, context, this.table, "note", this.userid, this);
		} else if(tag.equals("url")) {
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, this.url, this);
		} else if(tag.equals("message")) {
			NorbeRaLaunchFactory.LaunchMessagingActivity(this, this.userid);
		} else if(tag.equals("email")) {
	        // With global rerouting enabled, mail goes to GLOBAL_EMAIL_ADDRESS, and the user's
	        // full name is passed only when both first and last names are non-empty; otherwise it
	        // goes to this.email.
	        if (ApplicationData.GetDefine(context, "REROUTE_GLOBAL_EMAILS_ENABLED").equals("true")) 
	        {
		    	String firstName = userData.GetFirst();
		        String lastName = userData.GetLast();
	        	if ( firstName.equals("") || lastName.equals("") )
	        	{
			  		if (ApplicationData.EP_DEBUG)
			  				Log.i("SpeakerViewActivity", "Either the speaker first or the last name is not defined");			    		
			    	NorbeRaLaunchFactory.LaunchEmailActivity(this, context, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"), "", "");  
	        	}
	        	else
	        	{ 
	        		NorbeRaLaunchFactory.LaunchEmailActivity(this, context, ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"),firstName + " " + lastName, "");  
	        	}
	        }
	        else
	        {
	        	NorbeRaLaunchFactory.LaunchEmailActivity(this, context, this.email, "", "");           	
	        }
		} else if(tag.equals("like")) {
			return(OnHandoutButtonClickLike(state, index));
		}
	
		return(0);
	}
	
	public int OnHandoutButtonClickLike(int state, int index) {
		// State 0 means not yet liked: the like is stored, the like operation is launched only if
		// the store accepted it, and 1 is returned. Any other state unlikes and returns 0. The
		// return value is the new button state even when the store call returned false.
		if(state == 0) {
			if(LikeAdd(this.userid)) {
				NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), this.userid, this );			
			}
			return(1);
		} else {
			if(LikeRemove(this.userid)) { 
				
				NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), this.userid, this ); 
			}
			return(0);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Context context = this.getBaseContext();
		// Rebuilds rows on return from launched screens, so a note added there changes the notes
		// button state.
		GetListViewAdapter().notifyDataSetChanged();
		
		// Check for filter and change appropriatly
		if(  (this.table.equals("speakers") && ApplicationData.Get(context).EP_ENABLE_SPEAKERS_FILTERING)
				|| (this.table.equals("members") && ApplicationData.Get(context).EP_ENABLE_MEMBERS_FILTERING) )
		{
			// Runs only when filtering is enabled for the current table; the header's R1 slot
			// shows the inverted filter icon when neither selector value is set and the normal
			// icon when either one is.
			if((userTable.GetSelectorValue("metaid1").equals("")) && (agendaTable.GetSelectorValue("metaid2").equals(""))) {
				if (this.resultsHeaderView != null)
					this.resultsHeaderView.SetImg(context, "menuab_filter_inv_xml", "R1");
			} else {
				if (this.resultsHeaderView != null)
					this.resultsHeaderView.SetImg(context, "menuab_filter_xml", "R1");	
			}
		}
	}
	
	public boolean NoteAdd(String itemid) {
		// Notes and likes are keyed by this.table plus the item id, so the same id under
		// "speakers" and "members" is stored separately.
		return ApplicationData.GetUserProfile().Add(this.table, "note", itemid, "0", "store", itemid);
	}
	
	public boolean NoteRemove(String itemid) {
		return ApplicationData.GetUserProfile().Remove(this.table, "note", itemid);
	}
	
	public String NoteGet(String itemid) {
		UserProfileItem note = ApplicationData.GetUserProfile().GetItem(this.table, "note", itemid);
		// An empty string means no note; DefinesListViewItemView uses that to choose the notes
		// button state.
		return (note != null) ? note.GetVal() : "";
	}
	
	public boolean LikeAdd(String itemid) {
		return ApplicationData.GetUserProfile().Add(this.table, "like", itemid, "0", "store", itemid);
	}
	
	public boolean LikeRemove(String itemid) {
		return ApplicationData.GetUserProfile().Remove(this.table, "like", itemid);
	}
	
	public boolean LikeExists(String itemid) {
		return ApplicationData.GetUserProfile().ItemExists(this.table, "like", itemid);
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdate(String CachedURL) {
		// Called when the speaker view reports an image update; redrawing the list shows the new
		// picture.
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String error) {
	}
	
	@Override
	public void UserProfileUpdate(UserProfileItem up) {
		// Only message updates redraw the list, keeping the message button variant current.
		if(up.GetTable().equals("message")) {
			GetListViewAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void UserProfileSyncSuccess() {
	}
	
	@Override
	public void UserProfileSyncFailure(int err, String message) {
	}
	
	// End UserProfileHandler
	
	public boolean IsMyProfile() {
		// True when the viewed id equals the signed-in user's id; gates the picture upload and
		// hides the messaging button.
		return(this.userid.equals(ApplicationData.GetUserProfile().GetMyId()));
	}

	
	// Begin Imgur Upload of Profile Picture
	
	private static final int IMAGE_FROM_CAMERA = 10;
	/**
	 * IMAGE_FROM_* select the source in GetImageForImgur; INTENT_* are the request codes that
	 * onActivityResult accepts.
	 */
	private static final int IMAGE_FROM_FILE = 20;
	private static final int INTENT_GET_FILEPATH = 0;
	private static final int INTENT_TAKE_PICTURE = 1;
	private ImgurAsyncTask imgurAsyncTask  = null;
	public void ImgurUploadOptionDialog()
	{

		// Without a camera the dialog is skipped and the file chooser opens directly.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("You are about to upload an icon image for your profile. Where would you like to get your image?");
		    builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
					GetImageForImgur(IMAGE_FROM_CAMERA);
				}
			}); 
		    builder.setNeutralButton("File", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
				
		    		GetImageForImgur(IMAGE_FROM_FILE);
		    	}
		    });
		    builder.setNegativeButton("Cancel", null);

		    AlertDialog alertDialog = builder.create();
		    alertDialog.show();
		
		} else { 
			GetImageForImgur(IMAGE_FROM_FILE);
		}
	}	
	
	
		
	public void GetImageForImgur(int where)
	{
		if (where == IMAGE_FROM_FILE){
		    Intent intent = new Intent();
		    intent.setType("image/*");
		    intent.setAction(Intent.ACTION_GET_CONTENT);
		    startActivityForResult(Intent.createChooser(intent, "Select Image File"), INTENT_GET_FILEPATH);
		} else if (where == IMAGE_FROM_CAMERA){
			// No output location is given to the capture intent; onActivityResult reads the URI
			// from the returned data.
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, INTENT_TAKE_PICTURE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Cancelled results and results without a data intent are ignored.
	    if (resultCode == Activity.RESULT_OK && data != null) {
	        if ( requestCode == INTENT_GET_FILEPATH || requestCode == INTENT_TAKE_PICTURE ) {
	            // The path can be null when no URI came back or the provider has no DATA column;
	            // the task is started either way.
	            String fullPathToFile = GetFullPathFromURI(data.getData());
	            this.imgurAsyncTask = new ImgurAsyncTask(fullPathToFile);
	            this.imgurAsyncTask.execute();
	        }
	    }
	}
	
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of its first row;
	 * returns null if the URI is null, the cursor has no rows or the column is absent.
	 */
	private String GetFullPathFromURI(Uri uri) {
		if(uri == null) {
			Log.e("UserProfileActivity", "No image URI returned");
			return(null);
		}
		String ret = null;		
		Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
		
		if(cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(column_index >= 0) {
				ret = cursor.getString(column_index);
			}
		} else {
			Log.e("UserProfileActivity", "Unable to move cursor");
		}
		cursor.close();

		return(ret);
	}
	
	public void ImgurUploadSuccess(String newUrl) {
		
		UserProfile up = ApplicationData.GetUserProfile();
		// Stores the new URL both as the permanent profile photo entry and as this user's photo,
		// then redraws the list so the picture row is rebuilt.
		up.AddWithPerm("PERM", "user", "profile", "photo", "", "store", newUrl);		
		ApplicationData.GetUserProfile().AddUserPhoto(ApplicationData.GetUserProfile().GetMyId(), newUrl);
		// Update Image in currently displayed items
		// TODO: update all visible icons for this userid if displayed in list
		GetListViewAdapter().notifyDataSetChanged();	
		
		if(ApplicationData.EP_DEBUG) Log.i("UserProfileActivity", "MyUserProfile image changed successfully.");
	}
	
	public void ImgurUploadFailure() {
		
	}

	/**
	 * Runs the upload off the UI thread; doInBackground sets newUrl and success, which
	 * onPostExecute reads on the UI thread to pick the success or failure callback.
	 */
	private class ImgurAsyncTask extends AsyncTask<Void, Void, Void> {
		protected String filePath;
		protected String newUrl;
		protected boolean success = false;
	
		public ImgurAsyncTask(String filePath) {
			super();
			
			this.filePath = filePath;
	    }		
		
	    protected Void doInBackground(Void... urls) {
			// Reads the chosen file, re-encodes it as PNG (the quality argument has no effect for
			// PNG) and sends it Base64-encoded in a form POST to the EP_PHOTO_UPLOAD_URL define.
			Bitmap bmp = BitmapFactory.decodeFile(this.filePath);
			if(bmp != null) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        if(bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
					String data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("image", data));
					nameValuePairs.add(new BasicNameValuePair("type", "base64"));
					nameValuePairs.add(new BasicNameValuePair("key", "YOUR_IMGUR_API_KEY"));
			
					HttpPost hpost = new HttpPost(ApplicationData.GetDefine(UserProfileActivity.this, "EP_PHOTO_UPLOAD_URL"));
					
					try {
						hpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					} catch (UnsupportedEncodingException e) {
						Log.e("UserProfileActivity", "MalformedURLException: " + e.toString());
					}

		 			// Each failure from here on is only logged and leaves success false, so
		 			// onPostExecute reports failure.
		 			HttpResponse httpResponse = null;
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						httpResponse = client.execute(hpost);
					} catch (ClientProtocolException e) {
						Log.e("UserProfileActivity", "Client Protocol Exception: " + e.toString());
					} catch (IOException e) {
						Log.e("UserProfileActivity", "IOException: " + e.toString());
					}


					String xmlResponse = null;
					if(httpResponse != null) {
						try {
							xmlResponse = EntityUtils.toString(httpResponse.getEntity());
						} catch (ParseException e) {
							Log.e("UserProfileActivity", "Parse Exception: " + e.toString());
						} catch (IOException e) {
							Log.e("UserProfileActivity", "IOException: " + e.toString());
						}
					}
	
					if(xmlResponse != null) {		
						// success needs a non-null value between "original" markers in the
						// response body.
						this.newUrl = xmlElementValue(xmlResponse, "original");
						success = (this.newUrl != null);
					}
		        } else {
		        	Log.e("UserProfileActivity", "Unable to compress bitmap to ByteArrayOutputStream.");
		        }
			} else {
				Log.e("UserProfileActivity", "Unable to decode file to bitmap. Pathname was: '" + this.filePath + "'.");
			}
	         
			return null;
	    }

	    protected void onPostExecute(Void v) {
	    	if(success) {
	    		ImgurUploadSuccess(this.newUrl);
	    	} else {
	    		ImgurUploadFailure();
	    	}
	    }
    }
	
	// First string is xml data. Second is the name of your element. Returns the value of that tag.
	private String xmlElementValue(String xmlResponse, String searchElement)
	{
		// Takes the text starting one character after the first occurrence of the name and ending
		// two characters before its last occurrence. Example: "<original>abc</original>" gives
		// start 1+8+1=10 and end 15-2=13, so "abc". An empty element gives "", and a missing name
		// gives -3 >= 8, false, so null.
		return xmlResponse.lastIndexOf(searchElement)-2 >= xmlResponse.indexOf(searchElement)+searchElement.length()+1? xmlResponse.substring(xmlResponse.indexOf(searchElement)+searchElement.length()+1, xmlResponse.lastIndexOf(searchElement)-2) : null;
	}
	
	public static String readInputStreamAsString(InputStream in)
	throws IOException {

		// Reads one byte at a time through a buffer until end of stream, then decodes all bytes
		// with the platform default charset; the stream is not closed here.
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while(result != -1) {
			byte b = (byte)result;
			buf.write(b);
			result = bis.read();
		}        
		return buf.toString();
	}
	// End Imgur upload
}
