package com.norbera.common;

/**
 * Told by the JournalManager, on the UI thread, when volumes or issues changed, when the server
 * could not be reached and when it asked for authentication.
 */
public interface JournalManagerHandler
{
	void JournalManagerUpdate();
	void JournalManagerFailed();
	void JournalManagerAuthRequired();
}
