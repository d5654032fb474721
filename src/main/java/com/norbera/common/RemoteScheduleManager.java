package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the user's scheduled sessions in step with a remote calendar (ICS) kept on the event
 * server at define EP_ICS_URL, under the credentials "urn:norbera:udent:ics". Active only when
 * EP_ICS_ENABLED is not "Disabled" and EP_ICS_MODE is "Sync". Each run reads the remote calendar,
 * applies the sessions added or removed there since the last run, and stores the local schedule
 * back. A stored username "not set" means the user declined to log in, "" that a log-in is wanted.
 */
public class RemoteScheduleManager implements View.OnClickListener
{
	static final String IDENTIFIER = "urn:norbera:udent:ics";
	static final String SYNCED_SETTING = "urn:norbera:all:ics:synced";

	private Activity activity;
	private IcsManagerHandler handler;
	private AlertDialog alertDialog = null;
	private EditText userEdit = null;
	private EditText passEdit = null;

	/**
	 * bSessionView tells the session screen (true) from the schedule screen (false); both sync the
	 * same way.
	 */
	public RemoteScheduleManager(Activity activity, IcsManagerHandler handler, boolean bSessionView)
	{
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Nothing to prepare: every Run reads the credentials and the remote calendar afresh.
	 */
	public void onCreate()
	{
	}

	boolean Enabled()
	{
		return !ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled")
				&& ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Sync");
	}

	public boolean IsLoggedIn(Activity activity)
	{
		String user = ApplicationData.GetUsername(activity, IDENTIFIER);
		return user.length() > 0 && !user.equals("not set");
	}

	public void Run()
	{
		if (!Enabled())
			return;
		if (IsLoggedIn(activity))
			new SyncTask().execute();
		else if (ApplicationData.GetUsername(activity, IDENTIFIER).equals(""))
			ShowLogin();
	}

	void ShowLogin()
	{
		userEdit = new EditText(activity);
		passEdit = new EditText(activity);
		View view = NorbeRaViewFactory.CreateUsernameDialogView(activity, this, "ep_addtoschedule",
				ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_MSG"), ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_SUBTITLE"),
				"", null, userEdit, passEdit);
		alertDialog = new AlertDialog.Builder(activity).setView(view).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	public void onClick(View v)
	{
		if ("user:ok".equals(v.getTag())) {
			alertDialog.dismiss();
			ApplicationData.SetUsername(activity, IDENTIFIER, userEdit.getText().toString());
			ApplicationData.SetPassword(activity, IDENTIFIER, passEdit.getText().toString());
			ApplicationData.SetSettingString(SYNCED_SETTING, "", activity);
			Run();
		}
		else if ("user:cancel".equals(v.getTag())) {
			alertDialog.dismiss();
			ApplicationData.SetUsername(activity, IDENTIFIER, "not set");
		}
	}

	public void ConfirmLogout()
	{
		new AlertDialog.Builder(activity)
			.setMessage("Log out of the remote schedule?")
			.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ApplicationData.SetUsername(activity, IDENTIFIER, "not set");
					ApplicationData.SetPassword(activity, IDENTIFIER, "");
					ApplicationData.SetSettingString(SYNCED_SETTING, "", activity);
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	// Sends a request with the stored credentials; returns the HTTP status and fills body.
	int Request(String method, String ics, StringBuilder body) throws Exception
	{
		String auth = ApplicationData.GetUsername(activity, IDENTIFIER) + ":" + ApplicationData.GetPassword(activity, IDENTIFIER);
		HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationData.GetDefine(activity, "EP_ICS_URL")).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
		if (ics != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/calendar; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(ics.getBytes("UTF-8"));
			os.close();
		}
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bytes.write(buf, 0, n);
			is.close();
			body.append(bytes.toString("UTF-8"));
		}
		conn.disconnect();
		return status;
	}

