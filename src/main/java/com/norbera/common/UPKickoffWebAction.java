/*
 * Fills the login-invitation page and handles its two choices. "later" stores kickoff "later" and
 * resets later_cnt to "0". "nothanks" stores kickoff "nothanks". Either choice closes the page,
 * while any other URN returns false and leaves the page open.
 */
package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * The login invitation's choices: "later" asks again after a few more prompts (see
 * NorbeRaLaunchFactory.LaunchUserProfileLogin), "no thanks" stops asking. Either closes the page.
 */
public class UPKickoffWebAction extends EPWebActionHandler {

	UPKickoffWebAction(String error) {
		super(error);
	}

	public String ReplaceInPage(Activity activity, String page) {
		page = page.replace("##EP_APP_NAME##", ApplicationData.GetDefine(activity, "EP_APP_NAME"));
		// With an error set, the page gets a jQuery call that shows the elements of that class.
		// For example, error "failed" yields "$('.failed').show();".
		if (error.length() == 0) {
			return page.replace("##ONREADY##", "");
		}
		return page.replace("##ONREADY##", "$('." + error + "').show();");
	}

	public boolean Action(String urn, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		return Kickoff(urn);
	}

	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		boolean handled = Kickoff(jsonObj.optString("urn"));
		// Stops the activity indicator whether or not the URN was handled.
		epWebActivity.StopActivityIndicator();
		return handled;
	}

	boolean Kickoff(String urn) {
		UserProfile up = ApplicationData.GetUserProfile();
		if (urn.equals("urn:norbera:all:webview:action:ep_up_later")) {
			up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "later");
			up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
		}
		else if (urn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
			up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
		}
		else {
			if (ApplicationData.EP_DEBUG) Log.i("UPKickoffWebAction", "Unknown action: " + urn);
			return false;
		}
		epWebActivity.finish();
		return true;
	}
}
