/*
 * Handles settings and logout actions submitted from a web page, and collects login credentials in
 * a dialog. ActionSubmitDict stores the calling activity, reads the "urn" key and picks a path.
 * The logout action reloads the login page. The settings action either opens a profile login,
 * logout or offline page, or shows the credentials dialog. ShowScheduleSettings leaves the
 * identifier, the edit fields and the dialog in instance fields, and onClick reads them later to
 * save or discard the entries. So epWebActivity must be set, as ActionSubmitDict does, before the
 * dialog is built or its buttons are pressed.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EPOSOSettingsWebAction extends EPWebActionHandler implements View.OnClickListener {

	String user = "";	
	protected AlertDialog alertDialog;
	protected AlertDialog.Builder builder;
	/**
	 * Credential key used by ShowScheduleSettings to read the stored values and by onClick to
	 * write the new ones.
	 */
	protected String identifier;
	/**
	 * Each edit field is null when the configured login type leaves it out, and onClick checks for
	 * null before reading one.
	 */
	protected EditText badgeEdit = null;
	protected EditText userEdit = null;
	protected EditText passEdit = null;
	
	/**
	 * The error spec goes to the base constructor, which splits it on ':'.
	 */
	EPOSOSettingsWebAction(String error) {
		
		super(error);
	}
	
	@Override
	public String GetRunningMessage(String urn) {
		
		return "Settings ...";
	}

	public String ReplaceInPage(Activity activity,String htmlPage)
	{
		// Every occurrence of each placeholder token is replaced with the configured define of the
		// same name.
		return htmlPage.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", ApplicationData.GetDefine(activity,"EP_ONE_SIGN_ON_DESCRIPTION")).
					  replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", ApplicationData.GetDefine(activity,"EP_ONE_SIGN_ON_BUTTON_LABEL"));
	}
	
	public void onClick(View v) {
	
		// The button tag chooses the outcome: "user:ok" saves the credentials and closes the
		// dialog, "user:cancel" only closes it, and any other tag is logged and the dialog stays
		// open.
		if (v.getTag().equals("user:ok")) {
		
			// Badge-only case: the badge has text and the password is empty or absent. For
			// example, badge "1234" with an empty password stores "1234" as the username.
			// Otherwise the username field's text is stored, or "" when there is no username
			// field.
			if (badgeEdit != null && badgeEdit.getText().toString().length() > 0 && (passEdit == null || passEdit.getText().toString().length() == 0)) {

				// badgeID only
				ApplicationData.SetUsername(epWebActivity,identifier, badgeEdit.getText().toString());
			}
			else {
				
				ApplicationData.SetUsername(epWebActivity,identifier,userEdit != null ? userEdit.getText().toString() : "");
			}
			
			// An empty password is stored as is, and with no password field any stored password is
			// overwritten with "".
			if (passEdit != null) {
								
				ApplicationData.SetPassword(epWebActivity,identifier, passEdit.getText().toString());
			}
			else {
			
				ApplicationData.SetPassword(epWebActivity,identifier, "");
			}

			alertDialog.dismiss();
		}
		else if (v.getTag().equals("user:cancel")) {
			
			alertDialog.dismiss();
		}
		else {

			Log.e("SettingsActivity", "Invalid tag");
		}
	}
	
	public void ShowScheduleSettings()
	{		
		// Fixed identifier, so every read and write of these credentials goes to the same entry.
		identifier = "urn:norbera:udent:ics";

		String user = ApplicationData.GetUsername(epWebActivity,identifier);
		String pass = ApplicationData.GetPassword(epWebActivity,identifier);
		
		builder = new AlertDialog.Builder(epWebActivity);
				
		String badgeHint = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_ID_HINT");
		String subTitle = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_SUBTITLE");
		String loginType = ApplicationData.GetDefine(epWebActivity, "EP_ICS_LOGIN_TYPE");
		
		// The login type is matched by substring, so a value containing both "Username" and "ID"
		// shows all three fields.
		if (loginType.contains("Username")) {
			
			userEdit = new EditText(epWebActivity);

			if (user.length() > 0)
			{
				userEdit.setText(user);				
			}
			
			passEdit = new EditText(epWebActivity);
			passEdit.setText(pass);			
		}
		else {
			
			userEdit = null;
			passEdit = null;
		}
		
		if (loginType.contains("ID")) {
		
			badgeEdit = new EditText(epWebActivity);
						
			// The badge is prefilled with the stored username only when no password is stored,
			// which matches the badge-only case that onClick saves.
			if (pass.length() == 0)
			{
				badgeEdit.setText(user);
			}
		}
		else {
			 
			badgeEdit = null;
		}
					
		String userMsg = ApplicationData.GetDefine(epWebActivity, "EP_ICS_USER_DLG_MSG");
		
		View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebActivity, this, "ep_addtoschedule", userMsg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);		
		
		builder.setView(view);
								
		// Kept in a field so that onClick can dismiss this dialog.
		alertDialog = builder.create();
			
		alertDialog.show();
	}
	
	void upButtonPressed(Activity activity) {
		
		// A profile status of "loggedin" opens the logout page. Otherwise the login page opens
		// with "display_register" when online, or the no-internet page when offline.
		UserProfileItem upData = ApplicationData.GetUserProfile().GetItem("system","uplogin","status");
								
		if (upData != null && upData.GetVal().equals("loggedin")) {

			NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_logout.html", "");
		}
		else if (ApplicationData.isOnline(activity)) {

			NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "display_register");		
		}
		else {
				
			NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_nointernet.html", "");			
		}
	}
	
	void osoButtonPressed(Activity activity) 
	{
		
	}
	
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity epWebView) {

		epWebActivity = epWebView;
		
		String urn=null;				
		
		try {
		
			urn = jsonObj.getString("urn");
				
		} catch (JSONException e) {

			// If the JSON has no "urn", urn stays null, neither branch runs, and the activity
			// indicator is still stopped below.
			Log.e("UPLoginWebAction","JSONException: "+e.getLocalizedMessage());
		}		
		
		if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout")) {
			
			epWebActivity.LoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
		}
		else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_oso_settings")) {
							
			// Only the exact value "true" picks the profile login flow; any other value opens the
			// credentials dialog.
			if (ApplicationData.GetDefine(epWebView, "EP_USERPROFILE_ENABLED").equals("true")) {
			
				upButtonPressed(epWebView);
			}
			else {
			
				ShowScheduleSettings();
			}
			
		}

		epWebActivity.StopActivityIndicator();
		// Returns false on every path.
		return false;
	}
}
