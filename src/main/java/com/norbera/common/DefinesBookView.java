package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a book: the same row as a book sold online.
 */
public class DefinesBookView extends DefinesAmazonView {

	public DefinesBookView(Activity activity)
	{
		super(activity);
	}
}
