package com.norbera.common;

import android.content.Context;

/**
 * Told when AdData has parsed a new ad.xml, or could not get one.
 */
public interface AdDataHandler
{
	void AdDataUpdate(Context context);
	void AdDataUpdateFailed();
}
