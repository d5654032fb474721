/*
 * Shows a list of share buttons and turns the URN passed in the launching intent into a Twitter,
 * Facebook, LinkedIn or email share. BeforeActivityCreated reads that URN and parses it into the
 * activity, type and valueList fields, which every link and title builder reads afterward.
 * SetHandler lays out a header above the list, DefinesListViewItemView makes one tagged button per
 * position, and onClick routes each tag to a share method. Each share method assembles its text
 * from the parsed fields and the app defines, then hands off to NorbeRaLaunchFactory. The Twitter
 * path first runs a background task that shortens the link, and launches the tweet only when that
 * task finishes.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareActivity extends NorbeRaActivity implements 
		DefinesListViewHandler, 
		DefinesImageViewHandler,
		View.OnClickListener 
{
	/**
	 * List positions from DefinesListViewItemView are matched against these codes by GetIcon,
	 * GetText and GetActivity.
	 */
	static final int SHARE_TWITTER	= 0;
	static final int SHARE_FACEBOOK	= 1;
	static final int SHARE_EMAIL	= 2;
	static final int SHARE_LINKEDIN	= 100;

	/**
	 * NumDefinesListViewItems returns this count, so the list asks for positions 0, 1 and 2.
	 */
	static final int NUM_SHARE_TYPES = 3; 
	
	protected DefinesListView definesListView	= null;
	private	BaseAdapter loadHandlerAdapter		= null;

	String GetIcon(int idx) {
		String icon = "nav_twitter"; 

		switch(idx) {
	        case SHARE_TWITTER:
	        	icon = "nav_twitter";
	        	break;
	        case SHARE_FACEBOOK:
	        	icon = "nav_facebook";	
	        	break;
	        case SHARE_EMAIL:
	        	icon = "nav_email";	
	        	break;
	        case SHARE_LINKEDIN:
	        	icon = "nav_linkedin";	
	        	break;
	    }
		
		return icon;
	}

	/**
	 * Any code without a case yields "Invalid" as the button label.
	 */
	String GetText(int idx) {
		String text = "Invalid"; 

		switch(idx) {
	        case SHARE_TWITTER:
	        	text = "Twitter";
	        	break;
	        case SHARE_FACEBOOK:
	        	text = "Facebook";	
	        	break;
	        case SHARE_EMAIL:
	        	text = "Email";	
	        	break;
	        case SHARE_LINKEDIN:
	        	text = "LinkedIn";	
	        	break;
	    }
		
		return text;
	}

	/**
	 * The result becomes the button tag, and onClick compares it against these exact lowercase
	 * strings to pick a share method.
	 */
	String GetActivity(int idx) {
		String activity = "Invalid"; 

		switch(idx) {
	        case SHARE_TWITTER:
	        	activity = "twitter";
	        	break;
	        case SHARE_FACEBOOK:
	        	activity = "facebook";	
	        	break;
	        case SHARE_EMAIL:
	        	activity = "email";	
	        	break;
	        case SHARE_LINKEDIN:
	        	activity = "linkedin";	
	        	break;
	    }
		
		return activity;
	}
	
    /**
     * Stays empty when the intent carries no "urn" extra, because BeforeActivityCreated only logs
     * that failure.
     */
    String urn = "";
    /**
     * One-element arrays let ParseURNForTypeAndActivity write its outputs in place; type[0] names
     * the page used in links and title lookups.
     */
    String[] activity	= new String[1];
    String[] type		= new String[1];
    /**
     * Only element 0 is used as the id in links and titles, while LaunchShare joins every element.
     */
    ArrayList<String> valueList = new ArrayList<String>();

    /**
     * Builds the same page link as CreateLink, but writes the query separators as %3F and %26 so
     * the whole link can sit inside another URL's parameter. Only the first letter of type[0] is
     * capitalised, so "session" becomes "Session". When type[0] is null, "Session" is used. Unlike
     * CreateLink, it does not check the URN first.
     */
    String CreateLinkEscaped() {
    	String link = "http://appshare.example/";
    	link += "appinfo.php%3Fpage=";
    	
    	if (type[0] != null)
    	{
        	link += type[0].substring(0, 1).toUpperCase() + type[0].substring(1);
    	}
    	else
    	{
        	link += "Session";    		
    	}
    	// The root domain's subdomain serves as the version, with a fixed fallback when none can
    	// be extracted.
    	String ver = this.GetSubDomainFromRootDomain();
    	if (ver.length() == 0)
    		ver = "ep70";
    	
    	link += "%26project=";
    	link += ApplicationData.GetDefine(getBaseContext(), "EP_PROJECT_NAME");
    	link += "%26ver=";
    	link += ver;
    	link += "%26id=";
    	if (this.valueList.size() >= 1)
        	link += this.valueList.get(0);

    	link = link.replace(":", "%3A");
    	link = link.replace("/", "%2F");

    	return link;
    }
    
    String GetSubDomainFromRootDomain() {
		String rootDomain = ApplicationData.GetDefine(getBaseContext(), "ROOT_DOMAIN");
    	String[] urlSlashArray = rootDomain.split("/");
    	if (urlSlashArray.length == 3) {
	    	String[] urlDotArray = urlSlashArray[2].split("\\.");
	    	if (urlDotArray.length == 3)
	    		return urlDotArray[0];
    	}
    	
    	return "";
    }
    
    /**
     * Returns "" when the URN is not recognised. Email and Twitter sharing treat that empty result
     * as the cue to use their "Download the ... App" wording instead of a link.
     */
    String CreateLink() {
    	String link = "";

    	if (EPUtility.IsURN(urn))
    	{
        	link = "http://appshare.example/";
        	
        	String ver = this.GetSubDomainFromRootDomain();	
        	if (ver.length() == 0)
        		ver = "ep70";
        	
        	link += "appinfo.php?page=";
        	link += type[0].substring(0, 1).toUpperCase() + type[0].substring(1);
        	link += "&project=";
        	link += ApplicationData.GetDefine(getBaseContext(), "EP_PROJECT_NAME");
        	link += "&ver=";
        	link += ver;
        	link += "&id=";
        	if (this.valueList.size() >= 1)
            	link += this.valueList.get(0);
    	}
    	
		return link;
    }
    
    /**
     * Parts are joined with no separator after ROOT_DOMAIN, so that define must end with "/" for
     * the path to be well formed.
     */
    String CreateImg() {
    	String img = "";

    	img += ApplicationData.GetDefine(getBaseContext(), "ROOT_DOMAIN");
		img += "doc/clients/";
		img += ApplicationData.GetDefine(getBaseContext(), "EP_ORG_NAME");
		img += "/";
		img += ApplicationData.GetDefine(getBaseContext(), "EP_PROJECT_NAME");
		img += "/";
		img += "event_static_images/icon_large.png";

    	return img;
    }
   
    String CreateBannerImg() {
    	String img = "";

    	img += ApplicationData.GetDefine(getBaseContext(), "ROOT_DOMAIN");
		img += "doc/clients/";
		img += ApplicationData.GetDefine(getBaseContext(), "EP_ORG_NAME");
		img += "/";
		img += ApplicationData.GetDefine(getBaseContext(), "EP_PROJECT_NAME");
		img += "/";
		img += "event_static_images/event_banner_sta_p@2x.png";

    	return img;
    }

    /**
     * For a recognised URN, the title is fetched through a new URN built from type[0], "title" and
     * the first value. Titles over 100 characters are cut to 99. Otherwise the urn field is
     * treated as a media URL and looked up in the "mediaext" table. A name is returned only when
     * exactly one row matches; anything else gives "".
     */
    String CreateUnEscapedTitle() {
    	Context context = getBaseContext();
    	String title = "";

    	if (EPUtility.IsURN(urn))
    	{
    		// This local shadows the urn field, which the surrounding branch test read.
    		String urn = EPUtility.CreateURN(type[0], "title", valueList.get(0));
			title = NorbeRaLaunchFactory.RetrieveValueFromURN(context, urn);
    		if (title.length() > 100)
    			title = title.substring(0, 99);
		}
    	else
    	{
    		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "mediaext");
    		if (mediaTable != null)
    		{
    			ArrayList<String> idList = new ArrayList<String>();
    			mediaTable.GetTableSearchId("mediaurl", urn, idList);
    			if (idList.size() == 1)
    			{
    				MediaData mediaData = new MediaData();
    				if (mediaTable.GetTableData(idList.get(0), mediaData))
    				{
    					title = mediaData.GetName();
    				}
    			}
    		}
    	}

		return title;
    }

    String CreateEscapedTitle() {
    	// Only spaces are percent-encoded here; other characters in the title pass through
    	// unchanged.
    	String tmp = CreateUnEscapedTitle().replace(" ", "%20");
    	tmp.replace("-", " ");
	
    	return tmp;
    }
    
    /**
     * Reads one byte at a time until read returns -1. ByteArrayOutputStream.toString then decodes
     * the bytes with the platform default charset.
     */
    public static String readInputStreamAsString(InputStream in) 
    throws IOException {

    	BufferedInputStream bis = new BufferedInputStream(in);
    	ByteArrayOutputStream buf = new ByteArrayOutputStream();
    	int result = bis.read();
    	while(result != -1) {
     	 		byte b = (byte)result;
      		buf.write(b);
      		result = bis.read();
    	}        
    	return buf.toString();
	}
    
    /**
     * The progress dialog is created before the task starts, and GetTwitterTinyURL.onPostExecute
     * dismisses it once the tweet activity is launched.
     */
    void twitterButtonPressed() {
        CreateProgressBar();
    	if (progressBar != null)
    	{
        	progressBar.setTitle("Working");
        	progressBar.setMessage("Shortening URL ...");
    	}
        GetTwitterTinyURL tinyURLTask = new GetTwitterTinyURL();
        tinyURLTask.execute();
    }

    /**
     * Builds a mobile Facebook feed-dialog URL carrying the escaped link, the large icon image,
     * the conference name and a caption, then opens it in the in-app web activity.
     */
    void facebookButtonPressed() {
        String url = "http://m.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID";
		String link = CreateLinkEscaped();
        if (link.length() > 0)
        	url += "&link=" + link;
				
		url += "&picture=";
		url += CreateImg();
				
		url += "&name=";
		url += ApplicationData.GetDefine(getBaseContext(), "CONFERENCE_NAME");
			 
        url += "&caption=";
    	{
			// For a URN, the caption reads "app name | title". Otherwise it is a download sentence
			// naming the conference and the media title.
			if (EPUtility.IsURN(urn))
			{
				url += ApplicationData.GetDefine(this, "EP_APP_NAME").replace(" ", "%20");
        		url += "%20%7C%20";
        		url += CreateEscapedTitle();
			}
			else
			{
				// The replace acts only on the literal text; the conference name and title
				// appended next keep their raw spaces.
				url += "Download the '".replace(" ", "%20");
				url += ApplicationData.GetDefine(getBaseContext(), "CONFERENCE_NAME");
				url += "' App to view \"".replace(" ", "%20");
				url += CreateUnEscapedTitle();
				url += "\"";
			}
    	}
        
        url += "&redirect_uri=http://www.appshare.example/OperationComplete.html";
        url += "&display=touch";
        
        if (ApplicationData.EP_DEBUG) Log.i("ShareActivity", "Share Facebook: " + url);
	    NorbeRaLaunchFactory.LaunchWebActivity(this, this, url);
    }
    
    /**
     * Both the title and the summary use the escaped title, and the title is prefixed with the app
     * name and an encoded " | ".
     */
    void linkedinButtonPressed() {
    	String link = CreateLinkEscaped();
        String url = "http://www.linkedin.com/shareArticle?mini=true&url=";
        url += link;
 
        url += "&title=";
        url += ApplicationData.GetDefine(this, "EP_APP_NAME").replace(" ", "%20");
        url += "%20%7C%20";
        url += CreateEscapedTitle();

        url += "&source=";
        url += "powered%20by%20NorbeRa";
        
        url += "&summary=";
        url += CreateEscapedTitle();

        url += "&_mSplash=1";

        if (ApplicationData.EP_DEBUG) Log.i("ShareActivity", "Share LinkedIn: " + url);
	    NorbeRaLaunchFactory.LaunchWebActivity(this, this, url);
    }

    /**
     * When CreateLink gives a link, the subject and row name are "conference | title". Otherwise
     * the row name becomes a download sentence and the subject is just the conference name. The
     * Email object must be used in order, InitEmail, then PushTableRow, then FinishEmail, and its
     * result becomes the body. No image and no recipient are set.
     */
    void emailButtonPressed() {
        String img = "";
		String link = CreateLink();
		
        String subject = "";
        subject += ApplicationData.GetDefine(this, "CONFERENCE_NAME");
		if (link.length() > 0)
		{
	        subject += " | ";
        	if (this.valueList.size() >= 1)
        		subject += CreateUnEscapedTitle();
		}
				        
        String name = "";

		if (link.length() > 0)
		{
	        name = ApplicationData.GetDefine(this, "CONFERENCE_NAME");
	        name += " | ";
	        name += " ";
        	if (this.valueList.size() >= 1)
        		name += CreateUnEscapedTitle();
		}
		else
		{
			name += "Download the '";
			name += ApplicationData.GetDefine(this, "CONFERENCE_NAME");
			name += "' App to view \"";
			name += CreateUnEscapedTitle();
			name += "\"";
		}
		        
		Email email = new Email();
		email.InitEmail(subject);

        email.PushTableRow(name, link, img, this.type[0], "", false);
        
        String val = email.FinishEmail(this);
        
        NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", subject, val);
    }
    
    void LaunchShare(String name) {
        // For name "x" and values a, b this yields "urn:norbera:allshare|x:a|b".
        String urn = "urn:norbera:all";
    	urn += "share|";
    	urn += name;
    	urn += ":";

    	for (int idx = 0; idx < this.valueList.size(); ++idx)
    	{
        	urn += this.valueList.get(idx);
        	if (idx < this.valueList.size() - 1)
        		urn += "|";
		}

    	NorbeRaLaunchFactory.LaunchURN(this, urn);
    }
    
	/**
	 * Draws the named drawable at the top-left of a new 25x25 ARGB bitmap. When GetResourceByName
	 * returns 0, the bitmap comes back blank.
	 */
	Bitmap CreateTextIcon(String txt, String img) {
		Context context = getBaseContext();
		
		Bitmap butImg = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
		Canvas butCanvas = new Canvas();

		butCanvas.setBitmap(butImg);
		
	 	Paint butPaint = new Paint();
	 	butPaint.setAntiAlias(true);
	 	butPaint.setColor(Color.BLACK);

	 	Bitmap iconImg;
		
	 	int id = ApplicationData.GetResourceByName(img, "drawable", context);
	 	if (id != 0)
	 	{
	 		iconImg = BitmapFactory.decodeResource(getBaseContext().getResources(), id);
	 		butCanvas.drawBitmap(iconImg, 0, 0, butPaint);
	 	}
	 	
	 	return butImg;
	}

	/**
	 * Builds a new row on every call rather than reusing convertView. Each row is a centred layout
	 * holding one button, tagged through GetActivity so onClick can route it.
	 */
	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		Context context = getBaseContext();

		LinearLayout linLayout = new LinearLayout(context);
        linLayout.setMinimumHeight(60);
        linLayout.setGravity(Gravity.CENTER);

		Button button = new Button(context);

		String tag = this.GetActivity(position);
		button.setTag(tag);
		button.setOnClickListener(this);

		// The button spans the screen width minus 40 pixels.
		button.setMinimumWidth(NorbeRaActivity.screenWidth - 40);
		String img = this.GetIcon(position);
        if (NorbeRaActivity.bHighDensity)
        	img += "@2x";
        Bitmap bmp = ApplicationData.GetBitmapFromAssetImages("images/" + img, context);
        BitmapDrawable d = new BitmapDrawable(bmp);
        // The bitmap is marked at density 240 for the "@2x" asset and 160 otherwise, so the icon
        // is scaled for the matching screen density.
        if (NorbeRaActivity.bHighDensity)
        	d.setTargetDensity(240);
        else
        	d.setTargetDensity(160);
        button.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		button.setText(this.GetText(position));

        linLayout.addView(button);
		
        return linLayout;
	}

	@Override
	public int NumDefinesListViewItems() {
    	return ShareActivity.NUM_SHARE_TYPES;
	}

	@Override
	public void DefinesListViewOnItemClick(View arg1, int arg2) {
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // A missing extras bundle throws here, and the exception is only logged, so parsing below
        // runs on the empty string.
        try { 
        	this.urn = this.getIntent().getExtras().getString("urn");
        } catch (Exception e) {
            Log.e("SessinoViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
        }
        EPUtility.ParseURNForTypeAndActivity(this.urn, this.activity, this.type, this.valueList);
        
        return true;
	}
	
	/**
	 * Places the header row and the supplied list view in one vertical layout. The list view is
	 * registered with this activity as handler, so item views and count come from the methods
	 * above.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		Context context = getBaseContext();

		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);

		DefinesLinearView horLayout = new DefinesLinearView(context, true);
		horLayout.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
		horLayout.SetGravity(Gravity.CENTER);
		
		DefinesTitleButtonHeaderView titleView = 
			new DefinesTitleButtonHeaderView(this, this, this.IsRoot());

		titleView.SetText(EPLocal.GetString(109));

		horLayout.AddDefinesView(titleView, context);

		definesListView = (DefinesListView) definesView;
		((DefinesListView)definesView).SetSeparator(false);
		((DefinesListView)definesView).SetHandler(this);
		verLayout.AddDefinesView(horLayout, context);
		verLayout.AddDefinesView(definesListView, context);
		return verLayout;
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
    	// The adapter is created once on first request and reused afterward.
    	if (loadHandlerAdapter == null) 
    		loadHandlerAdapter = new CustomViewAdapter(this);
    	return loadHandlerAdapter;
	}

	/**
	 * Prepares the tweet text off the UI thread; the link field carries the result from
	 * doInBackground to onPostExecute.
	 */
	private class GetTwitterTinyURL extends AsyncTask<URL, Integer, Long> {
		
		String link = "";

		@Override
		protected Long doInBackground(URL... params) {
			link = CreateLink();
			// With a link, it is URL-encoded in UTF-8 and appended to the shortener base URL,
			// using 5 second connect and read timeouts. The first seven characters of the response
			// are dropped and the rest kept. On a malformed URL or I/O error only a log entry is
			// written, and the unshortened link is kept.
			if (link.length() > 0)
			{
	        	String url = ApplicationData.GetDefine(ShareActivity.this, "EP_LINK_SHORTENER_URL");
	        	
	        	try {
	        		url += java.net.URLEncoder.encode(link, "UTF-8");
	        		URL text = new URL(url);
	                URLConnection conn = text.openConnection();
	                conn.setConnectTimeout(5000);
	                conn.setReadTimeout(5000);
	                InputStream is = conn.getInputStream();
	                if (is != null) {
	                	String body;
	                	try {
	                		body = readInputStreamAsString(is);
	                	} finally {
	                		is.close();
	                	}
	                	if (body.length() >= 7)
	                		link = body.substring(7, body.length());
	                }
	        		else
		        		link = "";

	            } catch (MalformedURLException e) {
	            	Log.e("ShareActivity", "MalformedURLException: " + e.getLocalizedMessage());
	            } catch (IOException e) {
	            	Log.e("ShareActivity", "IOException: " + e.getLocalizedMessage());
	            }
			}
			else
			{
				Context context = getBaseContext();
				int removeLength = ApplicationData.GetDefine(context, "TWITTER_HASH_TAG").length();
		
				link += "Download the '";
				link += ApplicationData.GetDefine(context, "CONFERENCE_NAME");
				link += "' App to view '";
				link += CreateUnEscapedTitle();
				link += "'";
				// Leaves room for the hashtag: with a 10-character TWITTER_HASH_TAG, a
				// 150-character sentence is cut to 127 characters, trailing spaces are trimmed,
				// and "..." is appended.
				if (link.length() > 137)
				{
					link = link.substring(0, 137 - removeLength);
					while(link.endsWith(" "))
						link = link.substring(0, link.length() - 1);
					link += "...";
				}
				// Only colons are encoded in this fallback message.
				link = link.replace(":", "%3A");
			}
			return null;
		}

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    }

	    /**
	     * Runs on the UI thread, so it wraps the link as the single value of a "twitter"/"msg"
	     * URN, launches the tweet activity and closes the dialog.
	     */
	    @Override
	    protected void onPostExecute(Long result) {
        	ArrayList<String> list = new ArrayList<String>();
        	list.add(link);
        	String urn = EPUtility.CreateURN("twitter", "msg", list);
            NorbeRaLaunchFactory.LaunchTweetActivity2(ShareActivity.this, urn);
            if (progressBar != null)
            {
            	progressBar.dismiss();
            }
	    }
	}
	
	@Override
	public void OnDefinesImageViewUpdate(String url) {
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String url) {
	}

    @Override
    public void CallDidYouKnow(Context context, int type) {
    }

	/**
	 * Routes by the button tag set in DefinesListViewItemView; "HomeButton" goes to the base
	 * class, and any other tag is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().equals("twitter"))
			twitterButtonPressed();
		else if (v.getTag().equals("linkedin"))
			linkedinButtonPressed();
		else if (v.getTag().equals("facebook"))
			facebookButtonPressed();
		else if (v.getTag().equals("email"))
			emailButtonPressed();
		else if (v.getTag().equals("HomeButton"))
			super.onClick(v);
	}
}
