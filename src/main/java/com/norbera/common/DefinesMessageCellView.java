package com.norbera.common;

import android.app.Activity;

/**
 * A media cell for a message: its title in bold over the message text, as an alert cell.
 */
public class DefinesMessageCellView extends DefinesAlertCellView {

	public DefinesMessageCellView(Activity activity)
	{
		super(activity);
	}
}
