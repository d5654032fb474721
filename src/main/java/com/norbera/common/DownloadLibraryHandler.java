package com.norbera.common;

/**
 * Told by a DownloadLibrary about its downloads, on the UI thread. Every registered handler hears
 * of every item, so each one compares the url with its own.
 */
public interface DownloadLibraryHandler {
	void DownloadLibraryUpdate(String url);
	void DownloadLibraryUpdateFailed(String url, boolean bNoSpace);
	void DownloadLibraryUpdatePercent(String url, int percent);
	void DownloadLibraryAuthenticationError(String url);
}
