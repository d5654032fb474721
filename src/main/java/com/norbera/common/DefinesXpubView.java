package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a slide show (xpub): the standard media row whose icon is the first slide.
 */
public class DefinesXpubView extends DefinesStandardMediaView {

	public DefinesXpubView(Activity activity)
	{
		super(activity, null);
	}

	/**
	 * For a show not stored yet: its first slide, OEBPS/images/slide1.jpg under the show's URL,
	 * is fetched as the icon.
	 */
	public void SetXpubURL(Activity activity, String url)
	{
		if (url != null && !url.equals(""))
			SetIconImage(url + "/OEBPS/images/slide1.jpg");
	}
}
