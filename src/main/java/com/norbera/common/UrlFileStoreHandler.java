package com.norbera.common;

/**
 * Told when a file requested from a URL has been stored locally, or could not be.
 */
public interface UrlFileStoreHandler
{
	void UrlFileUpdate(String url, String path, String name);
	void UrlFileUpdateFailed(String url, int result);
}
