/*
 * Hosts a web view that shows a remote http page, a caller-supplied HTML string, or a page read
 * from the html/ asset folder named by a URN, with placeholders filled in before loading. The
 * launching intent's url, error and str extras decide which of these
 * BuildActivityAfterViewsCreated takes. Link clicks and JavaScript calls from local pages are
 * routed to action handlers obtained from NorbeRaLaunchFactory by URN. Those handlers can rewrite
 * the page, run actions or decide whether a cancel closes the activity. Work that touches the view
 * from other threads is posted to the UI thread through the small Runnable classes.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EPWebActivity extends NorbeRaActivity implements DefinesWebViewHandler {

	/**
	 * Either built in BuildActivityAfterViewsCreated or supplied through SetHandler; the back-key
	 * and destroy handling check it for null.
	 */
	protected DefinesWebView definesWebView = null;
	protected NorbeRaWebViewReceiver webViewReceiver;
	
	/**
	 * Set from the intent's extras, with a missing extra becoming an empty string, and reused to
	 * look up the action handler on cancel.
	 */
	private String url = "";
	private String error = "";
	
	/**
	 * The web view that currently carries the JSListener bridge, kept so the bridge can be removed
	 * before an http address is loaded into it.
	 */
	private WebView bridgedWebView = null;
	
	/**
	 * Set by SetDimensions; when true, the page's width placeholder becomes widthWindow instead of
	 * the literal device-width.
	 */
	private boolean dimensionsSet = false;
	private int widthWindow = 0;
	private int heightWindow = 0;
	
	/**
	 * Carries a URN and error to the UI thread for RequestLoadURN.
	 */
	public class LoadRunnable implements Runnable {

        String urn;
		String error;
        
		public LoadRunnable(String newUrn, String newError) {
			this.error = newError;
			this.urn = newUrn;
		}

		public void run() {
			LoadURN(this.urn, this.error);
		}

    }
	
	public class ProgressDisplay implements Runnable {

        public String msg;
        
		public ProgressDisplay(String newMsg) {
			this.msg = newMsg;
		}

		public void run() {
			definesWebView.StartActivityIndicator(EPWebActivity.this, this.msg);
		}

    }

    public class ProgressDismiss implements Runnable {
        public void run() {
            definesWebView.StopActivityIndicator();
        }

    }
    
    public class ExternalJSListener {
         Context mContext;

         /** Instantiate the interface and set the context */
         ExternalJSListener(Context c) {
             mContext = c;
         }

         @JavascriptInterface
         public void ShowToast(String webMessage) {
         	
        	 Toast.makeText(mContext, webMessage, Toast.LENGTH_SHORT).show();
         }
         
         @JavascriptInterface
         public void RetrieveData(String urnDict) {
         	
        	 try {
        		 
        		 	// Expects a JSON object such as {"urn":"urn:..."} plus whatever fields the
        		 	// handler reads; a missing urn key makes getString throw JSONException, which
        		 	// is logged below.
        		 	JSONObject json = new JSONObject(urnDict);
				 
        		 	String commandUrn = json.getString("urn");
        		 	
        		 	if (commandUrn != null) {
        		 		
        		 		EPWebActionHandler actionObj = (EPWebActionHandler)NorbeRaLaunchFactory.CreateEPWebActionHandler(commandUrn, "");
        		 		
        		 		if (actionObj != null) {
        		 			
        		 			// A non-empty running message shows the indicator first; the handler
        		 			// then receives the whole parsed object together with this activity.
        		 			String message = actionObj.GetRunningMessage(commandUrn);
        		 			
        		 			if (message.length() > 0) {
        		 				StartActivityIndicator(message);
        		 			}
        		 			
							actionObj.ActionSubmitDict(json, EPWebActivity.this);
        		 			
        		 		} else {
        		 			
        		 			Log.e("EPWebActivity", "Unable to create an EPActionHandler for URN: " + commandUrn); 
        		 		}
        		 		
        		 	} else {
        		 		
        		 		Log.e("EPWebActivity", "No urn for this action");
        		 	}
        		 	
				} catch (JSONException e) {

					Log.e("EPWebActivity", "Unable to parse json array: " + e.getLocalizedMessage());
				}
         }
    }
    
	/**
	 * Created once per activity and attached to each non-http web view in WebViewCreated.
	 */
	private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener(this);

	public void ReloadBaseURL() {
		
		// History is cleared first so that Back after the reload finishes the activity instead of
		// returning to earlier pages.
		definesWebView.clearHistory();
		if (LoadURL() == false) {
			Log.e("WebActivity", "LoadURL failed");
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Back cancels pending work in the view, then steps back through web history; with no
    	// history or no view the activity finishes. Every key, Back included, returns false
    	// without reaching the base class handler.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (definesWebView != null) {
    			definesWebView.Cancel();
    			if (definesWebView.canGoBack()) {
    				definesWebView.goBack();
    			}else {
    				finish();
    			}
    		} else {
    			finish();
    		}
    		return false;
    	}
    	return false;
    }
 

    @Override
	public boolean WebLoad(String url) {

		return true;
	}
	
	/**
	 * Returns true for every url.
	 */
	public boolean WebResource(String url) {

		String param1 = "FORM?";
		int pos = url.indexOf(param1);
		
		if (pos != -1) {
			
			String data = url.substring(pos+5);
			data = URLDecoder.decode(data);
		}
		
		return true;
	}
    
	/**
	 * Callable from any thread because the indicator work is posted to the UI thread.
	 */
	public void StartActivityIndicator(String msg) {

		runOnUiThread(new ProgressDisplay(msg));
	}

	public void StopActivityIndicator() {

		runOnUiThread(new ProgressDismiss());
	}
	
	
	
	/**
	 * The exact cancel URN asks the handler for the current page's url whether to finish, and
	 * finishes outright when there is no handler. Other action URNs go to a handler made for the
	 * clicked URN, whose result is returned. Link URNs load another asset page. Anything else, and
	 * action URNs with no handler, return true.
	 */
	public boolean WebLink(String url) {
		
		if (url.equals("urn:norbera:all:webview:action:cancel") == true) {
			
			EPWebActionHandler actionObj = (EPWebActionHandler)NorbeRaLaunchFactory.CreateEPWebActionHandler(this.url, error);
			
			if (actionObj != null) {
				if (actionObj.CancelActionRequested(this)) finish();
				
			} else {
				finish();
			}
			
			return true;
			
		} else if (url.startsWith("urn:norbera:all:webview:action:") == true) {
			
			EPWebActionHandler actionObj = (EPWebActionHandler)NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error);
			
			if (actionObj != null) {
				
				return actionObj.Action(url, this);
			}
			
		} else if (url.startsWith("urn:norbera:all:webview:link:") == true) {

			LoadURN(url);
			
			return true;
		}
		
		return true;
	}
	

	/**
	 * Takes effect on the next LoadURN; a page already shown keeps the width it was loaded with.
	 */
	public boolean SetDimensions(int width, int height) {
		
		this.dimensionsSet  = true;
		this.widthWindow = width;
		this.heightWindow = height;
		
		return true;
	}
	
	/**
	 * For callers off the UI thread; the load runs later on the UI thread, so its boolean result
	 * is dropped.
	 */
	public void RequestLoadURN(String urn, String error) {
		
		runOnUiThread(new LoadRunnable(urn, error));
	}	
	
	@Override
	public boolean LoadURN(String urn) {
		
		return LoadURN(urn, "");
	}
	
	/**
	 * ParseURNForTypeAndActivity must yield exactly one value entry, the file name under html/.
	 * Zero or several entries, an unparseable URN, a failed read or the cancel URN all return
	 * false, so only a page handed to the view returns the view's load result.
	 */
	@Override
	public boolean LoadURN(String urn, String error) {
		
		String html;
		Context context = this.getBaseContext();
		String[] activity = new String [1];
		String[] type = new String [1];
		// Only the size and first element of value are read below.
		ArrayList<String> value = new ArrayList<String>();

		if (urn.equals("urn:norbera:all:webview:action:cancel") == true) {
			
			EPWebActionHandler actionObj = (EPWebActionHandler)NorbeRaLaunchFactory.CreateEPWebActionHandler(url, "");
			
			if (actionObj != null) {
				if (actionObj.CancelActionRequested(this) == true) {
					finish();
				}
				
			} else {
				finish();
			}

		} else if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, value)) {
		
			if (value.size() == 1) {
				
				// html stays empty if opening or reading the asset fails, which leads to the final
				// return false.
				html	   = "";
				AssetManager asset     = context.getAssets();
				
				InputStream is = null;
				try {
					is = asset.open("html/" + value.get(0));
					
					if (is != null) {
						BufferedReader r = new BufferedReader(new InputStreamReader(is));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = r.readLine()) != null) {
							total.append(line).append('\n');
						}
						html = total.toString();
						
						// For example, after SetDimensions(600, 800) a page containing
						// ##DEVICE_WIDTH## gets 600; without that call it gets device-width.
						if (dimensionsSet) {
							html = html.replace("##DEVICE_WIDTH##", "" + this.widthWindow);
						} else {
							html = html.replace("##DEVICE_WIDTH##", "device-width");
						}
						html = html.replace("##EP_USERPROFILE_POWERED_BY##", ApplicationData.GetDefine(context, "EP_USERPROFILE_POWERED_BY"));
						html = html.replace("##JQUERY_PATH##", "jquery/");
						html = html.replace("##IMAGES_PATH##", "images/");
						html = html.replace("##WWW_PATH##", "html/");
						html = html.replace("##ROOT_DOMAIN##", ApplicationData.GetDefine(context, "ROOT_DOMAIN"));
						
						// The handler for this URN may rewrite the substituted page; without one
						// the page loads as already substituted.
						EPWebActionHandler actionObj = (EPWebActionHandler)NorbeRaLaunchFactory.CreateEPWebActionHandler(urn, error);
						
						if (actionObj != null) {
							html = actionObj.ReplaceInPage(this, html);
						} else {
							if (ApplicationData.EP_DEBUG) Log.i("EPWebActivity", "Unable to create an EPActionHandler for URN: " + urn);
						}
						
					} else {
						Log.e("AboutActivity","open asset www/"+value.get(0)+" failed");
					}
					
				} catch (IOException ex) {
					Log.e("ManifestDownload","Unable to get www/" + value.get(0) + " from assets");
				} finally {
					// Close errors are ignored so they do not discard a page already read.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				
				if (html.length() != 0 ) {
					// The asset base URL lets the relative jquery/, images/ and html/ paths
					// written above resolve inside the app's assets.
					return definesWebView.loadString(html,"file:///android_asset/");
				}
				
			} else {
			
				Log.e("EPWebActivity", "Invalid number of entries in value field: " + urn);
			}
			
		} else {
			
			Log.e("EPWebActivity", "Unable to parse URN: " + urn);
		}
		
		return false;
	}
	
	/**
	 * Reloads from the URN saved from the intent, with no error text.
	 */
	protected boolean LoadURL() {
		
		return LoadURN(this.url);
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		
		Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");
		
		boolean result = true;
		
		// getExtras() is used directly, so the activity must be started with at least one extra.
		Bundle extras = getIntent().getExtras();
		
		url = extras.getString("url");
		error = extras.getString("error");
		String str = extras.getString("str");
		
		if (url == null)
			url = "";
		
		if (error == null)
			error = "";
		
		if (str == null)
			str = "";
		
		// The view is built here only when SetHandler has not already supplied one.
		if (definesWebView == null) {
			
			definesWebView = new DefinesWebView(getParent());
			definesWebView.SetHandler(this);
			definesWebView.SetProgOn(false);
			definesWebView.SetBackgroundColor(Color.TRANSPARENT);
			setContentView(definesWebView.BuildView(this));
		}
		
		// A nodialog extra switches to the plain platform theme; otherwise the view is sized 320
		// by 480.
		if (getIntent().hasExtra("nodialog")) {
			
			super.setTheme(android.R.style.Theme);
			
		} else {
			
			definesWebView.SetDimensions(320, 480);
		}
		
		// An http address loads directly when LaunchIfYouTube returns false, with the bridge
		// removed first so remote pages never see JSListener. Other values load str when given,
		// else the asset page by URN, passing error only when one is set.
		if (EPUtility.IsHTTP(url)) {
			
			if (DefinesWebView.LaunchIfYouTube(this, url) == false) {

				if (bridgedWebView != null) {
					bridgedWebView.removeJavascriptInterface("JSListener");
					bridgedWebView = null;
				}
				Log.e("DefinesWebView", "BuildView: Loading URL/STR");
				definesWebView.loadUrl(url);
				
			} else {
				
				result = true;
			}
			
		} else {
			
			if (str.equals("") == false) {
				
				definesWebView.loadString(str);
				
			} else {
				
				if (error.equals("") == false) {
					if (LoadURN(url, error) == false) {
						Log.e("WebActivity", "LoadURL failed: " + url + " " + error);
					}
				} else {
					if (LoadURL() == false) {
						Log.e("WebActivity", "LoadURL failed: " + url);
					}
				}
			}
		}
		
		return result;
	}
	
	public void CallDidYouKnow(Context context, int tipCount)
	{
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Binds a view created elsewhere to this activity as its handler; a null view returns null and
	 * leaves the current one in place.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {

		if (definesView == null) return null;
		definesWebView = (DefinesWebView)definesView;
		definesWebView.SetHandler(this);
		definesWebView.SetProgOn(false);
		super.setTheme(android.R.style.Theme);
		
		return definesView;
	}

	/**
	 * Any web error closes the activity.
	 */
	@Override
	public void WebError() {
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Calls Cancel on the view, as Back does, once the activity is destroyed.
		if (definesWebView != null) {
			
			definesWebView.Cancel();
		}
	}
	
	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
		
		this.webViewReceiver = webViewReceiver;
	}
	
	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return webViewReceiver;
	}

	/**
	 * Only non-http pages get the bridge, judged by url at the time the view is created; the view
	 * is remembered so a later http load can remove it.
	 */
	@Override
	public void WebViewCreated(WebView webview) {
		
		if (EPUtility.IsHTTP(url) == false) {
			webview.addJavascriptInterface(myJavaScriptInterface, "JSListener");
			bridgedWebView = webview;
		}
	}

	@Override
	public void OnCancel() {
		
		// Uses the current url and error; with no handler, only a debug log is written.
		EPWebActionHandler actionObj = (EPWebActionHandler) NorbeRaLaunchFactory.CreateEPWebActionHandler(url, error);
		if (actionObj != null) {
			actionObj.OnCancel();
		} else {
			if (ApplicationData.EP_DEBUG) Log.i("EPWebActivity", "Unable to create an EPActionHandler for URN: " + url);
		}
	}	
}
