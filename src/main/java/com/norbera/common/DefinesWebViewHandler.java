package com.norbera.common;

import android.webkit.WebView;

/**
 * Told what happens in a DefinesWebView.
 */
public interface DefinesWebViewHandler {
	// A page is about to load url; false when the handler took care of it
	boolean WebLoad(String url);
	// A urn: link was clicked
	boolean WebLink(String url);
	boolean LoadURN(String urn);
	boolean LoadURN(String urn, String error);
	void WebError();
	void WebViewCreated(WebView webView);
	// The user cancelled the page load
	void OnCancel();
}
