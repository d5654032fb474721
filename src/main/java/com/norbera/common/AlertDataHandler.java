package com.norbera.common;

import android.content.Context;

/**
 * Told when AlertData has parsed a new alert.xml, or found none.
 */
public interface AlertDataHandler
{
	void AlertDataUpdate(Context context);
	void AlertDataUpdateFailed();
}
