/*
 * Callbacks HttpPostFileUpload runs on the UI thread: sent or send error, then response, 401 login
 * or HTTP error.
 */
package com.norbera.common;

/**
 * Told how an HttpPostFileUpload request goes.
 */
public interface HttpPostFileHandler
{
	void HttpPostFileReceived(String body);
	void HttpPostFileReceivedError(int code);
	void HttpPostFileSent();
	void HttpPostFileSentError(int code);
	void HttpPostFileDisplayLogin(String url);
	void HttpPostFileUsernameCancel();
}
