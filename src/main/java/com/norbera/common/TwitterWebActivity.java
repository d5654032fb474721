/*
 * Shows a Twitter search feed in a web view under a header with settings and send buttons, and
 * stores Twitter credentials once they are verified. SetHandler builds the layout, shows a
 * progress dialog and asks TwitterData for the configured search URL; TwitterData answers through
 * TwitterDataUpdate or TwitterDataUpdateFailed, which fill the web view and dismiss that dialog.
 * The settings button opens a username/password dialog whose "user:ok" tag starts
 * TwitterVerifyAsync, and its onPostExecute either saves the credentials or reopens the dialog.
 * alertDialog, userEdit and passEdit are created once and shared by both paths.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

public class TwitterWebActivity extends NorbeRaActivity implements TwitterDataHandler, View.OnClickListener, DefinesWebViewHandler {

	/**
	 * Created in SetHandler and dereferenced in TwitterDataUpdate, so the data callbacks depend on
	 * SetHandler having run first.
	 */
	private TwitterData twitterData = null;
	
	private DefinesWebView webView = null;
	

	static final int DIALOG_USERNAME_ID = 0;

	/**
	 * Built on the first settings click or failed verification and then reused; the "user:ok" and
	 * "user:cancel" branches dismiss it and assume it already exists.
	 */
	AlertDialog alertDialog;
	private EditText userEdit = null;
	private EditText passEdit = null;
	AlertDialog.Builder builder;

	ProgressDialog progDialog;

	@Override
	protected boolean BuildActivityAfterViewsCreated(){
		return true;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState){
		return true;
	}

	@Override
	protected boolean HasHandler(){
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view){

		DefinesLinearView l;
		Context context = getBaseContext();

		l = new DefinesLinearView(context, false);
		

		// Stash a reference to the webView.
		webView = (DefinesWebView) view;
		// Color.parseColor throws IllegalArgumentException if the configured background string is
		// not a recognised colour.
		webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(getBaseContext()).EP_BACKGROUND_COLOR));
		webView.SetHandler(this);
		
		// "twitter:settings" and "twitter:send" below are the values onClick compares against view
		// tags.
		DefinesTitleButtonHeaderView twitterTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		
		// Create right button icons via menu.
		twitterTitleButtonHeaderView.SetButton(context, "twitter:settings", "menuab_settings_xml", "R1");
		twitterTitleButtonHeaderView.SetButton(context, "twitter:send", "menuab_twitter_xml", "R2");
		
		twitterTitleButtonHeaderView.SetTitleImage("tweet_image");
		twitterTitleButtonHeaderView.SetText(EPLocal.GetString(121));

		l.AddDefinesView(twitterTitleButtonHeaderView, context);
		l.AddDefinesView(webView, context);

		// Shown before the request so either callback can dismiss it; being cancelable lets the
		// user close it if no answer arrives.
		progDialog = ProgressDialog.show(this, "", EPLocal.GetString(153), true);
		progDialog.setCancelable(true);


		// Connect to twitter data manager
		twitterData = new TwitterData(context, this);


		// Request the twitter data.
		String twitter_search_url = ApplicationData.GetDefine(context, "TWITTER_SEARCH_URL");
		// The outcome arrives asynchronously through TwitterDataUpdate or TwitterDataUpdateFailed.
		twitterData.Request(twitter_search_url);


		return l;

	}

	// The twitter data has been updated.
	public void TwitterDataUpdate(Context context) {
		if ( this.twitterData.GetNumTwitterItems() > 0 ) {
			// Get the twitter items from the JSON data
			String html = twitterData.GetTwitterItemsAsHtml();

			if ( html != null ) {

				html.replace("http://a1.twimg.com/", "");

				// Build the items as the HTML to be displayed
				webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
				webView.loadString(html, "http://a1.twimg.com/");
			}

		} else {
			// With zero items a "no items" page is loaded with an empty base URL instead.
			String html = twitterData.GetTwitterNoItemsFoundAsHtml();
			webView.SetBackgroundColor(Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR));
			webView.loadString(html, "");
		}

		// The null and isShowing checks keep dismissal harmless when the user has already
		// cancelled the dialog.
		if ( this.progDialog != null && this.progDialog.isShowing() ) {
			this.progDialog.dismiss();
		}

	}
	
	public void TwitterDataUpdateFailed(){
		// The failure page is just localized string 157 wrapped in a bare html body.
		String html = "<html><body>";
		html += EPLocal.GetString(157);
		html += "</body></html>";

		webView.loadString(html);

		if ( this.progDialog != null && this.progDialog.isShowing() ) {
			this.progDialog.dismiss();
		}

	}

	// Load the topic just selected.
	// Return false if we handled this internally, else return true.
	public boolean WebLoad(String targetUrl) {
		
		// Every link is handed to an external web activity, and the method always reports it as
		// handled here.
		NorbeRaLaunchFactory.LaunchExternalWebActivity(this, this, targetUrl);
		return false;
		
	}
	
	public void ExternalLink(String url){
		NorbeRaLaunchFactory.LaunchWebActivity(this, this, url);
	}
	
	public void WebError(){
		// On a load error the view steps back one page if it has history; otherwise it is left as
		// it is.
		if ( webView.canGoBack() )
			webView.goBack();
	}

	public void CallDidYouKnow(Context context, int dyk) {
	}
	public boolean WebLink(String path) { return true; }
	public boolean LoadURN(String urn) { return true; }
	public boolean LoadURN(String urn, String arg) { return true; }
	public void OnCancel(){ return; }

	@Override
	public void WebViewCreated(WebView webview){
		return;
	}

	/**
	 * Handles all clicks from buttons on the header.
	 * @param view The button that was clicked.
	 */
	@Override
	public void onClick(View view){

		// The tag is cast to String, so a view carrying a tag of another type would throw
		// ClassCastException here.
		if ( view.getTag() != null ) {
			String tag = (String)view.getTag();
			if ( tag.equals("twitter:settings") ) {

				builder = new AlertDialog.Builder(this);

				if (userEdit == null)
					userEdit = new EditText(this);

				if (passEdit == null)
					passEdit = new EditText(this);

				String user = ApplicationData.GetUsername(this, "urn:norbera:udent:twitter");
				String pass = ApplicationData.GetPassword(this, "urn:norbera:udent:twitter");

				// Stored values fill the fields only when a username exists; with none, the fields
				// keep whatever text they held before.
				if ( user.length() > 0 ) {
					userEdit.setText(user);
					passEdit.setText(pass);
				}

				// The dialog view is built only once, so later clicks reuse the same fields and
				// layout.
				if (alertDialog == null) {
					View v = NorbeRaViewFactory.CreateUsernameDialogView(this, this, "nav_twitter", EPLocal.GetString(156), "", null, null, userEdit, passEdit);
					builder.setView(v);
					alertDialog = builder.create();
				}

				alertDialog.show();

			} else if ( tag.equals("twitter:send") ) {

				NorbeRaLaunchFactory.LaunchTweetActivity(this, view.getContext());

			} else if ( tag.equals("user:ok") ) {

				alertDialog.dismiss();

				// Create the ProgressBar
				if (progressBar == null) {
					// progressBar is inherited, so it is created lazily here before verification
					// starts.
					CreateProgressBar();
				}

				// Show the progress bar
				if (progressBar != null) {
					progressBar.show();
					progressBar.setTitle("");
				}

				if (progressBar != null) {
					progressBar.setMessage("Verifying Credentials ...");
				}

				// Validate the users credentials.
				TwitterVerifyAsync task = new TwitterVerifyAsync();
				// Verification runs in the background; the result is handled in onPostExecute on
				// the UI thread.
				task.execute();
				


			} else if ( tag.equals("user:cancel") ) {

				alertDialog.dismiss();

			} else if (view.getTag().equals("HomeButton")) {
				// Only "HomeButton" reaches the base activity; any other unmatched tag is ignored.
				super.onClick(view);
			}

		}
	}
	
    private class TwitterVerifyAsync extends AsyncTask<Void, Void, Void> {

    	/**
    	 * Written in doInBackground and read in onPostExecute to choose between saving and
    	 * re-prompting.
    	 */
    	boolean authInvalid = false;
    	String user = "";
    	String pass = "";

        protected Void doInBackground(Void... voids){
        	
        	user = userEdit.getText().toString();
        	pass = passEdit.getText().toString();
        	
        	// An empty username is rejected without a network call: user "" sets authInvalid true
        	// and the dialog reopens.
        	if ( user.length() > 0 ) {
	        	boolean success = TwitterUtility.GetTwitterAccess(TwitterWebActivity.this, user, pass);
	        	
	        	if ( !success)
	        		authInvalid = true;
	        	else
	        		authInvalid = false;
        	} else {
        		authInvalid = true;
        	}
        	
        	return(null);
        	
        }
    	
        protected void onPostExecute(Void unused){
            // Hide the progress bar
            if ( progressBar != null ) {
            	progressBar.dismiss();
            }

            if (authInvalid) {
                Toast.makeText(TwitterWebActivity.this, "Invalid username and password" , Toast.LENGTH_SHORT).show();
                
				// The dialog is reopened with the text the user entered so it can be corrected; an
				// existing alertDialog is reused.
				builder = new AlertDialog.Builder(TwitterWebActivity.this);

				if (userEdit == null)
					userEdit = new EditText(TwitterWebActivity.this);

				if (passEdit == null)
					passEdit = new EditText(TwitterWebActivity.this);

				userEdit.setText(user);
				passEdit.setText(pass);

				if (alertDialog == null) {
					View v = NorbeRaViewFactory.CreateUsernameDialogView(TwitterWebActivity.this, TwitterWebActivity.this, "nav_twitter", "Twitter Authentication", "", null, null, userEdit, passEdit);
					builder.setView(v);
					alertDialog = builder.create();
				}

				alertDialog.show();
				

            } else {
            	
                // Credentials are saved only after GetTwitterAccess returned true, under the same
                // key the settings dialog reads back.
                ApplicationData.SetUsername(TwitterWebActivity.this, "urn:norbera:udent:twitter", userEdit.getText().toString());
                ApplicationData.SetPassword(TwitterWebActivity.this, "urn:norbera:udent:twitter", passEdit.getText().toString());
                Toast.makeText(TwitterWebActivity.this, "Credentials validated", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
