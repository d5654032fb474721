/*
 * Session feed that searches session number, title and description for one term and runs no timer.
 * Its results change only when SetSearchTerm runs a new search.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class SessionSearchFeed extends SessionFeed implements NorbeRaLaunchFactoryHandler
{
    String searchTerm = "";
    int curDay = 0;
    int timeInterval = 0;

    SessionSearchFeed(Context context, NowFeedHandler nowFeedHandler)
    {
        super(context, nowFeedHandler);
    }

    public void SetSearchTerm(String searchTerm)
    {
        this.searchTerm = searchTerm;
        // Searches at once so that the item count matches the new term.
        GetMatchingSessions(context);
    }

    protected int GetMatchingSessions(Context context)
    {
        if (ApplicationData.EP_DEBUG) Log.i("SessionSearchFeed", "Searching");

        String[] search_field_array = {"sessnum", "title", "description"};
        // The same term is paired with each of the three fields.
        String[] search_value_array =  {searchTerm, searchTerm, searchTerm};
        numSessions = agendaTable.GetTableSearch(search_field_array, search_value_array, "title", agendaDataList);

        return numSessions;
    }

    public int GetNumItems()
    {
        int ret = 0;
        if (numSessions > 0)
        {
            ret = numSessions + 1;
        }

        return ret;
    }

    public int GetFirstTimerInterval()
    {
        return 0;
    }

    public int GetTimerInterval()
    {
        // timeInterval stays 0 in this class, so TimerUpdate never searches again.
        return timeInterval;
    }

    public boolean RespondsToQueryType(NowFeedQueryType queryType)
    {
        boolean responds = false;
        // Only search queries are handled by this feed.
        if (queryType == NowFeedQueryType.NowFeedQuerySearch)
        {
            responds = true;
        }

        return responds;
    }

    public View GetBannerView(Context context)
    {
        return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", EPLocal.GetString(107));
    }
}
