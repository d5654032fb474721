package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * A WebView for pages, local html and html strings. Navigations go to the handler first (WebLoad,
 * and WebLink for urn: links); load errors and a cancelled progress dialog are reported to it.
 */
public class DefinesWebView extends DefinesView {

	private DefinesWebViewHandler handler = null;
	private WebView webView = null;
	private ProgressDialog progressDialog = null;
	private boolean progOn = false;
	private boolean zoomOn = false;
	private int zoomFactor = 0;
	private int width = 0;
	private int height = 0;
	// The html string shown when nothing else is loaded (setStr), and the last URL loaded
	private String str = "";
	private String url = "";

	public DefinesWebView(Context context)
	{
		super(context);
	}

	public void SetHandler(DefinesWebViewHandler handler)
	{
		this.handler = handler;
	}

	public void SetActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Shows the page load progress in the activity's title progress bar.
	 */
	public void SetProgOn(boolean val)
	{
		this.progOn = val;
	}

	public void SetZoomOn()
	{
		this.zoomOn = true;
		if (webView != null)
		{
			webView.getSettings().setBuiltInZoomControls(true);
		}
	}

	/**
	 * Initial scale in percent.
	 */
	public void SetZoomFactor(int percent)
	{
		this.zoomFactor = percent;
		if (webView != null)
		{
			webView.setInitialScale(percent);
		}
	}

	/**
	 * Gives the page a fixed size (in density-independent pixels), as a dialog.
	 */
	public void SetDimensions(int width, int height)
	{
		this.width = width;
		this.height = height;
		if (webView != null)
		{
			ApplyDimensions();
		}
	}

	public void setStr(String str)
	{
		this.str = (str == null ? "" : str);
	}

	@Override
	public void SetBackgroundColor(int color)
	{
		super.SetBackgroundColor(color);
		if (webView != null)
		{
			webView.setBackgroundColor(color);
		}
	}

	private void ApplyDimensions()
	{
		float density = webView.getContext().getResources().getDisplayMetrics().density;
		// The parent's own kind of layout params, as the view may already sit in a screen
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		params.width = (int)(width * density);
		params.height = (int)(height * density);
		webView.setLayoutParams(params);
	}

	private Activity GetActivity(Context context)
	{
		if (activity == null && context instanceof Activity)
		{
			activity = (Activity)context;
		}
		return activity;
	}

	@Override
	public View BuildView(Context context)
	{
		GetActivity(context);
		webView = new WebView(context);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		webView.setBackgroundColor(bgColor);
		if (width > 0 && height > 0)
		{
			ApplyDimensions();
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(zoomOn);
		if (zoomFactor > 0)
		{
			webView.setInitialScale(zoomFactor);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl)
			{
				if (handler == null) return false;
				if (newUrl.startsWith("urn:"))
				{
					handler.WebLink(newUrl);
					return true;
				}
				// false from WebLoad: the handler took care of the URL
				return !handler.WebLoad(newUrl);
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon)
			{
				if (progOn && activity != null)
				{
					activity.setProgressBarVisibility(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl)
			{
				if (progOn && activity != null)
				{
					activity.setProgressBarVisibility(false);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				if (ApplicationData.EP_DEBUG) Log.i("DefinesWebView", "onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
				if (handler != null)
				{
					handler.WebError();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progOn && activity != null)
				{
					// The window's progress runs from 0 to 10000
					activity.setProgress(progress * 100);
				}
			}
		});

		if (handler != null)
		{
			handler.WebViewCreated(webView);
		}

		if (str.length() > 0)
		{
			loadString(str);
		}

		view = webView;
		return view;
	}

	/**
	 * true when the URL is a YouTube page, which is then handed to the system (the YouTube app).
	 */
	public static boolean LaunchIfYouTube(Activity activity, String url)
	{
		if (url != null && (url.contains("youtube.com/") || url.contains("youtu.be/")))
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	public boolean loadUrl(String url)
	{
		if (webView == null || url == null || url.length() == 0) return false;
		this.url = url;
		webView.loadUrl(url);
		return true;
	}

	/**
	 * Loads the view's own page again: its html string, else the last URL.
	 */
	public boolean loadUrl()
	{
		if (str.length() > 0)
		{
			return loadString(str);
		}
		return loadUrl(url);
	}

	public boolean loadString(String html)
	{
		return loadString(html, null);
	}

	/**
	 * Shows html; relative references resolve against baseUrl (e.g. "file:///android_asset/").
	 */
	public boolean loadString(String html, String baseUrl)
	{
		if (webView == null || html == null) return false;
		if (baseUrl != null && baseUrl.length() == 0) baseUrl = null;
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
		return true;
	}

	public void clearHistory()
	{
		if (webView != null) webView.clearHistory();
	}

	public boolean canGoBack()
	{
		return (webView != null && webView.canGoBack());
	}

	public void goBack()
	{
		if (webView != null) webView.goBack();
	}

	/**
	 * Stops a load in progress and takes down the activity indicator.
	 */
	public void Cancel()
	{
		if (webView != null) webView.stopLoading();
		StopActivityIndicator();
		if (progOn && activity != null)
		{
			activity.setProgressBarVisibility(false);
		}
	}

	/**
	 * A busy dialog with msg; cancelling it tells the handler (OnCancel).
	 */
	public void StartActivityIndicator(Activity activity, String msg)
	{
		StopActivityIndicator();
		progressDialog = ProgressDialog.show(activity, "", msg, true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (handler != null)
				{
					handler.OnCancel();
				}
			}
		});
	}

	public void StopActivityIndicator()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
