/*
 * Shows a chat conversation with one other user, whose id arrives as the "userid" intent extra.
 * BeforeActivityCreated loads the messages into four static parallel lists (text, direction,
 * timestamp, new flag) and resolves both display names. SetHandler then builds a title bar, a
 * bottom-anchored list and a message bar. Each list row is filled from the same position in all
 * four lists. Sending stores the text through the user profile, syncs and reloads; profile updates
 * to the message table also reload, and the activity is registered for those updates from onResume
 * to onPause.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MessagingActivity extends	NorbeRaActivity 
	implements DefinesListViewHandler,
			   NorbeRaLaunchFactoryHandler,
		       DefinesSpeakerViewHandler,
			   DefinesMessageBarViewHandler,
			   UserProfileHandler {
	/**
	 * Parallel lists indexed by row position: message text, direction ("from" or otherwise), UTC
	 * timestamp in seconds, and permission, where "nfrom" marks a new message. They are static, so
	 * every instance of this activity shares them.
	 */
	private static ArrayList<String> valList  = new ArrayList<String>();
	private static ArrayList<String> typeList = new ArrayList<String>();
	private static ArrayList<String> tsList   = new ArrayList<String>();
	private static ArrayList<String> permList = new ArrayList<String>();
	private long time;
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	private DefinesTitleButtonHeaderView titleHeaderView = null;
	private DefinesMessageBarView messageBar = null;
	private DefinesMessageItemView messageView = null;
	private UserProfile up = null;
	
	protected ArrayList<String> userList = new ArrayList<String>();
	
	
	private String  title     	= null;					// text to display in the title bar
	private String  ourName   	= null;					// our name
	private String  theirName 	= null;					// other persons name
	protected String table 		= "user";
	private String  userid    	= null;					// other party we are communicating with
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try {
			// If the intent has no extras this throws; the error is logged and userid stays null.
			userid = getIntent().getExtras().getString("userid");
		} catch (Exception e) {
			Log.e("SessionViewActivity","BeforeActivityCreated: "+e.getLocalizedMessage());
		}
		up = ApplicationData.GetUserProfile();
		

		UserProfileItem upi_my_id = new UserProfileItem();
		// The logged-in user's id, read from the "user" table with an empty default; it replaces
		// the empty item created above.
		upi_my_id = up.GetItem("user","id","");
		// Fills the four lists for this conversation; NumDefinesListViewItems uses their size as
		// the row count.
		up.GetMessages(userid,valList,typeList,tsList,permList);
		
		
		// get user names
		UserData ud = new UserData();
		up.GetUserDataFromId(userid, ud);	
		theirName = ud.GetName();
		title = theirName;
		
		UserData my_ud = new UserData();
		up.GetUserDataFromId(upi_my_id.GetVal(), my_ud);
		ourName = my_ud.GetName();
		
		// Resizing the window for the soft keyboard keeps the message bar at the bottom in view
		// while typing.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		
		return true;
	}

	/*
	 * BuildActivityAfterViewsCreated
	 * @OVERRIDE
	 * See NorbeRaActivity
	 * Build the view after the subclasses have been created.
	 */	
	protected boolean BuildActivityAfterViewsCreated() {return false;}
	
	
	/**
	 * The list has weight 1 so it takes the space the title and bar leave over, and stacking from
	 * the bottom keeps the last rows next to the message bar.
	 */
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = this.getBaseContext();
		DefinesLinearView vl = new DefinesLinearView(context,false);
		titleHeaderView = new DefinesTitleButtonHeaderView(this,this,IsRoot());
		titleHeaderView.SetText(title);
		vl.AddDefinesView(titleHeaderView,context);
		DefinesRelativeView definesRelativeView = new DefinesRelativeView(context);
		DefinesLinearView messageSpaceLine = new DefinesLinearView(context,false);
		messageSpaceLine.SetAlignBottom(true);
		messageSpaceLine.SetGravity(Gravity.BOTTOM);
		definesListView = new DefinesListView(context);
		definesListView.SetHandler(this);
		definesListView.SetWeight(1);
		definesListView.SetStackFromBottom(true);
		
		definesListView.SetScrollFromBottom(true);
		
		messageSpaceLine.AddDefinesView(definesListView,context);
		messageSpaceLine.AddDefinesView(new DefinesSeparatorView(context),context);
		messageBar = new DefinesMessageBarView(context,
											   this,
											   true);
		messageBar.SetFocus(false);
		messageBar.SetGravity(Gravity.BOTTOM);
		messageSpaceLine.AddDefinesView(messageBar,context);
		definesRelativeView.AddDefinesView(messageSpaceLine,context);
		vl.AddDefinesView(definesRelativeView,context);
		return vl;
	}
	
	public void CallDidYouKnow(Context context, int pos) {}

    /**
     * Reuses the DefinesMessageItemView held in a recycled row's tag, or builds a new one, then
     * sets icon, name, new flag, relative age and text from the same position in all four lists.
     */
    public View DefinesListViewItemView(View view, int position) {
    	Context context = this.getBaseContext();
    	View v = view;
    	if (v == null) {
    		messageView = new DefinesMessageItemView(context,this);
    		messageView.SetStoreImages(this,true);
    		v = messageView.BuildView(context);
    	} else {
    		messageView = (DefinesMessageItemView) v.getTag();
    	}
    
    	if (ApplicationData.EP_DEBUG) {
    		Log.i("NetworkActivity","GetMessage: "+position); 
    	}  		
   	
  		UserProfileItem upi_my_id = new UserProfileItem();
		upi_my_id = up.GetItem("user","id","");
	
    	// Rows typed "from" came from the other user and show their image and name; any other type
    	// is shown as our own.
    	if (typeList.get(position).equals("from")) {
       		UserData ud = new UserData();
    		up.GetUserDataFromId(userid, ud);
    		messageView.SetIconImage(ud.GetImage());
    		messageView.SetName(theirName);
       		messageView.SetOtherUser(true);
    	} else {
       		UserData my_ud = new UserData();
    		up.GetUserDataFromId(upi_my_id.GetVal(), my_ud);
    		messageView.SetIconImage(my_ud.GetImage());
    		messageView.SetName(ourName);
      		messageView.SetOtherUser(false);

    	}
    	if (permList.get(position).equals("nfrom")) {
    		messageView.SetMessageAsNew(true);
    	} else {
    		messageView.SetMessageAsNew(false);
    	}
		// Both times go from seconds to whole minutes before subtracting. For example, 5400 s
		// apart gives 90 minutes, shown as "1 h ago", and 4320 minutes gives 4320/1440, "3 d ago".
		// A timestamp later than now gives a negative difference, shown as "0 m ago".
		long startDateTimeTemp = Long.valueOf(tsList.get(position))/60;
		long endDateTimeTemp = (EPUtility.GetUTCTimeInSec(context))/60;
		// endDateTimeTemp - startDateTimeTemp and then format the time for days, hours, minutes
		time = endDateTimeTemp-startDateTimeTemp;
    	String timeAgo = "";
    	if (time < 0) {
    		timeAgo = "0 m ago";
    	} else if (time < 60) {
    		timeAgo = String.valueOf(time) + " m ago";
    	} else if (time < 60*24) {
    		timeAgo = String.valueOf(time/60) + " h ago";   		
    	} else {
    		timeAgo = String.valueOf(time/(60*24)) + " d ago";
    	}
   		messageView.SetTime(timeAgo);
  		messageView.SetMessageText(valList.get(position));
    	return messageView.BuildViewFromTags(context, v);
    }
	
	public void DefinesListViewOnItemClick(View v, int position) {
		// nothing
	}	
	
    public void OnMessageBarButtonClick(String buttonName, String txt) {
    	// Empty text does nothing. Otherwise the message is stored twice, each with the current
    	// UTC seconds. The other user's copy is marked "from" us with perm "nfrom", the value that
    	// flags a new row. Our own copy is marked "to" them with perm "oto".
    	if (txt.length() > 0) {
    		up = ApplicationData.GetUserProfile();
     		UserProfileItem upi_my_id = new UserProfileItem();
    		upi_my_id = up.GetItem("user","id","");
    		up.AddWithPermForUser(userid,"nfrom","message","from",upi_my_id.GetVal(),String.valueOf(EPUtility.GetUTCTimeInSec(this)),"store",txt);
    		up.AddWithPerm("oto", "message", "to", userid, String.valueOf(EPUtility.GetUTCTimeInSec(this)), "store", txt);
    		// The text, type and timestamp lists are emptied before the sync and GetMessages
    		// refill them. The bar is then cleared, the adapter notified and the list scrolled to
    		// the bottom.
    		valList.clear();
    		typeList.clear();
    		tsList.clear();
	    	up.Sync(this);
    		up.GetMessages(userid,valList,typeList,tsList,permList);
    		// clear the message bar
    		messageBar.textView.setText("");
    		GetListViewAdapter().notifyDataSetChanged();
    		definesListView.ScrollToBottom();
    	}
    }   
    
    public void DefinesMessageBarKeyboardShow() {
    	// dont care
    }    
    
	public int OnSearchBarButtonKeyInput(String searchStr) {
		// dont care  	
		return 0;
	}   
    protected boolean HasHandler() {return true;}
	
	public void OnDefinesSpeakerViewUpdate(String str) {}
	public void OnDefinesSpeakerViewUpdateFailed(String str) {}

	/**
	 * Created on first use and then reused, so every notifyDataSetChanged here reaches the same
	 * instance.
	 */
	public BaseAdapter GetListViewAdapter() {
		if(listViewAdapter == null) {
	 		listViewAdapter = new CustomViewAdapter(this);	
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return valList.size();
	}	

	/**
	 * Only changes to the "message" table reload the conversation and scroll to the bottom; every
	 * update is still passed on to the superclass.
	 */
	public void UserProfileUpdate(UserProfileItem upi) {
		if (upi.GetTable().equals("message")) {
     		up.GetMessages(userid,valList,typeList,tsList,permList);
			GetListViewAdapter().notifyDataSetChanged();
			DefinesListView lv = this.definesListView.GetDefinesListView();
			lv.ScrollToBottom();
		}
		super.UserProfileUpdate(upi);
	}
	
	public void UserProfileSyncSuccess() {
		super.UserProfileSyncSuccess();
	}
	
	public void UserProfileSyncFailure(int httpCode, String httpMsg) {
		super.UserProfileSyncFailure(httpCode, httpMsg);
	}	

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits profile callbacks to the time the
		// screen is in the foreground. The notify redraws rows whose relative ages may have
		// changed.
		ApplicationData.GetUserProfile().Register(this);
		GetListViewAdapter().notifyDataSetChanged();
	}
    @Override
	public void onPause() {
    	messageBar.onPause(this.getBaseContext());
		ApplicationData.GetUserProfile().UnRegister(this);
		// set all messages to not new
		UserProfile up = ApplicationData.GetUserProfile();
		up.MarkMessagesAsRead(userid,this);
		super.onPause();
	}
}
