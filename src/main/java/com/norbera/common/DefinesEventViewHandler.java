package com.norbera.common;

/**
 * Told when the icon of a DefinesEventView has been downloaded, or could not be.
 */
public interface DefinesEventViewHandler {
	void OnDefinesEventViewUpdate(String url);
	void OnDefinesEventViewUpdateFailed(String url);
}
