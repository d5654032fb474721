/*
 * Stand-in for the PDF renderer's global set-up (the renderer library is not available).
 * The stand-in keeps no fonts or temporary files, so there is nothing to set up or remove.
 */
package com.radaee.pdf;

import android.app.Activity;

public class Global
{
	public static boolean Init(Activity activity)
	{
		return true;
	}

	public static void RemoveTmp()
	{
	}
}
