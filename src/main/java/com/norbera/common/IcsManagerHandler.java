package com.norbera.common;

/**
 * Told by RemoteScheduleManager when a sync has run; changed is true when the local schedule
 * changed.
 */
public interface IcsManagerHandler
{
	void IcsManagerUpdated(boolean changed);
}
