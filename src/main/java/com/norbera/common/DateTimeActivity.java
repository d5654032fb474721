/*
 * Builds the meeting editor as code-made views inside a ScrollView: a title field, a spinner of
 * the allowed days, and 24-hour start and stop pickers. BeforeActivityCreated reads the extras and
 * fills dayList from the agenda before BuildView uses them. dayList and the spinner share
 * positions, so the chosen position maps back to a date string. onClick tells the buttons apart by
 * their view tags and answers through Answer, which sets the result and finishes the activity.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Edits a personal meeting: its title, its day (one of the agenda's days from the extra
 * "startDate" to "stopDate") and its start and stop times. The extras "date", "start", "stop"
 * ("HH:MM:SS") and "title" give the values to start from; "delete" offers a Delete button. Save
 * and Delete answer result 12 with the extras type "datetime", delete, date, start, stop and title
 * (Delete with the values it was given).
 */
public class DateTimeActivity extends NorbeRaActivity
{
	String date = "";
	String startDate = "";
	String stopDate = "";
	String start = "";
	String stop = "";
	String title = "";
	boolean bDelete = false;

	/**
	 * The agenda dates offered in the spinner, in agenda order. Spinner position i shows
	 * dayList.get(i).
	 */
	ArrayList<String> dayList = new ArrayList<String>();
	private EditText titleEdit = null;
	private Spinner daySpinner = null;
	private TimePicker startPicker = null;
	private TimePicker stopPicker = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			date = Extra(extras, "date");
			startDate = Extra(extras, "startDate");
			stopDate = Extra(extras, "stopDate");
			start = Extra(extras, "start");
			stop = Extra(extras, "stop");
			title = Extra(extras, "title");
			bDelete = extras.getBoolean("delete");
		}

		// The agenda's days within startDate..stopDate (dates compare as "yyyy-MM-dd" strings)
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");
		int numDays = agendaTable.GetNumDays();
		for (int idx = 0; idx < numDays; idx++) {
			String day = agendaTable.GetDayDate(idx);
			// An empty bound means no limit on that side, and both ends are inclusive. With no
			// startDate and no stopDate, every agenda day is listed.
			if ((startDate.equals("") || day.compareTo(startDate) >= 0) && (stopDate.equals("") || day.compareTo(stopDate) <= 0))
				dayList.add(day);
		}
		return true;
	}

	private static String Extra(Bundle extras, String key)
	{
		// A missing extra becomes "", so later equals and compareTo calls never see null.
		String val = extras.getString(key);
		return (val == null ? "" : val);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		return definesView;
	}

	private TimePicker CreateTimePicker(Context context, String time)
	{
		TimePicker picker = new TimePicker(context);
		picker.setIs24HourView(true);
		// The time becomes minutes since midnight and is split back into hours and minutes.
		// "14:45:00" gives 885, so hour 14 and minute 45. An empty time starts the picker at 8:00.
		int minutes = BucketSchedule.Minutes(time.equals("") ? "08:00:00" : time);
		picker.setCurrentHour(minutes / 60);
		picker.setCurrentMinute(minutes % 60);
		return picker;
	}

	private static View Label(Context context, String text)
	{
		DefinesTextView label = new DefinesTextView(context);
		label.SetText(text);
		label.SetBold(true);
		label.SetPadding(0, 10, 0, 0);
		return label.BuildView(context);
	}

	@Override
	protected View BuildView()
	{
		Context context = this;
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setPadding(10, 10, 10, 10);

		verLayout.addView(Label(context, EPLocal.GetString(140)));
		titleEdit = new EditText(context);
		titleEdit.setSingleLine();
		titleEdit.setText(title);
		verLayout.addView(titleEdit);

		ArrayList<String> dayNames = new ArrayList<String>();
		for (String day : dayList)
			dayNames.add(EPUtility.GetLocalizedLongDate2(context, day));
		daySpinner = new Spinner(context);
		daySpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dayNames));
		// When date is not one of the listed days, the spinner keeps its first entry.
		if (dayList.indexOf(date) >= 0)
			daySpinner.setSelection(dayList.indexOf(date));
		verLayout.addView(daySpinner);

		verLayout.addView(Label(context, "Start"));
		startPicker = CreateTimePicker(context, start);
		verLayout.addView(startPicker);
		verLayout.addView(Label(context, "End"));
		stopPicker = CreateTimePicker(context, stop);
		verLayout.addView(stopPicker);

		LinearLayout buttonLayout = new LinearLayout(context);
		// The button tags are the strings onClick compares. A Delete button is added only when the
		// caller asked for it.
		buttonLayout.addView(new DefinesButtonView(context, EPLocal.GetString(13), "datetime:cancel", this).BuildView(context));
		if (bDelete)
			buttonLayout.addView(new DefinesButtonView(context, EPLocal.GetString(160).trim(), "datetime:delete", this).BuildView(context));
		buttonLayout.addView(new DefinesButtonView(context, EPLocal.GetString(82), "datetime:ok", this).BuildView(context));
		verLayout.addView(buttonLayout);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(verLayout);
		return scrollView;
	}

	private void Answer(boolean delete, String date, String start, String stop, String title)
	{
		Intent data = new Intent();
		data.putExtra("type", "datetime");
		data.putExtra("delete", delete);
		data.putExtra("date", date);
		data.putExtra("start", start);
		data.putExtra("stop", stop);
		data.putExtra("title", title);
		setResult(EP_RESULT_NORMAL, data);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if ("datetime:ok".equals(v.getTag())) {
			// Zero-padded fixed-width times sort as strings in time order. "09:05:00" is before
			// "10:00:00" because '0' < '1'.
			String newStart = String.format("%02d:%02d:00", startPicker.getCurrentHour(), startPicker.getCurrentMinute());
			String newStop = String.format("%02d:%02d:00", stopPicker.getCurrentHour(), stopPicker.getCurrentMinute());
			// With no agenda day in range there is no date to answer with, so the screen stays
			// open.
			if (dayList.size() == 0) {
				Toast.makeText(this, EPLocal.GetString(127), Toast.LENGTH_SHORT).show();
				return;
			}
			// An equal start and stop is rejected too. 09:00 to 09:00 fails because compareTo
			// returns 0.
			if (newStop.compareTo(newStart) <= 0) {
				Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
				return;
			}
			Answer(false, dayList.get(daySpinner.getSelectedItemPosition()), newStart, newStop, titleEdit.getText().toString());
		}
		else if ("datetime:delete".equals(v.getTag())) {
			// Delete sends back the values the screen was opened with, not the edited ones, so the
			// caller can find the meeting to remove.
			Answer(true, date, start, stop, title);
		}
		else if ("datetime:cancel".equals(v.getTag())) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else {
			super.onClick(v);
		}
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
