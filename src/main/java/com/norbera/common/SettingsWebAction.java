/*
 * Handles the settings page's actions, which arrive either as a URN or inside a submitted JSON
 * object. Each action goes to an account dialog or to the one-sign-on login/logout handler.
 * ShowAccount keeps the credential id and the edit fields in instance fields, and onClick then
 * uses them to save, so the values saved belong to the dialog shown most recently.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * The settings page (page_settings.html): each action asks for the account of one service and
 * stores it under that service's credential id. The user-profile action opens the login or logout
 * page, as on the one-sign-on settings page.
 */
public class SettingsWebAction extends EPWebActionHandler implements View.OnClickListener {

	protected AlertDialog alertDialog;
	protected String identifier;
	protected EditText userEdit = null;
	protected EditText passEdit = null;

	SettingsWebAction(String error) {
		super(error);
	}

	/**
	 * Both entry points record the web activity first, because Settings and the dialogs use it as
	 * their context.
	 */
	public boolean Action(String urn, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		return Settings(urn);
	}

	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		final String urn = jsonObj.optString("urn");
		// Settings builds dialogs, so it is posted to the UI thread. This method stops the
		// indicator and returns true whatever the URN, without waiting for Settings to run.
		epWebActivity.runOnUiThread(new Runnable() {
			public void run() {
				Settings(urn);
			}
		});
		epWebActivity.StopActivityIndicator();
		return true;
	}

	boolean Settings(String urn) {
		if (urn.equals("urn:norbera:all:webview:action:ep_twitter_settings")) {
			ShowAccount("urn:norbera:udent:twitter", "nav_twitter", EPLocal.GetString(156), true);
		}
		else if (urn.equals("urn:norbera:all:webview:action:ep_ics_settings")) {
			ShowAccount("urn:norbera:udent:ics", "ep_addtoschedule", ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_MSG"), true);
		}
		else if (urn.equals("urn:norbera:all:webview:action:ep_slide_settings") || urn.equals("urn:norbera:all:webview:action:ep_pdf_settings")) {
			// The user name that slide and PDF addresses carry (##USERNAME##)
			ShowAccount("urn:norbera:udent:oso", "tab_ideafactory_sta_sel", "Slides and PDF account", false);
		}
		else if (urn.equals("urn:norbera:all:webview:action:ep_up_settings")) {
			// The user-profile action is handed to the one-sign-on settings handler, which uses
			// the same error text.
			new EPOSOSettingsWebAction(error).upButtonPressed(epWebActivity);
		}
		else {
			if (ApplicationData.EP_DEBUG) Log.i("SettingsWebAction", "Unknown action: " + urn);
			// Unknown URNs return false; the log line appears only when EP_DEBUG is set.
			return false;
		}
		return true;
	}

	void ShowAccount(String id, String icon, String title, boolean bPassword) {
		identifier = id;
		userEdit = new EditText(epWebActivity);
		// The fields start filled with the stored values, so the dialog shows the current account.
		userEdit.setText(ApplicationData.GetUsername(epWebActivity, identifier));
		passEdit = null;
		if (bPassword) {
			passEdit = new EditText(epWebActivity);
			passEdit.setText(ApplicationData.GetPassword(epWebActivity, identifier));
		}
		View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebActivity, this, icon, title, "", null, null, userEdit, passEdit);
		alertDialog = new AlertDialog.Builder(epWebActivity).setView(view).create();
		alertDialog.show();
	}

	public void onClick(View v) {
		if ("user:ok".equals(v.getTag())) {
			ApplicationData.SetUsername(epWebActivity, identifier, userEdit.getText().toString());
			// passEdit is null for accounts that have no password, and then only the user name is
			// saved.
			if (passEdit != null)
				ApplicationData.SetPassword(epWebActivity, identifier, passEdit.getText().toString());
			alertDialog.dismiss();
		}
		else if ("user:cancel".equals(v.getTag())) {
			// Cancel closes the dialog and leaves the stored credentials unchanged.
			alertDialog.dismiss();
		}
	}
}
