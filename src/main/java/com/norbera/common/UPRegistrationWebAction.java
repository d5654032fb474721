package com.norbera.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * The registration page (login_registration.html). Accounts are made on the event's registration
 * site (define EP_USERPROFILE_REGISTRATION_URL): the register action opens it and shows the
 * confirmation page, from which the user logs in once registered.
 */
public class UPRegistrationWebAction extends EPWebActionHandler {

	UPRegistrationWebAction(String error) {
		super(error);
	}

	public String ReplaceInPage(Activity activity, String page) {
		page = page.replace("##EP_APP_NAME##", ApplicationData.GetDefine(activity, "EP_APP_NAME"));
		if (error.length() == 0) {
			return page.replace("##ONREADY##", "");
		}
		return page.replace("##ONREADY##", "$('." + error + "').show();");
	}

	public boolean Action(String urn, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		return Register(urn);
	}

	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity epWebView) {
		epWebActivity = epWebView;
		boolean handled = Register(jsonObj.optString("urn"));
		epWebActivity.StopActivityIndicator();
		return handled;
	}

	boolean Register(String urn) {
		if (!urn.equals("urn:norbera:all:webview:action:ep_up_registration"))
			return false;
		if (!ApplicationData.isOnline(epWebActivity)) {
			epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:page_nointernet.html", "");
			return false;
		}
		String url = ApplicationData.GetDefine(epWebActivity, "EP_USERPROFILE_REGISTRATION_URL");
		epWebActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_regconfirm.html", "");
		return true;
	}
}
