/*
 * Session feed listing what SearchTime returns for today's date and a window that starts at the
 * current minute count and ends 15 later, refreshed by the inherited timer.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;

public class SessionTimeFeed extends SessionFeed implements NowFeedInterface, NorbeRaLaunchFactoryHandler, ImageReceivedCallback
{
	SessionTimeFeed(Context context, NowFeedHandler nowFeedHandler)
	{
		super(context, nowFeedHandler);
	}

    public void SetSearchTerm(String searchTerm)
    {
    }

	protected int GetMatchingSessions(Context context)
	{
        String curDate = EPUtility.GetCurrentDate2(context);
        int curTime = EPUtility.GetCurrentMinutes(context);

        AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
        String startTime = EPUtility.TsiTo24HourTimeNoSec(String.valueOf(curTime));
        // The window runs from curTime to curTime+15; for example, 600 gives 600 and 615, and each
        // is converted by TsiTo24HourTimeNoSec before the search.
        String stopTime = EPUtility.TsiTo24HourTimeNoSec(String.valueOf(curTime + 15));
        numSessions = agendaTable.SearchTime(curDate, startTime, stopTime, agendaDataList, true);
        return numSessions;
	}

    public int GetFirstTimerInterval()
    {
        // The first refresh comes after 5000, and later ones every 50000, in the units TimerStart
        // uses.
        return 5000;
    }

    public int GetTimerInterval()
    {
       return 50000;
    }

    public boolean RespondsToQueryType(NowFeedQueryType queryType)
    {
        boolean responds = false;
        // Only date and time queries are handled by this feed.
        if (queryType == NowFeedQueryType.NowFeedQueryDateTime)
        {
            responds = true;
        }

        return responds;
    }

    public View GetBannerView(Context context)
    {
        return NorbeRaViewFactory.CreateIconBannerCellView(context, "nav_clock", "Upcoming Sessions");
    }
}
