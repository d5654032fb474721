package com.norbera.common;

/**
 * Told by a feed that its rows changed. May be called from any thread, also while the feed is
 * still being constructed.
 */
public interface NowFeedHandler
{
	void NowFeedUpdate(NowFeedInterface feed);
}
