package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the Now feeds: the context, the handler, the activity that shows the rows and a
 * one-shot timer that calls TimerUpdate on the main thread.
 */
public abstract class NowFeedClass implements NowFeedInterface
{
	protected Context context;
	protected NowFeedHandler nowFeedHandler;
	protected Activity activity = null;

	private boolean inUse = false;
	private boolean paused = false;
	private boolean missed = false;
	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timerRunnable = new Runnable() {
		public void run()
		{
			if (paused)
				missed = true;
			else
				TimerUpdate();
		}
	};

	NowFeedClass(Context context, NowFeedHandler nowFeedHandler)
	{
		this.context = context;
		this.nowFeedHandler = nowFeedHandler;
		// The Now screen passes itself, so image callbacks can reach its UI thread before any row
		// has been built.
		if (context instanceof Activity)
			activity = (Activity) context;
	}

	protected abstract void TimerUpdate();

	/**
	 * Calls TimerUpdate once after ms milliseconds, replacing a pending call.
	 */
	protected void TimerStart(int ms)
	{
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, ms);
	}

	/**
	 * A timer that came due while paused runs now.
	 */
	public void Resume()
	{
		paused = false;
		if (missed)
		{
			missed = false;
			TimerStart(0);
		}
	}

	public void Pause()
	{
		paused = true;
	}

	/**
	 * True while NowActivity is building this feed's rows.
	 */
	boolean InUse()
	{
		return inUse;
	}

	void SetInUse(boolean inUse)
	{
		this.inUse = inUse;
	}
}
