package com.norbera.common;

import android.app.Activity;

/**
 * The registration confirmation page (login_regconfirm.html), whose login link leads back to the
 * login page.
 */
public class UPRegConfirmWebAction extends EPWebActionHandler {

	UPRegConfirmWebAction(String error) {
		super(error);
	}

	public String ReplaceInPage(Activity activity, String page) {
		return page.replace("##EP_APP_NAME##", ApplicationData.GetDefine(activity, "EP_APP_NAME"));
	}
}
