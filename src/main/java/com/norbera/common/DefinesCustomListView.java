package com.norbera.common;

import android.content.Context;
import android.widget.ListView;

/**
 * The ListView of a DefinesListView; it can keep itself scrolled to its newest (last) row.
 */
public class DefinesCustomListView extends ListView {

	public DefinesCustomListView(Context context)
	{
		super(context);
	}

	public void SetScrollFromBottom(boolean scrollFromBottom)
	{
		setTranscriptMode(scrollFromBottom ? TRANSCRIPT_MODE_ALWAYS_SCROLL : TRANSCRIPT_MODE_DISABLED);
	}
}
