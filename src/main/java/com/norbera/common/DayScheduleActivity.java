/*
 * Shows a conference schedule one day per gallery page, drawing each day as a vertical hour grid
 * with coloured buttons for configured time blocks, booked agenda sessions and personal meetings.
 * DetermineHourOffset merges personal entries from the user profile and booked sessions from the
 * agenda table into dateTimeList, and lowers hourOffset so the earliest item fits; DayViewAdp then
 * lays out each page from that list, the time-block XML and BucketAlgorithm buckets. Taps open a
 * session, a time-block session list or the date-time editor, and onActivityResult turns the
 * editor's result into user-profile adds, edits or deletes. Back and next arrows, fast horizontal
 * swipes and the gallery's own selection all move curIndex, which picks the day used for the title
 * and the arrow visibility. The header popover offers remote calendar sync, session browsing,
 * adding a meeting and mailing the schedule as an .ics file.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Acts as the handler for the gallery, arrows, popover, action bar, user profile and remote
 * schedule callbacks, so all of them feed state changes back into curIndex, dateTimeList and
 * hourOffset held here.
 */
public class DayScheduleActivity extends NorbeRaActivity implements
		DefinesGalleryViewHandler, DefinesHandoutButtonHandler,
		View.OnClickListener, NorbeRaLaunchFactoryHandler,
		UserProfileHandler, PopoverViewHandler, IcsManagerHandler,
		DefinesActionBarViewHandler {

	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	DefinesActionBarView actionBar = null;
	/**
	 * Cap on the number of ids per bucket passed to BucketAlgorithm.Run; a bucket that reaches
	 * exactly this size triggers the concurrent-sessions toast in GetDayView.
	 */
	private static final int MAX_BUCKETS_ITEMS = 7;
	private DefinesPopoverView popover = null;
	DefinesScrollView definesScrollView = null;
	private DayViewAdp dayViewAdapter = null;
	private DefinesGalleryView definesGalleryView = null;
	private DefinesTextView definesTitleView = null;
	private DefinesToolbarButton leftButton = null;
	private DefinesToolbarButton rightButton = null;
	/**
	 * Conference first and last dates from the defines; a showing date equal to one of them hides
	 * the back or next arrow.
	 */
	private String startDate = "";
	private String stopDate = "";
	/**
	 * Points at the ScrollView built by the most recent GetDayView call; each call replaces it.
	 */
	private ScrollView sv = null;
	/**
	 * Obtained lazily on the first touch and then fed every later event from any day page, so its
	 * velocities span all of those touches.
	 */
	private VelocityTracker vt = null;
	private int curIndex = 0; // Current day index of gallery
	private int lastCurIndex = 0; // Last day index of gallery
	private int minPerHour = 60; // Number of minutes in hour
	/**
	 * Raised to 120 in SetHandler on high-density screens; every pixel position scales with it,
	 * e.g. 90 minutes maps to 120 px at 80 px per hour.
	 */
	private int hourHeight = 80; // Height of hour in pixels
	/**
	 * Only ever lowered, by DetermineHourOffset; each page starts its grid at this hour and
	 * subtracts hourOffset * hourHeight from every button top.
	 */
	private int hourOffset = 8; // Start hour offset
	/**
	 * Time of the last swipe-triggered day change, used to allow at most one such change per
	 * second.
	 */
	private long lastTimeMsScrollHoriz = 0;
	/**
	 * Date, start and stop of the personal item the user tapped, set before the date-time editor
	 * opens; all three empty means the editor's result is a new item rather than an edit.
	 * onActivityResult clears them whenever it reaches its end.
	 */
	private String selectedPersonalDate = "";
	private String selectedPersonalStart = "";
	private String selectedPersonalStop = "";
	/**
	 * Built once in BeforeActivityCreated and reused by AlertAlreadyExists, which resets its
	 * title, message and button each time.
	 */
	public AlertDialog alertDialog = null;

	// Temporary array to hold query results for agenda table
	ArrayList<TableData> agendaArrayList = new ArrayList<TableData>();
	// List of datetime items combined from agenda and userprofile
	ArrayList<DateTimeItem> dateTimeList = new ArrayList<DateTimeItem>();
	/**
	 * Remote calendar manager; null until BeforeActivityCreated assigns it, yet onCreate,
	 * onResume, onClick and the popover all dereference it.
	 */
	public RemoteScheduleManager icsManager = null;

	/**
	 * Rebuilds dateTimeList from scratch, personal entries first and then booked agenda sessions,
	 * and may lower hourOffset to the earliest session on the showing day or the earliest time
	 * block. onResume and IcsManagerUpdated follow it with notifyDataSetChanged so pages are
	 * redrawn from the new list and offset.
	 */
	protected void DetermineHourOffset() {
		UserProfile userProfile = ApplicationData.GetUserProfile();
		// Both lists are cleared so repeated calls from onResume and the profile and sync
		// callbacks do not duplicate entries.
		dateTimeList.clear();
		agendaArrayList.clear();

		// Convert personal schedule data to dateTimeList
		ArrayList<TableData> userProfileItemList = new ArrayList<TableData>();
		int idx = 0;
		// The list is presized with 50 empty items for GetItemArrayFromTable to fill; only the
		// first numPersonalSched of them are read back.
		for (idx = 0; idx < 50; idx++)
			userProfileItemList.add(new UserProfileItem());

		int numPersonalSched = userProfile.GetItemArrayFromTable("pschedule",
				userProfileItemList);
		for (idx = 0; idx < numPersonalSched; idx++) {
			UserProfileItem item = (UserProfileItem) userProfileItemList
					.get(idx);

			DateTimeItem dateTime = new DateTimeItem();
			// The PSCHED: prefix on this id is what DayViewAdp.onClick tests to route a tap to the
			// date-time editor instead of a session lookup.
			String idStr = "PSCHED:";
			idStr += item.GetType();
			idStr += item.GetTid();
			idStr += item.GetIdx();
			dateTime.Init(item.GetType(), item.GetTid(), item.GetIdx(),
					item.GetVal(), idStr, "", "", "true");
			dateTimeList.add(dateTime);
		}

		ArrayList<String> sessionIdList = new ArrayList<String>();
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this,
				"agenda");

		// Convert schedule data to dateTimeList
		sessionIdList.clear();
		// Ids of sessions the user added to the schedule land in sessionIdList; numSchedule is
		// their count.
		int numSchedule = userProfile.GetFieldArrayFromType("agenda",
				"schedule", sessionIdList);

		// Generate delimited string of session ids
		String agendaIdList = "";
		// Builds a quoted, comma-separated id list, e.g. ids 12 and 15 give '12','15', and adds
		// one empty AgendaData per id for GetListFromIds to fill.
		for (int i = 0; i < numSchedule; i++) {
			if (i != 0)
				agendaIdList += ",";
			agendaIdList += "'";
			agendaIdList += sessionIdList.get(i);
			agendaIdList += "'";
			agendaArrayList.add(new AgendaData());
		}

		// Search agenda table to find session information for ids
		agendaTable.GetListFromIds(agendaIdList, agendaArrayList, false);

		// Reads back exactly as many AgendaData slots as there were ids.
		for (idx = 0; idx < numSchedule; idx++) {
			AgendaData agendaData = (AgendaData) agendaArrayList.get(idx);

			int start = agendaData.GetStartInt();
			// determine start hour for earliest session on same date as the
			// currently showing date and override hour offset
			String curDay = agendaTable.GetDayDate(curIndex);
			// Only sessions on the showing day affect the offset; a session starting at 450
			// minutes (7:30) gives 450 / 60 = 7, lowering an offset of 8 to 7.
			if (curDay.equals(agendaData.GetDate())) {
				if (hourOffset > (start / 60)) {
					hourOffset = start / 60;
					if (ApplicationData.EP_DEBUG)
						Log.i("DayScheduleActivity",
								"Changing hour offset to match earliest scheduled item: "
										+ hourOffset + " date: " + curDay);
				}
			}

			DateTimeItem dateTime = new DateTimeItem();
			dateTime.Init(agendaData.GetDate(), agendaData.GetStart(),
					agendaData.GetStop(), agendaData.GetTitle(),
					agendaData.GetId(), agendaData.GetLocation(),
					agendaData.GetCategory(), "");
			dateTimeList.add(dateTime);
		}

		// The time-block minimum is in minutes, so it is divided by 60; blocks starting at 360
		// minutes give 6, while the 1440 default for no blocks gives 24, which never lowers the
		// offset.
		int tmpHourOffset = GetStartHourFromTimeBlock() / 60;
		if (ApplicationData.EP_DEBUG)
			Log.i("DayScheduleActivity", "hourOffset:" + hourOffset);
		if (tmpHourOffset < hourOffset) {
			hourOffset = tmpHourOffset;
		}
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		alertDialog = new AlertDialog.Builder(this).create();
		icsManager = ApplicationData.GetRemoteScheduleManager(this, this, false);

		DetermineHourOffset();

		// grab these in one place
		startDate = ApplicationData.GetDefine(this, "EP_START_DATE");
		stopDate = ApplicationData.GetDefine(this, "EP_STOP_DATE");

		return true; // activity needs to be built
	}

	@Override
	// Build UI for activity after calling CreateView for each defines object
	// here
	protected boolean BuildActivityAfterViewsCreated() {
		return true; // activity needs to be built
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
		// Shows the tip stored under the mapDidYouKnow key; the index argument is not used.
		NorbeRaBaseMain2.DidYouKnow(context, "mapDidYouKnow",
				"Did you know?  Select a time-block to add sessions to your schedule.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first and icsManager is dereferenced afterwards, so it must already
		// have been assigned by BeforeActivityCreated by then.
		super.onCreate(savedInstanceState);
		icsManager.onCreate();
	}

	@Override
	public void onPause() {

		super.onPause();

		// Pairs with Register in onResume, stopping profile callbacks to this activity while it is
		// paused.
		ApplicationData.GetUserProfile().UnRegister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		ApplicationData.GetUserProfile().Register(this);
		icsManager.Run(); // pick up any changes from remote schedule
		// Recomputes the schedule list and offset before the adapter is told to redraw its pages.
		DetermineHourOffset();

		if (ApplicationData.EP_DEBUG)
			Log.i("DayScheduleActivity", "OnResume");
		GetGalleryViewAdapter().notifyDataSetChanged();
		actionBar.UpdateActionBar();

		// With the user profile feature enabled, the login screen is launched on every resume.
		boolean loginReq = ApplicationData.GetDefine(this,
				"EP_USERPROFILE_ENABLED").equals("true");
		if (loginReq)
			NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
	}

	@Override
	// Return whether derived class needs handler or not
	protected boolean HasHandler() {
		return true;
	}

	@Override
	// Set handler for defines view or return null if no view
	protected DefinesView SetHandler(DefinesView definesView) {
		// Builds the screen around the gallery view passed in: a vertical stack of header, action
		// bar, a toolbar row with back and next arrows around the date title, and the gallery,
		// with the header's popover menu overlaid in a relative layout.
		Context context = getBaseContext();
		// Must be set before any day page is built, since all grid rows and button positions scale
		// with hourHeight.
		if (NorbeRaActivity.bHighDensity)
			hourHeight = 120;

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		definesGalleryView = (DefinesGalleryView) definesView;
		definesGalleryView.SetHandler(this);

		DefinesRelativeView topRelLayout = new DefinesRelativeView(this);

		DefinesLinearView topVerLayout = new DefinesLinearView(context, false);
		topVerLayout.SetWidthWrap(false);
		topVerLayout.SetHeightWrap(true);

		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this,
				IsRoot());
		resultsHeaderView.SetText("Schedule");
		resultsHeaderView.SetButton(context, "results:add", "menuab_menu_xml",
				"R1");
		topVerLayout.AddDefinesView(resultsHeaderView, context);

		actionBar = new DefinesActionBarView(context, this);
		topVerLayout.AddDefinesView(actionBar, context);

		DefinesLinearView toolbarLayout = new DefinesLinearView(context, true);
		toolbarLayout.SetGravity(Gravity.CENTER);
		toolbarLayout.SetWidthWrap(false);
		toolbarLayout.SetBackgroundColor(0);

		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		relLayout.SetWidthWrap(false);
		relLayout.SetHeightWrap(true);
		relLayout.SetBackgroundColor(0);

		DefinesLinearView horLayoutLeft = new DefinesLinearView(context, true);
		horLayoutLeft.SetWidthWrap(false);
		horLayoutLeft.SetHeightWrap(true);
		horLayoutLeft.SetGravity(Gravity.LEFT);
		horLayoutLeft.SetBackgroundColor(0);

		// A white background switches the arrow buttons to the dark image set.
		if (ApplicationData.Get(context).EP_BACKGROUND_COLOR
				.equals("#FFFFFF"))
			leftButton = new DefinesToolbarButton(context, this, true, "back",
					"btn_leftdark", "btn_left_selected", "btn_left");
		else
			leftButton = new DefinesToolbarButton(context, this, true, "back",
					"btn_left", "btn_left_selected", "btn_left_disabled");
		horLayoutLeft.AddDefinesView(leftButton, context);

		relLayout.AddDefinesView(horLayoutLeft, context);
		relLayout.AddDefinesView(toolbarLayout, context);

		definesTitleView = new DefinesTextView(context);
		definesTitleView.SetPadding(0, 15, 0, 0);
		definesTitleView.SetBackgroundColor(0);
		// Screens 400 px wide or narrower get the smaller date title.
		if (screenWidth > 400)
			definesTitleView.SetSize(18);
		else
			definesTitleView.SetSize(14);

		toolbarLayout.AddDefinesView(definesTitleView, context);

		SetTitleText(context);

		DefinesLinearView horLayoutRight = new DefinesLinearView(context, true);
		horLayoutRight.SetWidthWrap(false);
		horLayoutRight.SetHeightWrap(true);
		horLayoutRight.SetGravity(Gravity.RIGHT);
		horLayoutRight.SetBackgroundColor(0);

		if (ApplicationData.Get(context).EP_BACKGROUND_COLOR
				.equals("#FFFFFF"))
			rightButton = new DefinesToolbarButton(context, this, true, "next",
					"btn_rightdark", "btn_right_selected", "btn_right");
		else
			rightButton = new DefinesToolbarButton(context, this, true, "next",
					"btn_right", "btn_right_selected", "btn_right_disabled");
		horLayoutRight.AddDefinesView(rightButton, context);
		relLayout.AddDefinesView(horLayoutRight, context);

		topVerLayout.AddDefinesView(relLayout, context);

		topVerLayout.AddDefinesView(definesGalleryView, context);

		topRelLayout.AddDefinesView(topVerLayout, context);

		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> iconList = new ArrayList<String>();
		ArrayList<Boolean> stateList = new ArrayList<Boolean>();
		// The sync entry appears only when ICS is not Disabled, its mode is Sync and the user
		// profile feature is off; it starts with state true.
		if (!ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals(
				"Disabled")
				&& ApplicationData.GetDefine(this, "EP_ICS_MODE").equals(
						"Sync")
				&& !ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED")
						.equals("true")) {
			nameList.add("sync");
			iconList.add("menu_sync");
			labelList.add("");
			stateList.add(true);
		}
		nameList.add("sessions");
		labelList.add("View Sessions");
		iconList.add("menu_schedule");
		stateList.add(false);

		// Add Meeting is offered only when personalized schedules are enabled.
		if (ApplicationData.Get(context).EP_ENABLE_PERSONALIZED_SCHEDULE) {
			nameList.add("pschedule");
			labelList.add("Add Meeting");
			iconList.add("menu_addpersonal");
			stateList.add(false);
		}

		nameList.add("export");
		labelList.add("Email Schedule");
		iconList.add("menu_send");
		stateList.add(false);

		// The popover is placed below the header, using the header's height as its offset.
		popover = new DefinesPopoverView(this, nameList, labelList, iconList,
				stateList, "", 0, resultsHeaderView.GetHeight(), this);
		topRelLayout.AddDefinesView(popover, context);

		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this,
				"agenda");
		// Hides the back arrow on the first conference date and the next arrow on the last, for
		// the day showing at build time; OnHandoutButtonClick repeats this after every move.
		String showingDate = agendaTable.GetDayDate(curIndex);
		if (showingDate.equals(startDate))
			leftButton.SetVisible(false);
		else
			leftButton.SetVisible(true);
		if (showingDate.equals(stopDate))
			rightButton.SetVisible(false);
		else
			rightButton.SetVisible(true);

		return topRelLayout;
	}

	/**
	 * Returns the smallest tsi, in minutes, across the elements under the time-block XML's first
	 * item, or 1440 (24 * 60) when there is no XML or no element; callers divide by 60 to get an
	 * hour.
	 */
	public int GetStartHourFromTimeBlock() {
		Context context = this.getBaseContext();

		// get starting hour from time block array
		int minTsi = 24 * 60;
		TimeBlockXml timeBlockXml = ApplicationData.GetTimeBlockXml(context);
		if (timeBlockXml != null) {
			int num = timeBlockXml.GetNumSubItems(0);
			for (int idx = 0; idx < num; idx++) {
				NorbeRaElement elem = timeBlockXml.GetElement(0, idx);
				if (elem != null) {
					String tsi = elem.GetAttribute("tsi");
					int iTsi = Integer.parseInt(tsi);
					if (iTsi < minTsi)
						minTsi = iTsi;
				}
			}
		}
		return minTsi;
	}

	public void OnFilterClick() {
		Context context = this.getBaseContext();

		// refine table selection
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this,
				"agenda");

		// date is already selected
		agendaTable.ClearSelector("date");

		String urn = ApplicationData.Get(context).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, urn, this);

		// re-peruse the updated list of sessions
		agendaTable.ClearTableData();
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by tag: results:add is the header button set in SetHandler, done
		// and cancel do nothing here, and HomeButton goes to the base class.
		if (v.getTag().equals("results:add")) {

			// refine add options
			if (!ApplicationData.GetDefine(this, "EP_ICS_ENABLED").equals(
					"Disabled")
					&& ApplicationData.GetDefine(this, "EP_ICS_MODE").equals(
							"Sync")) {
				if (icsManager.IsLoggedIn(this)) {
					popover.GetPopover().SetLabel(this, "sync", "Log out ...");
					popover.GetPopover().SetState(this, "sync", true);
				} else {
					popover.GetPopover().SetLabel(this, "sync", "Log in ...");
					popover.GetPopover().SetState(this, "sync", false);
				}
			}
			popover.GetPopover().Show();

		} else if (v.getTag().equals("results:done")
				|| v.getTag().equals("results:cancel")) {
		} else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	@Override
	public void OnItemSelected(int index) {
		// Tracks the gallery's own selection; the title is redrawn only when the index differs
		// from the day last titled.
		curIndex = index;
		if (ApplicationData.EP_DEBUG)
			Log.i("DayScheduleActivity", "OnItemSelected(" + index + ")");

		if (curIndex != lastCurIndex)
			SetTitleText(this.getBaseContext());
	}

	@Override
	// Return the base adapter for the derived DefinesGalleryViewHandler
	public BaseAdapter GetGalleryViewAdapter() {
		// Created lazily and kept, so every call returns the same adapter instance for
		// notifyDataSetChanged to reach.
		if (dayViewAdapter == null)
			dayViewAdapter = new DayViewAdp(this, this.getBaseContext());

		return dayViewAdapter;
	}

	private void SetTitleText(Context context) {
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this,
				"agenda");
		// Formats the showing day's date for the title and records curIndex as the titled day,
		// which OnItemSelected and OnHandoutButtonClick compare against.
		String d = EPUtility.GetLocalizedLongDate2(context, agendaTable
				.GetDayDate(curIndex));
		definesTitleView.SetText(d);
		lastCurIndex = curIndex;
	}

	@Override
	public int OnHandoutButtonClick(String name, int index, int itemIndex) {
		Context context = this.getBaseContext();

		int retValue = 0;
		if (name.equals("back")) {
			// Re-reads the gallery position first so the step is taken from the page actually
			// showing, not from a stale curIndex.
			curIndex = definesGalleryView.GetPos();
			if (ApplicationData.EP_DEBUG)
				Log.i("SlidesActivity", "NEXT: curIndex = " + curIndex);
			// Back does nothing on day 0; from position 2 it moves to 1.
			if ((curIndex - 1) >= 0) {
				curIndex--;
				definesGalleryView.MoveTo(curIndex);
				if (lastCurIndex != curIndex)
					SetTitleText(context);
			}
		} else if (name.equals("next")) {
			curIndex = definesGalleryView.GetPos();
			if (ApplicationData.EP_DEBUG)
				Log.i("SlidesActivity", "BACK: curIndex = " + curIndex);
			// The upper bound is the adapter's day count, so next does nothing on the last day.
			if ((curIndex + 1) < GetGalleryViewAdapter().getCount()) {
				curIndex++;
				definesGalleryView.MoveTo(curIndex);
				if (lastCurIndex != curIndex)
					SetTitleText(context);
			}
		}

		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this,
				"agenda");
		String showingDate = agendaTable.GetDayDate(curIndex);
		if (showingDate.equals(startDate))
			leftButton.SetVisible(false);
		else
			leftButton.SetVisible(true);
		if (showingDate.equals(stopDate))
			rightButton.SetVisible(false);
		else
			rightButton.SetVisible(true);

		return retValue;
	}

	/**
	 * Empty hook, called with the start time after a personal item is saved.
	 */
	protected void SetScrollToTime(String time) {
	}

	/**
	 * Reports that a personal item with the same date and times already exists; its button reopens
	 * the date-time editor prefilled with the values just entered.
	 */
	private void AlertAlreadyExists(String title, String date, String start,
			String stop) {
		// Copied to static fields because the dialog listener reads them later, when the button is
		// pressed.
		dayScheduleAlreadyExistsTitle = title;
		dayScheduleAlreadyExistsDate = date;
		dayScheduleAlreadyExistsStart = start;
		dayScheduleAlreadyExistsStop = stop;
		alertDialog.setTitle(EPLocal.GetString(168));
		alertDialog.setMessage("This scheduled item already exists");
		alertDialog.setButton(EPLocal.GetString(82),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AgendaTable agendaTable = (AgendaTable) ApplicationData
								.GetTable(DayScheduleActivity.this, "agenda");
						// The editor gets the first and last agenda days as its date range;
						// numDays - 1 is the index of the last day.
						int numDays = agendaTable.GetNumDays();

						NorbeRaLaunchFactory.LaunchDateTimeActivity(
								DayScheduleActivity.this,
								dayScheduleAlreadyExistsDate,
								agendaTable.GetDayDate(0),
								agendaTable.GetDayDate(numDays - 1),
								dayScheduleAlreadyExistsStart,
								dayScheduleAlreadyExistsStop,
								dayScheduleAlreadyExistsTitle, false);

						return;
					}
				});

		alertDialog.show();
	}

	private static String dayScheduleAlreadyExistsDate;
	private static String dayScheduleAlreadyExistsStart;
	private static String dayScheduleAlreadyExistsStop;
	private static String dayScheduleAlreadyExistsTitle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Context context = this.getBaseContext();
		// Only results with code 12 and type "datetime" are handled here; all go on to NorbeRaActivity.
		if (resultCode == EP_RESULT_NORMAL) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String type = extras.getString("type");
					if (type != null && type.equals("datetime")) {
						// The delete path removes by the returned date and times, and cancels the
						// notification keyed by the selected item's date, start and stop joined
						// together.
						boolean bDelete = extras.getBoolean("delete");
						String date = extras.getString("date");
						if (bDelete) {
							String start = extras.getString("start");
							String stop = extras.getString("stop");
							ApplicationData.GetUserProfile(context).Remove(
									"pschedule", date, start, stop);
							String idStr = selectedPersonalDate;
							idStr += selectedPersonalStart;
							idStr += selectedPersonalStop;
							ApplicationData.RemoveScheduledLocalNotification(
									this, idStr);
						} else if (date != null && !date.equals("")) { // else add (if date exists)
							String title = extras.getString("title");
							String start = extras.getString("start");
							String stop = extras.getString("stop");
							// check if item already exists, skip if true
							if (selectedPersonalDate.length() == 0
									&& selectedPersonalStart.length() == 0
									&& selectedPersonalStop.length() == 0) {
								boolean bExists = ApplicationData
										.GetUserProfile(context).ItemExists(
												"pschedule", date, start, stop);
								if (bExists) {
									AlertAlreadyExists(title, date, start, stop);
									return;
								}
							} else {
								// delete original item if date or time changed

								if (!selectedPersonalDate.equals(date)
										|| !selectedPersonalStart.equals(start)
										|| !selectedPersonalStop.equals(stop)) {
									ApplicationData
											.GetUserProfile(context)
											.Remove(
													"pschedule",
													selectedPersonalDate,
													selectedPersonalStart,
													selectedPersonalStop);
									String idStr = selectedPersonalDate;
									idStr += selectedPersonalStart;
									idStr += selectedPersonalStop;
									ApplicationData
											.RemoveScheduledLocalNotification(
													this, idStr);
								}
							}
							selectedPersonalDate = "";
							selectedPersonalStart = "";
							selectedPersonalStop = "";

							// The notification id is date, start and stop concatenated, the same
							// key used above to cancel notifications, e.g. start 09:00:00 and stop
							// 10:00:00 give the date followed by 09:00:0010:00:00.
							String idStr = date;
							idStr += start;
							idStr += stop;
							ApplicationData.GetUserProfile(context).Add(
									"pschedule", date, start, stop, "store",
									title);
							// The notification intent targets this activity.
							Intent notificationIntent = new Intent(this,
									DayScheduleActivity.class);
							ApplicationData.SetLocationNotification(this,
									notificationIntent, idStr);

							SetScrollToTime(start);
						}
						// Requests a redraw of the day pages after either a delete or a save.
						GetGalleryViewAdapter().notifyDataSetChanged();
					}
				}
			}
		}
		// Cleared whenever the method reaches this point, including for other result types, so a
		// stale selection cannot turn a later new item into an edit.
		selectedPersonalDate = "";
		selectedPersonalStart = "";
		selectedPersonalStop = "";
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gallery adapter with one page per agenda day; each page is built fresh in GetDayView, and
	 * the adapter also handles swipe touches and button taps on those pages.
	 */
	public class DayViewAdp extends BaseAdapter implements View.OnTouchListener,
			View.OnClickListener {
		private Activity activity;
		private Context context;

		int GalItemBg;
		/**
		 * Left margin reserved for hour labels, 75 on high-density screens; buttonWidth is
		 * recomputed from it and the screen width for each page.
		 */
		private int buttonXOffset = 50;
		private int buttonWidth = 260;

		public DayViewAdp(Activity hostActivity, Context c) {
			activity = hostActivity;
			context = c;
			if (NorbeRaActivity.bHighDensity)
				buttonXOffset = 75;
		}

		@Override
		public int getCount() {
			// The page count is the agenda's day count, read on every call.
			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(
					DayScheduleActivity.this, "agenda");
			return agendaTable.GetNumDays();
		}

		@Override
		public Object getItem(int position) {
			// Items and their ids are just the day index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Creates a width by numMin ARGB bitmap and draws a rounded yellow-to-white gradient into
		 * it; numMin is used directly as the pixel height.
		 */
		public Bitmap BuildButtonBitmap(Context context, int numMin, int width) {
			int height = numMin;
			Bitmap buttonBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas btnCanvas = new Canvas();
			btnCanvas.setBitmap(buttonBmp);
			Paint btnPaint = new Paint();
			btnPaint.setAntiAlias(true);
			btnPaint.setColor(Color.WHITE);
			btnPaint.setAlpha(170);
			GradientDrawable grd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.YELLOW, Color.WHITE });
			grd.setShape(GradientDrawable.RECTANGLE);
			grd.setCornerRadius(20);
			grd.draw(btnCanvas);
			return buttonBmp;
		}

		/**
		 * Returns a rounded drawable fading from color at the top to white at the bottom.
		 */
		public Drawable BuildButtonDrawable(int color) {
			int[] colors = new int[] { color, Color.WHITE };
			GradientDrawable grd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors);
			grd.setShape(GradientDrawable.RECTANGLE);
			grd.setCornerRadius(5);
			return grd;
		}

		/**
		 * True when any bucket holds exactly MAX_BUCKETS_ITEMS ids, which GetDayView takes as the
		 * cap being reached.
		 */
		public boolean ScheduleExceedsMax(ArrayList<ArrayList<String>> idListList) {
			int bucketNum = idListList.size();

			for (int bIdx = 0; bIdx < bucketNum; bIdx++) {
				ArrayList<String> curList = idListList.get(bIdx);

				if (curList.size() == MAX_BUCKETS_ITEMS)
					return true;
			}
			return false;
		}

		/**
		 * Builds one schedule button from overlapping children of a RelativeLayout with no
		 * positioning rules: a rounded rectangle, plus a shadow strip for non-gradient buttons, an
		 * arrow, an optional personal icon, the title and an optional subtitle. The rectangle
		 * carries the click listener, the id as its tag and index as its view id, which onClick
		 * reads back.
		 */
		public View CreateButton(Context context, String name, String sub_name,
				String file, String id, int index, int color, int strSize,
				int startMin, int numMin, int width, boolean gradient,
				String personalImg) {

			int personalImgOffset = 0;

			RelativeLayout absLayout = new RelativeLayout(context);
			LinearLayout linLayout = new LinearLayout(context);
			linLayout.setOrientation(LinearLayout.VERTICAL);
			int btnPadding = 0;

			LinearLayout relLayout = new LinearLayout(context);
			relLayout.setOrientation(LinearLayout.VERTICAL);
			relLayout.setGravity(Gravity.TOP | Gravity.LEFT);
			relLayout.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
			// The rectangle is two pixels shorter than numMin and exactly width wide.
			relLayout.setLayoutParams(new ViewGroup.LayoutParams(width,
					numMin - 2));
			relLayout.setOnClickListener(this);
			relLayout.setTag(id);
			relLayout.setId(index);
			int borderResource = ApplicationData.GetResourceByName(
					"view_border", "layout", context);
			relLayout.setBackgroundResource(borderResource);

			View view = null;
			int[] shadowColors = new int[] { color, color };

			// shadow strip below non-gradient buttons
			if (!gradient) {
				shadowColors = new int[] { 0x30333333, 0x00000000 };
				GradientDrawable grd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
				grd.setAlpha(204);
				grd.setShape(GradientDrawable.RECTANGLE);

				view = new View(context);
				view.setMinimumHeight(10);
				view.setBackgroundDrawable(grd);
			}

			int[] colors = new int[] { color, color };

			if (gradient) {
				// Masking with 0xB0FFFFFF and 0x60FFFFFF caps the alpha while keeping RGB, e.g.
				// 0xFF3366CC becomes 0xB03366CC and 0x603366CC, a translucent diagonal fade.
				colors = new int[] { 0xB0FFFFFF & color, 0x60FFFFFF & color };
			}
			GradientDrawable grd = new GradientDrawable(
					GradientDrawable.Orientation.BR_TL, colors);
			grd.setShape(GradientDrawable.RECTANGLE);
			grd.setCornerRadius(10);
			relLayout.setBackgroundDrawable(grd);

			ImageView personalImageView = null;
			// Entries passed with personalImg as the string true get a 30 px icon (45 on high
			// density), and the title is padded on the left by the same amount so it clears the
			// icon.
			if (personalImg.equals("true")) {

				if (NorbeRaActivity.bHighDensity)
					personalImgOffset = 45;
				else
					personalImgOffset = 30;

				personalImageView = new ImageView(context);
				personalImageView.setPadding(5, 5, 5, 5);
				if (NorbeRaActivity.bHighDensity)
					personalImageView.setLayoutParams(new ViewGroup.LayoutParams(45, 45));
				else
					personalImageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
				personalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				personalImageView.setImageBitmap(ApplicationData.GetBitmap(
						"mini_personal", context));

			}

			TextView tv = new TextView(context);

			tv.setGravity(Gravity.TOP | Gravity.LEFT);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setLines(1);
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
			tv.setGravity(Gravity.TOP | Gravity.LEFT);
			// Dark text on the pale gradient buttons, white text on the solid ones.
			if (gradient)
				tv.setTextColor(Color.DKGRAY);
			else
				tv.setTextColor(Color.WHITE);
			// The 20 px held back from the width leaves room for the arrow placed at the right
			// edge below.
			tv.setMaxWidth(width - 20);
			tv.setPadding(personalImgOffset + 5, btnPadding, 5, 5);
			tv.setText(name);

			TextView tv2 = null;
			// A subtitle is added only if it is non-empty and the button is at least half an hour
			// tall (40 px at 80 px per hour); at exactly half an hour its text is 5 units smaller.
			if (!sub_name.equals("") && numMin >= hourHeight / 2) {
				tv2 = new TextView(context);
				tv2.setTextColor(Color.LTGRAY);
				if (numMin == hourHeight / 2)
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize - 5);
				else
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, strSize);
				// The top padding pushes the subtitle below the title line.
				int offset = 20;
				if (NorbeRaActivity.bHighDensity)
					offset = 30;
				tv2.setPadding(5, offset, 5, 5);
				tv2.setEllipsize(TextUtils.TruncateAt.END);
				tv2.setLines(1);
				tv2.setSingleLine();
				tv2.setText(sub_name);
				tv2.setMaxWidth(width - 20);

			}

			linLayout.addView(relLayout); // add rounded rect containing button
			if (view != null)
				linLayout.addView(view); // add gradient below rounded rect

			ImageView iv_access = new ImageView(context);
			iv_access.setMaxWidth(15);
			iv_access.setMaxHeight(15);
			iv_access.setBackgroundColor(Color.TRANSPARENT);
			// The padding places the arrow 20 px from the right edge and roughly centred
			// vertically, e.g. a 60 px button gives a top padding of 19.
			iv_access.setPadding(width - 20, (numMin - 22) / 2, 0, 0);
			if (gradient) {
				iv_access.setImageBitmap(ApplicationData.GetBitmap("arrow_w",
						context));
			} else {
				iv_access
						.setImageBitmap(ApplicationData.GetBitmap("arrow_w",
								context));
			}

			// Children are added back to front: background, arrow, icon, then the text on top.
			absLayout.addView(linLayout); // add buttons
			absLayout.addView(iv_access); // add accessories

			if (personalImageView != null)
				absLayout.addView(personalImageView);

			absLayout.addView(tv); // add name text
			if (tv2 != null)
				absLayout.addView(tv2); // add sub_name text

			return absLayout;
		}

		/**
		 * Builds a new ScrollView for a day on every call, leaving oldView unused: an hour grid
		 * from hourOffset to 23, then time-block buttons, then bucketed schedule buttons placed
		 * over it.
		 */
		public View GetDayView(Context context, View oldView, int position) {
			int dayIndex = position;

			int minHourTime = hourOffset;
			int maxHourTime = 24;

			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(
					DayScheduleActivity.this, "agenda");
			TimeBlockXml timeBlockXml = ApplicationData.GetTimeBlockXml(context);
			CategoriesXml categoriesXml = ApplicationData
					.GetCategoriesXml(context);

			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			sv = new ScrollView(context);
			sv.setOnTouchListener(this);
			RelativeLayout relLayout = new RelativeLayout(context);
			relLayout.setLayoutParams(new ViewGroup.LayoutParams(
					screenWidth, ViewGroup.LayoutParams.FILL_PARENT));
			LinearLayout verLayout = new LinearLayout(context);
			verLayout.setOrientation(LinearLayout.VERTICAL);
			verLayout.setLayoutParams(new ViewGroup.LayoutParams(
					screenWidth, ViewGroup.LayoutParams.FILL_PARENT));
			// A single grey 1 px line bitmap, screenWidth - 50 wide, is shared by every hour row.
			Bitmap lineBmp = Bitmap.createBitmap(screenWidth - 50, 1,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(lineBmp);
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			canvas.drawLine(0, 0, screenWidth, 1, paint);

			// One row per hour from hourOffset through 23, each hourHeight tall with its label and
			// line centred vertically, so an hour's line sits half a row below the row's top;
			// offset 8 at 80 px gives 16 rows, 1280 px.
			for (int idx = minHourTime; idx < maxHourTime; idx++) {
				LinearLayout linLayout = new LinearLayout(context);
				linLayout.setOrientation(LinearLayout.HORIZONTAL);
				linLayout.setGravity(Gravity.CENTER_VERTICAL);
				linLayout
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								hourHeight));

				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tv.setPadding(5, 0, 5, 0);
				tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
				tv.setBackgroundColor(Color.TRANSPARENT);
				String time;
				// 12-hour labels: 0 becomes 0 am, 12 becomes 12 pm, 13 becomes 1 pm.
				if (idx < 12)
					time = idx + " am";
				else if (idx == 12)
					time = idx + " pm";
				else
					time = (idx - 12) + " pm";
				tv.setText(time);

				ImageView iv = new ImageView(context);
				iv.setPadding(3, 0, 0, 0);
				iv.setBackgroundColor(Color.GRAY);
				iv.setImageBitmap(lineBmp);

				linLayout.addView(tv);
				linLayout.addView(iv);
				verLayout.addView(linLayout);
			}

			relLayout.addView(verLayout);

			// The button area is the screen minus the label margin and 10 px, e.g. 480 - (50 + 10)
			// = 420.
			buttonWidth = screenWidth - (buttonXOffset + 10);
			// add default buttons from time blocks
			DrawButtonsFromTimeBlocks(context, timeBlockXml, dayIndex,
					"button_alt", relLayout);

			// BucketAlgorithm fills idListList with buckets of ids for the page's date, at most
			// MAX_BUCKETS_ITEMS per bucket, and DrawButtonsFromIdList places each bucket's items
			// side by side.
			BucketAlgorithm bucketAlg = new BucketAlgorithm();
			BucketSchedule bucketSchedule = new BucketSchedule(dateTimeList,
					categoriesXml);
			ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
			bucketAlg.Run(bucketSchedule, agendaTable.GetDayDate(dayIndex),
					idListList, MAX_BUCKETS_ITEMS);
			DrawButtonsFromIdList(context, idListList, bucketSchedule,
					agendaTable.GetDayDate(dayIndex), "button", relLayout);

			// The toast appears each time a page with a full bucket is built, which can repeat
			// whenever the page is rebuilt.
			if (ScheduleExceedsMax(idListList))
				Toast.makeText(
						DayScheduleActivity.this,
						"Too many concurrent scheduled sessions, some items may not show ...",
						Toast.LENGTH_LONG).show();

			sv.addView(relLayout);
			// The page's view id is its day position.
			sv.setId(position);
			return sv;

		} // GetDayView

		/**
		 * Draws the configured time blocks whose day matches the page's date as gradient buttons
		 * with empty subtitles, coloured by category and placed in the block's own column.
		 */
		public void DrawButtonsFromTimeBlocks(Context context,
				TimeBlockXml timeBlockXml, int day, String buttonName,
				RelativeLayout relLayout) {

			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(
					DayScheduleActivity.this, "agenda");
			CategoriesXml categoriesXml = ApplicationData
					.GetCategoriesXml(context);

			int num = timeBlockXml.GetNumTimeBlocks();
			for (int idx = 0; idx < num; idx++) {

				String d = EPUtility
						.GetDateFromDate2(agendaTable.GetDayDate(day));

				// The page date goes through GetDateFromDate2 so it can be compared with the
				// block's day string.
				if (timeBlockXml.GetDay(idx).equals(d)) {

					int tsi = timeBlockXml.GetStart(idx);
					// tsi and tei are minutes from midnight scaled to pixels, e.g. 540 minutes at
					// 80 px per hour is 720 px.
					int startPos = hourHeight * tsi / minPerHour;
					int tei = timeBlockXml.GetEnd(idx);
					int endPos = hourHeight * tei / minPerHour;

					int color = Color.GRAY;
					String id = timeBlockXml.GetId(idx);
					String text = "";
					String colorStr = categoriesXml.GetCategoryColor(timeBlockXml.GetType(idx));
					// An unparsable category colour is logged and the block stays grey.
					try {
						color = Color.parseColor(colorStr);
					} catch (Exception ex) {
						Log.e("BucketSchedule", "Unable to parse color: " + colorStr);
					}

					String name = timeBlockXml.GetName(idx);

					int colpos = timeBlockXml.GetColPos(idx);
					int numcol = timeBlockXml.GetNumCol(idx);
					if (numcol == 0)
						continue; // avoid divide by zero

					int height = endPos - startPos;
					// Blocks share buttonWidth by column, e.g. 420 px with numcol 2 and colpos 1
					// gives width 210 and a left margin of 50 + 210 = 260, with 2 px trimmed from
					// the button.
					int width = buttonWidth / numcol;

					// The top subtracts the hours hidden above the grid and adds half an hour to
					// meet the centred hour lines: 720 - 8 * 80 + 40 = 120 px for a block at 9:00.
					int start = startPos - hourOffset * hourHeight + hourHeight * 30
							/ minPerHour;

					// Create button
					View v = CreateButton(DayScheduleActivity.this, name, text,
							buttonName, id, idx, color, 15, start, height,
							width - 2, true, "");

					// Add button to schedule view
					FrameLayout container = new FrameLayout(context);
					// Time blocks are positioned with RelativeLayout margins, whereas
					// DrawButtonsFromIdList uses container padding.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width - 2, height);
					params.leftMargin = buttonXOffset + width * colpos;
					params.topMargin = start;
					container.addView(v);
					relLayout.addView(container, params);

				}
			}
		}

		/**
		 * Draws each bucket's items side by side across buttonWidth; ids the BucketObject cannot
		 * resolve are logged and skipped.
		 */
		public void DrawButtonsFromIdList(Context context,
				ArrayList<ArrayList<String>> idListList, BucketObject obj,
				String date, String buttonName, RelativeLayout relLayout) {

			int bucketNum = idListList.size();
			for (int bIdx = 0; bIdx < bucketNum; bIdx++) {
				ArrayList<String> curList = idListList.get(bIdx);
				int numId = curList.size();

				for (int idx = 0; idx < numId; idx++) {

					int eventIdx = obj.GetIndex(curList.get(idx));
					if (eventIdx != -1) {
						// SetIndex is called with the page date before the item's start and end
						// are read.
						obj.SetIndex(eventIdx, date);

						int tsi = obj.GetStart(eventIdx);
						int startPos = hourHeight * tsi / minPerHour;
						int tei = obj.GetEnd(eventIdx);
						int endPos = hourHeight * tei / minPerHour;
						String id = obj.GetId(eventIdx);
						int color = obj.GetColor(eventIdx);
						String name = obj.GetName(eventIdx);
						String sub_name = obj.GetSubName(eventIdx);

						int height = endPos - startPos;
						// Heights below 30 px are raised to 30, e.g. a 15-minute item at 80 px per
						// hour, which would be 20 px.
						if (height < 30)
							height = 30;

						// Gradient buttons split buttonWidth evenly from a 5 px inset; others lose
						// 20 px and start 15 px in, e.g. 420 px and three items give 140 px at 5,
						// 145 and 285, or 133 px at 15, 148 and 281.
						int width = buttonWidth / numId;
						int offset = idx * width + 5;
						if (!obj.Gradient()) {
							width = (buttonWidth - 20) / numId;
							offset = idx * width + 15;
						}

						// Uses the same top formula as the time blocks, so sessions and blocks
						// starting at the same minute line up.
						int start = startPos - hourOffset * hourHeight + hourHeight * 30
								/ minPerHour;

						// Create button
						View v = CreateButton(DayScheduleActivity.this, name,
								sub_name, buttonName, id, eventIdx, color, 15,
								start, height, width - 2, obj.Gradient(),
								obj.GetPersonal(eventIdx));

						FrameLayout container = new FrameLayout(context);
						// Padding rather than layout params positions the button inside a
						// full-size container.
						container.setPadding(buttonXOffset + offset, start, 0,
								0);
						container.addView(v);
						relLayout.addView(container);
					} else
						Log.e("DayScheduleActivity",
								"Unable to get EventIndex for item " + idx
										+ " from UserProfile(schedule): "
										+ curList.get(idx));
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is passed along, but GetDayView builds a new page anyway.
			return GetDayView(parent.getContext(), (ScrollView) convertView,
					position);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			Context context = DayScheduleActivity.this.getBaseContext();

			if (vt == null)
				vt = VelocityTracker.obtain();
			vt.addMovement(event);
			// A unit of 1000 gives velocities in pixels per second.
			vt.computeCurrentVelocity(1000);

			float xVelocity = vt.getXVelocity();
			if (xVelocity < 0)
				xVelocity = -xVelocity;
			float yVelocity = vt.getYVelocity();
			if (yVelocity < 0)
				yVelocity = -yVelocity;

			// if scroll is horizontal
			if (xVelocity > yVelocity) {
				// if enough time from last scroll
				long timeMs = EPUtility.GetTimeMs(context);
				// Debounce: a swipe at 5000 ms blocks further day changes until after 6000 ms.
				if (timeMs > (lastTimeMsScrollHoriz + 1000)) {
					// if fast enough scroll
					if (xVelocity > 1500) {
						if (ApplicationData.EP_DEBUG)
							Log.i("DayScheduleActivity",
									"Gallery move in x = "
											+ vt.getXVelocity());

						// left (back)
						if (vt.getXVelocity() > 0)
							OnHandoutButtonClick("back", 0, 0);
						else
							// right (next)
							OnHandoutButtonClick("next", 0, 0);

						lastTimeMsScrollHoriz = timeMs;
					}
				}

				result = true; // don't process as a vertical scroll
			}

			return result;
		} // onTouch

		/**
		 * Shows a non-cancelable Not Found dialog whose single button only dismisses it.
		 */
		public void AlertUnableToFind(Activity activity) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(EPLocal.GetString(127))
					.setCancelable(false)
					.setTitle("Not Found")
					.setPositiveButton(EPLocal.GetString(82), null);

			AlertDialog alert = builder.create();

			alert.show();
		}

		@Override
		public void onClick(View v) {
			// The tag set in CreateButton is the item id; views without a tag are ignored.
			String id = (String) v.getTag();
			if (id == null)
				return;

			if (id.startsWith("PSCHED:")) { // personal schedule item
				// The view id is the event index set in DrawButtonsFromIdList, used as a position
				// in dateTimeList; the item's date and times become the selection, so
				// onActivityResult treats the editor result as an edit.
				int dateTimeIndex = v.getId();
				DateTimeItem item = dateTimeList.get(dateTimeIndex);
				selectedPersonalDate = item.GetDate();
				selectedPersonalStart = item.GetStart();
				selectedPersonalStop = item.GetStop();

				AgendaTable agendaTable = (AgendaTable) ApplicationData
						.GetTable(DayScheduleActivity.this, "agenda");
				int numDays = agendaTable.GetNumDays();

				NorbeRaLaunchFactory.LaunchDateTimeActivity(
						DayScheduleActivity.this, item.GetDate(),
						agendaTable.GetDayDate(0),
						agendaTable.GetDayDate(numDays - 1), item.GetStart(),
						item.GetStop(), item.GetTitle(), true);
			} else {
				// Otherwise the id is first looked up as a time-block element id; if none matches,
				// a non-empty id is opened as a session id and an empty one shows the Not Found
				// alert. Nothing happens when there is no time-block XML.
				TimeBlockXml timeBlockXml = ApplicationData
						.GetTimeBlockXml(context);
				if (timeBlockXml != null) {
					int num = timeBlockXml.GetNumSubItems(0);
					for (int idx = 0; idx < num; idx++) {
						NorbeRaElement elem = timeBlockXml.GetElement(0, idx);
						if (elem == null)
							continue;
						if (!id.equals(elem.GetAttribute("id")))
							continue;

						String day = elem.GetAttribute("day");
						String tsi = EPUtility.TsiTo24HourTime(elem
								.GetAttribute("tsi"));
						String tei = EPUtility.TsiTo24HourTime(elem
								.GetAttribute("tei"));
						String blockType = elem.GetAttribute("type");
						if (blockType == null)
							blockType = "";

						AgendaTable agendaTable = (AgendaTable) ApplicationData
								.GetTable(DayScheduleActivity.this, "agenda");
						// The block's type narrows the session search to that category and is
						// cleared right after, so the selector does not carry into later agenda
						// queries.
						if (blockType.length() > 0)
							agendaTable.AddSelector("categoryid", blockType);
						else
							agendaTable.ClearSelector("categoryid");

						ArrayList<TableData> agendaDataList = new ArrayList<TableData>();
						for (int idx2 = 0; idx2 < 2; idx2++)
							agendaDataList.add(new AgendaData());

						ArrayList<String> agendaIdList = new ArrayList<String>();
						// Sessions are ordered by start, then by session number and title, or by
						// title before number when EP_SUBSESSION_ORDERING is Title.
						String second = "sessnum";
						String third = "title";
						String subSessionOrdering = ApplicationData.GetDefine(
								context, "EP_SUBSESSION_ORDERING");
						if (subSessionOrdering.equals("Title")) {
							second = "title";
							third = "sessnum";
						}
						// need list of session ids
						agendaTable.SearchTimeIds(
								EPUtility.GetDate2FromDate(day), tsi, tei,
								"start", second, third, agendaIdList, true);
						agendaTable.ClearSelector("categoryid");

						// A block holding exactly one session opens it directly; zero or several
						// sessions open the block's session list.
						if (agendaIdList.size() == 1) {
							NorbeRaLaunchFactory.LaunchSessionViewActivity(
									activity, context, agendaIdList.get(0),
									(NorbeRaLaunchFactoryHandler) activity);
							return;
						}

						NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(
								activity, context, day, blockType, tsi, tei);

						return;
					}
					if (!id.equals("")) {
						// looking for agenda selected item
						if (ApplicationData.EP_DEBUG)
							Log.i("DayScheduleActivity",
									"looking up id as session item:" + id);
						AgendaTable agendaTable = (AgendaTable) ApplicationData
								.GetTable(DayScheduleActivity.this, "agenda");
						AgendaData agendaData = new AgendaData();
						agendaTable.GetTableData(id, agendaData);

						NorbeRaLaunchFactory.LaunchSessionViewActivity(
								activity, context, id,
								(NorbeRaLaunchFactoryHandler) activity);

						if (ApplicationData.EP_DEBUG)
							Log.i("DayScheduleActivity",
									"Launching SessionView for id: " + id);
						return;
					}
					AlertUnableToFind(DayScheduleActivity.this);
				}
			}

		}

	}

	public String UserProfileType() {
		return "schedule";
	}

	@Override
	public void UserProfileUpdate(UserProfileItem item) {
		if (ApplicationData.EP_DEBUG)
			Log.i("DayScheduleActivity", "UserProfileUpdate");
		DetermineHourOffset();

		super.UserProfileUpdate(item);
	}

	@Override
	public void IcsManagerUpdated (boolean val)
	{
		if (val)
		{
			DetermineHourOffset();
			GetGalleryViewAdapter().notifyDataSetChanged();
		}
	}

	public String UserProfileTid() {
		return "";
	}

	/**
	 * Shown by the export entry when no calendar text was produced.
	 */
	public void AlertNoScheduleToExport(Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(EPLocal.GetString(99)).setCancelable(false)
				.setPositiveButton(EPLocal.GetString(82), null);

		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	public boolean PopoverButtonPress (String name, boolean state)
	{
		if (name.equals("pschedule")) {
			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(
					this, "agenda");
			int numDays = agendaTable.GetNumDays();

			// A new meeting opens on the showing day with 08:00:00 to 09:00:00 and no title; the
			// selection fields stay empty, so the result is stored as a new item.
			NorbeRaLaunchFactory.LaunchDateTimeActivity(this,
					agendaTable.GetDayDate(curIndex),
					agendaTable.GetDayDate(0),
					agendaTable.GetDayDate(numDays - 1), "08:00:00", "09:00:00", "", false);
		} else if (name.equals("sessions")) {
			NorbeRaLaunchFactory.LaunchAgendaDayActivity(this, this, "");
		} else if (name.equals("sync")) {
			if (icsManager.IsLoggedIn (this))
				icsManager.ConfirmLogout();
			else
			{
				// When logged out, the stored ICS username and password are blanked before Run, so
				// the manager starts from empty credentials.
				ApplicationData.SetUsername(this, "urn:norbera:udent:ics", "");
				ApplicationData.SetPassword(this, "urn:norbera:udent:ics", "");
				icsManager.Run(); // picks up any changes
			}
		} else if (name.equals("export")) {
			// getting name and conf to insert into invite
			String org = ApplicationData.GetDefine(this, "EP_ORG_NAME");
			String conf = ApplicationData.GetDefine(this, "EP_PROJECT_NAME");

			// An empty or not set username is replaced by nousername before the calendar text is
			// built.
			String username = ApplicationData.GetUsername(this, "urn:norbera:udent:ics");
			if (username.equals("") || username.equals("not set"))
				username = "nousername";

			AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
			// getting data for ics item
			String data = ApplicationData.Get(this).CreateICS_FromSchedule(this,
					ApplicationData.GetUserProfile(), agendaTable, username, org, conf, true, true);
			if (data == null || data.equals(""))
			{
				AlertNoScheduleToExport(this);
				actionBar.UpdateActionBar();
				return true; // nothing to export
			}

			// Each export overwrites schedule.ics under the project's external path. An
			// IOException is logged and the file is removed so nothing is mailed.
			String path = DownloadLibrary
					.GetExternalPath(conf)
					+ "/schedule.ics";
			File f = new File(path);

			// osw stays null if the file cannot be opened, so the finally block closes only a
			// writer that was created.
			OutputStreamWriter osw = null;
			try {
				FileOutputStream fileOut = new FileOutputStream(f);
				osw = new OutputStreamWriter(fileOut);
				osw.write(data);
				osw.flush();
				osw.close();
			} catch (IOException e) {
				Log.e("DayScheduleActivity",
						"IOException: " + e.getLocalizedMessage());
				f.delete();
			} finally {
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						Log.e("DayScheduleActivity",
								"IOException: " + e.getLocalizedMessage());
					}
				}
			}

			// The existence check gates the share intent, so a failed write sends nothing.
			if (f.exists()) {
				String app_name = ApplicationData.GetDefine(this, "EP_APP_NAME");
				String subject = app_name;
				subject += " Event Schedule";
				String msg = "My entire schedule for " + app_name + " is "
						+ "attached. To add all sessions to the calendar, follow the steps below:\n"
						+ "\niOS devices:\nOpen the email in your Mail app, select the attached .ics file"
						+ " and press the Add All button.\n"
						+ "\nAndroid Devices:\n"
						+ "To support calendar files, please first "
						+ "install the free app 'ICS Importer' you Android app store. "
						+ "Once installed, follow these steps: \n"
						+ "1. Press the View button for the attachment in this email\n"
						+ "2. Select ICS Importer when prompted\n"
						+ "3. Choose the calendar into which you would "
						+ "like to import the events\n"
						+ "4. Press the Add to Calendar button\n"
						+ "\nGoogle Calendar:\n"
						+ "1. Save the attached .ics file on your computer.\n"
						+ "2. Click the down-arrow next to Other calendars and select Import calendar.\n"
						+ "3. Click Choose file and find the file that contains your events, "
						+ "then click Open.\n"
						+ "4. Select the Google Calendar where you'd like to import events, "
						+ "then click Import.\n"
						+ "\nOutlook Calendar:\n"
						+ "1. Save the attached .ics file on your computer.\n"
						+ "2. Open the Calendar view in Outlook.\n"
						+ "3. Drag and drop the .ics file onto one of your calendar categories.\n"
						+ "\nSent via the " + app_name
						+ " NorbeRa conference app.\n";

				// Shares through a chooser as text/calendar, with the subject, the instruction
				// text as body and the file attached as a stream.
				Uri U = Uri.fromFile(f);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT, msg);
				i.setType("text/calendar");
				i.putExtra(Intent.EXTRA_STREAM, U);
				startActivity(Intent.createChooser(i, "Email:"));

			}

		}
		actionBar.UpdateActionBar();
		return true;
	}

	@Override
	public void UserProfileSyncSuccess() {
	}

	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
	}

	@Override
	public void ActionBarButtonPressed() {
		UserProfile up = ApplicationData.GetUserProfile ();
		// The action bar button opens the login web page only while the profile is logged out.
		if (!up.IsLoggedIn()) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
		}
	}

	/**
	 * Fixed action bar settings: a height of 45, a login prompt text and icon, and hidden.
	 */
	@Override
	public int ActionBarHeight() {
		return 45;
	}

	@Override
	public String ActionBarText() {
		return "Login to access all features";
	}

	@Override
	public String ActionBarIcon() {
		return "button_login_xml";
	}

	@Override
	public boolean ActionBarHidden() {
		return true;
	}

}