	// The session ids (VEVENT UIDs) of a calendar
	static ArrayList<String> ParseUids(String ics)
	{
		ArrayList<String> uids = new ArrayList<String>();
		for (String line : ics.split("\r?\n")) {
			if (line.startsWith("UID:"))
				uids.add(line.substring(4).trim());
		}
		return uids;
	}

	String BuildIcs(ArrayList<String> ids, AgendaTable agendaTable)
	{
		StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//" + ApplicationData.GetDefine(activity, "EP_ORG_NAME")
				+ "//" + ApplicationData.GetDefine(activity, "EP_PROJECT_NAME") + "//EN\r\n");
		for (String id : ids) {
			AgendaData agendaData = new AgendaData();
			if (agendaTable.GetTableData(id, agendaData)) {
				ics.append(ApplicationData.IcsEvent(id, agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), agendaData.GetTitle(),
						agendaData.GetLocation(), ApplicationData.GetUsername(activity, IDENTIFIER)));
			}
		}
		return ics.append("END:VCALENDAR\r\n").toString();
	}

	/**
	 * Reads the remote calendar in the background; applies it to the local schedule on the UI
	 * thread, then stores the local schedule back (PushTask).
	 */
	private class SyncTask extends AsyncTask<Void, Void, Void>
	{
		int status = 0;
		ArrayList<String> remoteIds = null;

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				StringBuilder remote = new StringBuilder();
				status = Request("GET", null, remote);
				if (status == HttpURLConnection.HTTP_OK)
					remoteIds = ParseUids(remote.toString());
			}
			catch (Exception e) {
				Log.e("RemoteScheduleManager", "Sync failed: " + e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			boolean changed = false;
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				ApplicationData.SetUsername(activity, IDENTIFIER, "");
				ApplicationData.SetPassword(activity, IDENTIFIER, "");
				Toast.makeText(activity, "Remote schedule: invalid username or password", Toast.LENGTH_LONG).show();
			}
			else if (remoteIds != null) {
				AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(activity, "agenda");
				UserProfile userProfile = ApplicationData.GetUserProfile();
				String synced = ApplicationData.GetSettingString(SYNCED_SETTING, activity);
				ArrayList<String> syncedIds = new ArrayList<String>();
				if (synced != null && synced.length() > 0)
					syncedIds.addAll(Arrays.asList(synced.split(",")));
				ArrayList<String> localIds = new ArrayList<String>();
				userProfile.GetFieldArrayFromType("agenda", "schedule", localIds);

				// Added on the server since the last run
				for (String id : remoteIds) {
					if (!syncedIds.contains(id) && !localIds.contains(id) && agendaTable.GetTableData(id, new AgendaData())) {
						SessionViewActivity.ScheduleSessionAdd(id);
						changed = true;
					}
				}
				// Removed on the server since the last run
				for (String id : syncedIds) {
					if (!remoteIds.contains(id) && localIds.contains(id)) {
						SessionViewActivity.ScheduleSessionRemove(id);
						changed = true;
					}
				}

				localIds.clear();
				userProfile.GetFieldArrayFromType("agenda", "schedule", localIds);
				new PushTask(BuildIcs(localIds, agendaTable), android.text.TextUtils.join(",", localIds)).execute();
			}
			if (ApplicationData.EP_DEBUG) Log.i("RemoteScheduleManager", "Sync status " + status + ", changed: " + changed);
			handler.IcsManagerUpdated(changed);
		}
	}

	/**
	 * Stores the local schedule on the server; once stored it is the state the next run compares
	 * with.
	 */
	private class PushTask extends AsyncTask<Void, Void, Void>
	{
		String ics;
		String ids;

		PushTask(String ics, String ids)
		{
			this.ics = ics;
			this.ids = ids;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				if (Request("POST", ics, new StringBuilder()) == HttpURLConnection.HTTP_OK)
					ApplicationData.SetSettingString(SYNCED_SETTING, ids, activity);
			}
			catch (Exception e) {
				Log.e("RemoteScheduleManager", "Storing the schedule failed: " + e.getLocalizedMessage());
			}
			return null;
		}
	}
}
