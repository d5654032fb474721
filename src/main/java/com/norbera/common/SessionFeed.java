/*
 * Base for feeds that show agenda sessions under a banner and refresh them on a timer. Subclasses
 * supply the search in GetMatchingSessions, which fills agendaDataList and sets numSessions, as
 * well as the timer intervals. TimerUpdate reruns that search and notifies the handler. Item 0 is
 * the banner, and item n is the session at index n-1.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class SessionFeed extends NowFeedClass implements NowFeedInterface, NorbeRaLaunchFactoryHandler, ImageReceivedCallback
{
    int numSessions = 0;
    protected AgendaTable agendaTable;
    protected ArrayList<TableData>agendaDataList;

    abstract protected int GetMatchingSessions(Context context);
    abstract public int GetFirstTimerInterval();
    abstract public int GetTimerInterval();
    abstract public boolean RespondsToQueryType(NowFeedQueryType queryType);
    abstract public View GetBannerView(Context context);

    SessionFeed(Context context, NowFeedHandler nowFeedHandler)
    {
        super(context, nowFeedHandler);

        // Called from this constructor before subclass field initialisers run, so the value must
        // not depend on subclass fields; a value of 0 or less starts no timer.
        if (GetFirstTimerInterval() > 0)
        {
            TimerStart(GetFirstTimerInterval());
        }

        agendaDataList = new ArrayList<TableData>();
        // Thirty preallocated slots that the searches overwrite in place.
        for (int index = 0; index < 30; index++) {
            agendaDataList.add(new AgendaData());
        }

        agendaTable = (AgendaTable) ApplicationData.GetTable(context, "agenda");
    }

    protected void TimerUpdate()
    {
        // With an interval of 0 this tick does nothing and the timer is not started again.
        if (GetTimerInterval() > 0)
        {
            GetMatchingSessions(context);
            nowFeedHandler.NowFeedUpdate(this);
            TimerStart(GetTimerInterval());
        }
    }

    public void setHandler(NowFeedHandler nowFeedHandler)
    {
        this.nowFeedHandler = nowFeedHandler;
    }

    public int GetNumItems()
    {
        // The extra item is the banner; with no sessions the feed shows nothing, not even the
        // banner.
        if (numSessions > 0)
        {
            return numSessions + 1;
        }

        return 0;
    }

    public void Selected(Activity activity, Context context, int itemCounter, String identifier)
    {
        if (itemCounter != 0)
        {
            NorbeRaLaunchFactory.LaunchSessionViewActivity(activity, context, ((AgendaData)agendaDataList.get(itemCounter-1)).GetId(), this);
        }
    }

    public View GetView(NowActivity nowActivity, Context context, int itemCounter, String identifier)
    {
        View view;
        if (itemCounter == 0)
        {
            view = GetBannerView(context);
        }
        else
        {
            // Stored so that onImageReceived can post image updates to the UI thread of the
            // activity showing the cells.
            activity = nowActivity;
            view = NorbeRaViewFactory.CreateSessionCellView(nowActivity, (AgendaData)agendaDataList.get(itemCounter-1));
        }
        return view;
    }

    @Override
    public void onImageReceived(ImageDisplayer imageDisplayer)
    {
        activity.runOnUiThread(imageDisplayer);
    }
 }
