/*
 * Shows the speaker list screen with member data by returning the members table wherever the
 * speaker table is requested.
 */
package com.norbera.common;

import android.content.Context;

public class MemberListViewActivity extends SpeakerListViewActivity
{
   	String url = "";
	String email = "";
	
   	@Override
   	protected SpeakerTable GetSpeakersTable(Context context)
   	{
   		ApplicationData.Get(context);
       	table = "members";
       	speakerTable = (SpeakerTable)ApplicationData.GetTable(this, table);
       	return speakerTable;
   	}
}
