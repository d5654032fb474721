package com.norbera.common;

import android.app.Activity;

/**
 * The about page (about.html): fills in the app's name, its version and the version of the
 * event content.
 */
public class AboutWebAction extends EPWebActionHandler {

	AboutWebAction(String error) {
		super(error);
	}

	public String ReplaceInPage(Activity activity, String htmlPage) {
		ManifestDownload manifest = ApplicationData.GetManifestDownload(activity);
		return htmlPage.replace("##EP_APP_NAME##", ApplicationData.GetDefine(activity, "EP_APP_NAME"))
				.replace("##APP_VERSION##", ApplicationData.EVENT_PILOT_VERSION)
				.replace("##CONTENT_VERSION##", manifest != null ? manifest.GetManifestVersion() : "");
	}
}
