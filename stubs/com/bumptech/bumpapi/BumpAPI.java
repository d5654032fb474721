/*
 * Stand-in for the device-pairing service's API screen (the pairing service is gone).
 * Two open BumpAPI screens pair with each other (the "bump"): each then closes with RESULT_OK
 * and an "EXTRA_CONNECTION", the two ends of one BumpConnection. A screen left with the back key
 * before a partner came closes with RESULT_CANCELED and an "EXTRA_REASON".
 */
package com.bumptech.bumpapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BumpAPI extends Activity
{
	private static BumpAPI waiting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		String msg = getIntent().getStringExtra("EXTRA_ACTION_MSG");
		tv.setText(msg != null ? msg : "");
		setContentView(tv);

		BumpAPI partner = null;
		synchronized (BumpAPI.class)
		{
			if (waiting != null && !waiting.isFinishing())
			{
				partner = waiting;
				waiting = null;
			}
			else
				waiting = this;
		}
		if (partner != null)
		{
			BumpConnection[] pair = BumpConnection.CreatePair();
			partner.Connected(pair[0]);
			Connected(pair[1]);
		}
	}

	private void Connected(BumpConnection connection)
	{
		Intent data = new Intent();
		data.putExtra("EXTRA_CONNECTION", connection);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		synchronized (BumpAPI.class)
		{
			if (waiting == this)
				waiting = null;
		}
		Intent data = new Intent();
		data.putExtra("EXTRA_REASON", BumpConnectFailedReason.FAIL_USER_CANCELED);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		synchronized (BumpAPI.class)
		{
			if (waiting == this)
				waiting = null;
		}
		super.onDestroy();
	}
}
