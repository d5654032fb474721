package com.norbera.common;

import android.content.Context;

/**
 * Told by TwitterData, on the UI thread, when the search results arrived or could not be had.
 */
public interface TwitterDataHandler
{
	void TwitterDataUpdate(Context context);
	void TwitterDataUpdateFailed();
}
