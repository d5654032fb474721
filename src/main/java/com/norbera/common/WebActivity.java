/*
 * Hosts a DefinesWebView and chooses what it shows from the intent extras "url" and "str".
 * BuildActivityAfterViewsCreated shows a local notice page when offline with no inline string.
 * Otherwise it creates the view if none exists, then loads an http URL, the inline string, or the
 * base URL through LoadURL. The Back key steps back through web history or finishes the activity.
 * As the view's handler, the activity finishes on a web error or on reaching a completion page,
 * and SetHandler sets the zoom from the "zoom" extra or from screen orientation.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WebActivity extends NorbeRaActivity implements DefinesWebViewHandler
{
	protected DefinesWebView definesWebView = null;
	protected NorbeRaWebViewReceiver webViewReceiver;
	
	public void ReloadBaseURL()
	{
		//  Load the base URL
		definesWebView.clearHistory();
		if(LoadURL() == false)
		{
			Log.e("WebActivity", "LoadURL failed");
		}
	}
	  
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (definesWebView != null) {
				// Pending web work is cancelled before deciding between going back and finishing.
				definesWebView.Cancel();

				if (definesWebView.canGoBack())
					definesWebView.goBack();
				else
					finish();
	    	}
	    	else
	    	{
				finish();
	    	}

			return false;
		}
		
		return false;
	}
	
	protected boolean LoadURL()
	{
		boolean result;

		// When offline, a dismiss-only dialog appears and a local black-background page with
		// localized title and description text replaces the remote page.
		if(!ApplicationData.isOnline(this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(EPLocal.GetString(74)).setCancelable(false).setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			String s_title = EPLocal.GetString(54);
			String s_desc = EPLocal.GetString(55);

			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html += "<h1>" + s_title + "</h1>";
			html += "<p>" + s_desc + "</p>";

			html += "</body></html>";

			result = definesWebView.loadString(html);
		}
		else {
			// With a base activity, its "url" attribute is loaded; otherwise the view's
			// no-argument loadUrl chooses the address.
			if (baseActivity != null) {

				String baseURL = GetActivity(getBaseContext()).GetAttr("url");

	    		if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "DefinesWebView.loadUrl(" + baseURL + ")");
				result = definesWebView.loadUrl(baseURL);
			} else {
				if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "DefinesWebView.loadUrl()");
				result = definesWebView.loadUrl();
			}
		}

		return result;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");

		Bundle extras = getIntent().getExtras();
		// A launch without extras gets an empty bundle, so both getString calls return null and
		// become "".
		if (extras == null) extras = new Bundle();
		String sUrl = extras.getString("url");
		String sStr = extras.getString("str");

		//  Missing extras are treated as empty
		if (sUrl == null) sUrl = "";
		if (sStr == null) sStr = "";

		// The offline notice is skipped when an inline string was supplied, because that string is
		// shown without loading from the network.
		if(!ApplicationData.isOnline(this) && sStr.equals("")) {

			String msg = "Network is currently unavailable!";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg).setCancelable(false).setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

			String s_title = EPLocal.GetString(54);
			String s_desc = EPLocal.GetString(55);

			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html += "<h1>" + s_title + "</h1>";
			html += "<p>" + s_desc + "</p>";

			html += "</body></html>";

			// The view is created only in the other branch, so here the notice page appears only
			// if a view already exists.
			if (definesWebView != null) {
				definesWebView.loadString(html);
			}
		}
		else
		{
			if(definesWebView == null) {
				// The view is built with the parent activity as its context, and it becomes the
				// content view only when first created.
				definesWebView = new DefinesWebView(this.getParent());
				definesWebView.SetActivity(this);
				definesWebView.SetHandler(this);
				definesWebView.SetProgOn(true);
				definesWebView.SetBackgroundColor(Color.WHITE);

				setContentView(definesWebView.BuildView(this));
			}
			// An http address takes precedence over the inline string; the base URL is loaded only
			// when both are absent.
			if (EPUtility.IsHTTP(sUrl) == true) {
				//  YouTube addresses are launched separately; anything else is loaded here
				if (!DefinesWebView.LaunchIfYouTube(this, sUrl))
				{
					Log.e("DefinesWebView", "BuildView: Loading URL/STR");
					definesWebView.loadUrl(sUrl);
				}
			} else {
				if (sStr.equals("") == false) {
					definesWebView.loadString(sStr);
				} else if (LoadURL() == false) {
					Log.e("WebActivity", "LoadURL failed");
				}
			}
		}
		
		return true;
	}

	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver){
		this.webViewReceiver = webViewReceiver;
	}

	/**
	 * LoadURN, the two-argument LoadURN and WebLink accept every request without acting on it.
	 */
	@Override
	public boolean LoadURN(String URN) {
		return true;
	}


	public boolean LoadURN(String path, String oper)
	{
		return true;
	}
	
	public boolean WebLink(String url)
	{
		return true;
	}

	public boolean WebLoad(String url)
	{
		// This is a substring match, so the completion page still finishes the activity when it
		// has a query string or fragment.
		if(url.contains("http://www.vendor.example/OperationComplete.html")) {
			finish();
		}
		return true;
	}

	public void WebError() {
		finish();
	}

	@Override
	public void OnCancel() {
	}

	public NorbeRaWebViewReceiver getWebViewReceiver(){
		return this.webViewReceiver;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int type)
	{
		
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	protected DefinesView SetHandler(DefinesView view) {
		// A null view gets a new DefinesWebView; any other view is cast and used as the activity's
		// web view.
		if(view == null) {
			definesWebView = new DefinesWebView(this);
		}else {
			definesWebView = (DefinesWebView) view;
		}
		definesWebView.SetActivity(this);
		definesWebView.SetHandler(this);


		Bundle extras = getIntent().getExtras();
		String sZoomFactor;

		sZoomFactor = extras.getString("zoom");
		if (sZoomFactor == null) sZoomFactor = "";

		definesWebView.SetProgOn(true);
		definesWebView.SetZoomOn();

		Display display = getWindowManager().getDefaultDisplay(); 
	    float  sw = display.getWidth();
	    float  sh = display.getHeight();

	    if (ApplicationData.EP_DEBUG) Log.i("WebActivity", "zoom = " + sZoomFactor); 

	    // An explicit zoom extra is parsed as an integer; without it, landscape uses 125 and
	    // portrait 75, so a 1280 by 720 display gets 125.
	    if (!sZoomFactor.equals(""))
	    {
	    	definesWebView.SetZoomFactor( Integer.parseInt(sZoomFactor) );
	    }
	    else if (sw > sh)
		 {
		 	definesWebView.SetZoomFactor( 125 );
		 }
		 else
		 {
		 	definesWebView.SetZoomFactor( 75 );
		 }

		return definesWebView;
	}

	public void WebViewCreated(WebView view) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling in onDestroy stops pending web view work after the activity is torn down.
		if (definesWebView != null) {
			definesWebView.Cancel();
		}
	}
}
