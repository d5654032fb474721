package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One section of the Now screen. Row 0 of a section is its banner; a section with no rows is not
 * shown. NowActivity shows the sections that answer the current query type.
 */
public interface NowFeedInterface
{
	enum NowFeedQueryType { NowFeedQuerySearch, NowFeedQueryDateTime }

	void setHandler(NowFeedHandler nowFeedHandler);
	int GetNumItems();
	void Selected(Activity activity, Context context, int position, String query);
	View GetView(NowActivity nowActivity, Context context, int position, String query);
	boolean RespondsToQueryType(NowFeedQueryType queryType);
	void SetSearchTerm(String searchTerm);
}
