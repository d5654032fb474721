package com.norbera.common;

/**
 * Told when the image of a DefinesImageView has been downloaded, or could not be.
 */
public interface DefinesImageViewHandler {
	void OnDefinesImageViewUpdate(String url);
	void OnDefinesImageViewUpdateFailed(String url);
}
