package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a book sold online: the standard media row with a book icon; without a
 * description it shows the book's ISBN.
 */
public class DefinesAmazonView extends DefinesStandardMediaView {
	String isbn = "";

	public DefinesAmazonView(Activity activity)
	{
		super(activity, null);
		SetDefaultIconImage(activity, "icon_book");
	}

	/**
	 * The ISBN, or a link that ends with it (after its last "/" or "=").
	 */
	public void SetISBN(Activity activity, String value)
	{
		if (value == null)
			return;
		isbn = value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('=')) + 1).trim();
	}

	@Override
	protected String GetSubTitle()
	{
		if (subTitle.equals("") && !isbn.equals(""))
			return "ISBN " + isbn;
		return subTitle;
	}
}
