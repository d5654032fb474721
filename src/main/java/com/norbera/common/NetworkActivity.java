/*
 * Shows the signed-in network of users as an alphabetically indexed list sorted by last then first
 * name, with a search bar, a filter popover and an action bar. BeforeActivityCreated loads the
 * user table from the user profile and fills userList with user ids, and SetHandler then builds
 * the views on top of that state. The list callbacks read userList by position, load each user's
 * data and set per-row icons from profile items. onResume reloads the list and registers for
 * profile updates, which onPause undoes. Filter presses, the action bar button and profile updates
 * all refresh the list through the same adapter.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// =================
// NetworkActivity
// =================

public class NetworkActivity extends NorbeRaActivity implements DefinesIndexedListViewHandler,
	NorbeRaLaunchFactoryHandler,
	DefinesSpeakerViewHandler,
	DefinesSearchBarViewHandler,
	PopoverViewHandler,
	DefinesActionBarViewHandler
{
	/**
	 * Taken from the user table in BeforeActivityCreated; the three indexed-list section callbacks
	 * delegate to it.
	 */
	AlphabetIndexer alphaIndexer;	
	/**
	 * Static, so every instance shares it, and each BeforeActivityCreated appends another 0.
	 */
	private static ArrayList<Integer> indexArray = new ArrayList<Integer>();
	
	String uid = "", title = "";
	/**
	 * Shown in the search bar and also passed to the search overlay when the bar is selected.
	 */
	String hint = "Find by Name";
	/**
	 * Profile table name used for the like and note lookups, for the filter popover and for every
	 * profile launch.
	 */
	protected String table="user";
	
	private DefinesEPPopoverView				popover = null;
	private DefinesTitleButtonHeaderView		resultsHeaderView = null;

	DefinesActionBarView						actionBar = null;
	DefinesSearchBarView						searchBar = null;
	protected DefinesListView					definesListView = null;
	private CustomIndexedViewAdapter 			listViewAdapter = null;
	
	DefinesAdView 								adView = null;
	DefinesStandardMediaView					titleView = null;
	DefinesTimeLocCellView						locationView = null;
	DefinesSpeakerView							networkView = null;
	DefinesHandoutView							handoutView = null;
	DefinesDescriptionView						descriptionView = null;
	/**
	 * User ids in display order; a list row's position indexes it, and its size is the row count.
	 */
	protected ArrayList<String>					userList = new ArrayList<String>();
	private UserTable			      				userTable = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		final Context context=this.getBaseContext();
		try {
			// With no extras the NullPointerException is caught and logged, and title keeps its
			// empty default.
			title = getIntent().getExtras().getString("title");
		}
		catch (Exception e) {
			Log.e("NetworkActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		userTable = ApplicationData.GetUserProfile().GetTable();
		// The id is set before the list is collated so that the collated list reflects the current
		// user.
		userTable.SetMyId(ApplicationData.GetUserProfile().GetMyId());	
		alphaIndexer = userTable.GetAlphabetIndexer();
		// Fills userList with ids collated by last name, then first name.
		userTable.GetIdListCollateUnicode("last", "first", userList);

		ApplicationData.Get(context).GetImageLibrary(context);
		indexArray.add(0);

		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		/* Show new user profile login message if started up */
		NorbeRaLaunchFactory.LaunchUserProfileLogin(this);				
		ApplicationData.GetUserProfile().Register(this);
		// Reloads the list because filters or profile data may have changed while another activity
		// was on top. popover and actionBar must already exist here; they are created in
		// SetHandler. The user may have logged in since, and stays out of the list.
		userTable.SetMyId(ApplicationData.GetUserProfile().GetMyId());
		userTable.GetIdListCollateUnicode("last", "first", userList);
		this.GetListViewAdapter().notifyDataSetChanged();
		popover.GetPopover().UpdateFilterState();
		this.SetFilterButton();
		actionBar.UpdateActionBar();
	}

	@Override
	public void CallDidYouKnow(Context context, int whichTip) {}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context=this.getBaseContext();
		// Color.parseColor throws IllegalArgumentException if the configured color string is not a
		// valid color.
		int bgColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
		
		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		
		/* Main linear layout */
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		// -------- Header ----------
		resultsHeaderView = new DefinesTitleButtonHeaderView(this,this,IsRoot());
		resultsHeaderView.SetText(title);
		verLayout.AddDefinesView(resultsHeaderView,context);

		actionBar = new DefinesActionBarView(context, this);
		verLayout.AddDefinesView(actionBar,context);

		searchBar = new DefinesSearchBarView(context,this,true);
		searchBar.SetHint(hint);
		searchBar.SetFocus(false);
		verLayout.AddDefinesView(searchBar,context);
		
		verLayout.AddDefinesView(new DefinesSeparatorView(context),context);
		/* Entries table */
		definesListView = new DefinesListView(context);
		definesListView.SetBackgroundColor(bgColor);
		definesListView.SetHandler(this);
		definesListView.SetScrollFast(true);

		verLayout.AddDefinesView(definesListView,context);
		relLayout.AddDefinesView(verLayout,context);
		
		// These three lists are parallel by index: a filter key, its label and its icon. The keys
		// match the mini-icon keys set in DefinesListViewItemView, and "myprofile" is the key that
		// PopoverButtonPress handles itself.
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("like");
		nameList.add("note");
		nameList.add("msg");
		nameList.add("newmsg");
		nameList.add("myprofile");

		ArrayList<String> labelList = new ArrayList<String>();
		labelList.add("Starred");
		labelList.add("Notes");
		labelList.add("Messages");
		labelList.add("New Messages");
		labelList.add("My Profile");

		ArrayList<String> iconList = new ArrayList<String>();
				
		iconList.add("menu_star");
		iconList.add("menu_note");
		iconList.add("menu_messages");
		// "newmsg" reuses the same icon as "msg".
		iconList.add("menu_messages");
		iconList.add("menu_profile");
		
		// Passed empty, together with the other three lists, to FillFilters before the popover is
		// built.
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		EPPopoverView.FillFilters(context, table, nameList, labelList, iconList,stateList);
		popover = new DefinesEPPopoverView(this,nameList,labelList, iconList,stateList,4,resultsHeaderView.GetHeight(),table,this);
		// Added to the relative layout after the main column, above the list content.
		relLayout.AddDefinesView(popover,context);
		
		// Needs both popover and resultsHeaderView, so it must run after both exist.
		SetFilterButton();
		return relLayout;
	}

	@Override
	public View DefinesListViewItemView(View view, int index)
	{
		Context context=this.getBaseContext();
		DefinesSpeakerView networkView;
		View networkVw;
		
		// With no recycled view a new row is built; otherwise the row's DefinesSpeakerView is
		// expected in the recycled view's tag.
		if (view == null) {
			networkView = new DefinesSpeakerView(context, this);
			networkView.SetStoreImages(this, true);
			networkVw = networkView.BuildView(context);
		}
		else {
			
			networkView = (DefinesSpeakerView) view.getTag();
			networkVw = view;
		}

		if (ApplicationData.EP_DEBUG)
			Log.i("NetworkActivity", "GetTableData: "+ index);

		UserData userdata = new UserData();
		// Loads the data for the user id at this row position; index must be below
		// userList.size().
		userTable.GetTableData(userList.get(index), userdata, true);
		
		networkView.SetIconImage(userdata.GetImage());
		networkView.SetName(userdata.GetFirst() + " " + userdata.GetLast());
		
		boolean bNote = false;
		// The note icon shows only when a note item exists and its value is non-empty; a missing
		// item leaves it false.
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem(table, "note", userdata.GetId());
		if(item != null)
		{
			if(!item.GetVal().equals(""))
			{
				bNote = true;
			}
			else
			{
				bNote = false;
			}
		}

		boolean bLike = ApplicationData.GetUserProfile().ItemExists(table, "like", userdata.GetId());
		boolean bMessage = false;
		boolean bNewMessage = false;
		// A new-message permission takes priority: if both "nfrom" and "ofrom" match, only
		// bNewMessage is true. With no message item from this user, both stay false.
		if(ApplicationData.GetUserProfile().ItemExists("message", "from", userdata.GetId()))
		{
			if(ApplicationData.GetUserProfile().ItemExistsWithPerm("nfrom", "message", "from", userdata.GetId()))
			{
				bNewMessage = true;
			}
			else if(ApplicationData.GetUserProfile().ItemExistsWithPerm("ofrom", "message", "from", userdata.GetId()))
			{
				bMessage = true;
			}
		}
		

		// All four icons are set on every call, including the false ones, so a recycled row does
		// not keep a previous user's icons.
		DefinesSpeakerView.SetMiniIcon(networkVw, bNewMessage, "newmsg");
		DefinesSpeakerView.SetMiniIcon(networkVw, bMessage, "msg");
		DefinesSpeakerView.SetMiniIcon(networkVw, bNote, "note");
		DefinesSpeakerView.SetMiniIcon(networkVw, bLike, "like");

		return networkView.BuildViewFromTags(context, networkVw);
	}
	
	@Override
	public void DefinesListViewOnItemClick(View v, int pos)
	{
		Context context=this.getBaseContext();
		NorbeRaLaunchFactory.LaunchUserProfileActivity(this,context,userList.get(pos),table,this);
	}
	
	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created lazily once; every refresh in this class notifies this same instance.
		if(listViewAdapter == null)
			listViewAdapter = new CustomIndexedViewAdapter(this);		
		return listViewAdapter;
	}
	
	@Override
	public int NumDefinesListViewItems() {
		return userList.size();
	}
	
	@Override
	public int DefinesIndexedListViewPositionForSection(int section)
	{
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int DefinesIndexedListViewSectionForPosition(int position)
	{
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] DefinesIndexedListViewSections()
	{
		return alphaIndexer.getSections();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdate(String url)
	{
		// Called when an image finishes loading, so the rows redraw with it.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String url)
	{
	}

	@Override
	public int OnSearchBarButtonClick(String searchTerm, String searchFieldId) {
		// Returns 0 without acting; searching is done in the overlay opened by OnSearchBarSelect.
		return 0;
	}
	
	@Override
	public int OnSearchBarButtonKeyInput(String searchTerm) {
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String searchField) {
		// Clears the table's where-in restriction before opening the overlay; onDestroy clears it
		// again.
		userTable.ClearWhereIn();		
		NorbeRaLaunchFactory.LaunchSearchOverlay(this, table, hint);
	}
	
	public void onClick(View v) {
		final Context context=this.getBaseContext();

		// The tag matches the one SetFilterButton gives the header button.
		if(v.getTag().equals("results:filter"))
		{			
			popover.GetPopover().Show();
			
			String help = "Use the filter to reduce the number of speakers to just those you are interested in.";		
			NorbeRaActivity.DidYouKnow(context, "FilterClick", help);
		}
	}

	void SetFilterButton()
	{
		final Context context=this.getBaseContext();

		// The inverted filter icon marks that at least one filter is active.
		if(popover.GetPopover().FilterActive())
			resultsHeaderView.SetButton(context,"results:filter","menuab_filter_inv_xml","R1");
		else
			resultsHeaderView.SetButton(context,"results:filter","menuab_filter_xml","R1");
	}

	public boolean PopoverButtonPress(String filterName, boolean on) {
		boolean ok = true;
		// "myprofile" is not a filter: it opens the user's own profile when an id is known and
		// returns true without touching filters or the action bar.
		if(filterName.equals("myprofile"))
		{
			UserProfile up = ApplicationData.GetUserProfile();
			String uid = up.GetMyId();
			if(uid != null && !uid.equals(""))
				NorbeRaLaunchFactory.LaunchUserProfileActivity(this,this.getBaseContext(),uid,table,this);
		}
		else
		{
			// The popover applies the filter. Only primary filters reload the table and list;
			// others just update the filter state and the action bar.
			ok = popover.GetPopover().ButtonPress(this, filterName, on);
			popover.GetPopover().UpdateFilterState();
			if(popover.IsPrimaryFilter(filterName))
			{
				userTable = ApplicationData.GetUserProfile().GetTable();
				userTable.GetIdListCollateUnicode("last", "first", userList);
				this.GetListViewAdapter().notifyDataSetChanged();
			}
			actionBar.UpdateActionBar();
		}
		return ok;
	}

	/**
	 * Called with the id chosen in the search overlay.
	 */
	public void SearchOverlayItemSelected(String uid)
	{
		Context context=this.getBaseContext();
		NorbeRaLaunchFactory.LaunchUserProfileActivity(this, context, uid, table, this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		userTable.ClearWhereIn();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with Register in onResume, so profile callbacks arrive only while the activity is
		// in front.
		ApplicationData.GetUserProfile().UnRegister(this);
	}

	/**************************/
	/* User profile callbacks */	

	@Override
	public void UserProfileUpdate(UserProfileItem item) {
		// Only changes in the message table redraw the rows.
		if(item.GetTable().equals("message"))
		{
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void UserProfileSyncSuccess() {}

	@Override
	public void UserProfileSyncFailure(int respCode, String respMsg) {}

	/******************************/
	/* Action bar handler methods */

	@Override
	public void ActionBarButtonPressed() {

		UserProfile up = ApplicationData.GetUserProfile();
		// Logged out, the button opens the login page; logged in with a filter active, it clears
		// every filter and reloads the list.
		if(!up.IsLoggedIn())
		{
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,"urn:norbera:all:webview:link:login_login.html","");
		}
		else if(popover != null && popover.GetPopover().FilterActive())
		{
			popover.ClearAllFilters();
			userTable.GetIdListCollateUnicode("last", "first", userList);
			this.GetListViewAdapter().notifyDataSetChanged();
			popover.GetPopover().UpdateFilterState();
			SetFilterButton();
		}
		actionBar.UpdateActionBar();
	}

	@Override
	public boolean ActionBarHidden() {
		// Hidden until the bar exists; once built, it is visible only when logged out or when a
		// filter is active.
		if(actionBar == null)
			return true;
		
		UserProfile up = ApplicationData.GetUserProfile();
		if(!up.IsLoggedIn())
			return false;
		
		else if(popover != null && popover.GetPopover().FilterActive())
			return false;
		
		return true;
	}

	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarIcon() {
		
		String icon;
		UserProfile up = ApplicationData.GetUserProfile();		
		if(!up.IsLoggedIn())
			icon = "button_login_xml";
		else
			icon = "button_filter_off_xml";

		return icon;
	}

	@Override
	public String ActionBarText() {
		
		// Stays null when logged in with no filter, the same case in which ActionBarHidden returns
		// true.
		String barText = null;
		UserProfile up = ApplicationData.GetUserProfile();		
		if(!up.IsLoggedIn())
			barText = "Login to access all features";
		else if(popover != null && popover.GetPopover().FilterActive())
		{
			String msg = "Remove Filters: ";
			barText = popover.GetCurrentFilterString(msg);
		}
		
		return barText;
	}

}
