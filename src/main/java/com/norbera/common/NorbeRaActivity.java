/*
 * Provides an ActivityGroup base for screens described by layout and activity definitions.
 * onCreate reads mode flags and names from the launching intent, and SetupActivity then builds one
 * of three things, calling subclass hooks before and after: a bottom tab bar, an overflow list of
 * items, or a view tree from the defined activity. Static CreateIntent methods turn a layout index
 * or an activity name into an intent, resolving an optional base activity and mapping its name to
 * a concrete screen class. The tab screen also runs a splash, app-password and sponsor-logo
 * sequence through message handlers. Result codes travel back up the stack through
 * onActivityResult until a root screen exits, restarts or switches tabs, while static fields share
 * screen metrics, tab count and notification state across every instance.
 */
package com.norbera.common;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import com.norbera.unittest.UnitTestActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * As TabContentFactory it returns null, because tabs here are built from intents. As
 * OnClickListener it receives clicks from the tab buttons and from the tagged buttons of the
 * authentication dialog.
 */
public abstract class NorbeRaActivity  extends ActivityGroup implements TabContentFactory, OnClickListener, DefinesSlideViewHandler, NorbeRaLaunchFactoryHandler, UserProfileHandler {
	// Sub classes must define these functions
	abstract protected boolean BeforeActivityCreated(Bundle savedInstanceState);
	/**
	 * Runs at the end of SetupActivity, whether or not a view was built, and a false return is
	 * only logged. The earlier BeforeActivityCreated hook differs: a false return from it makes
	 * SetupActivity finish the activity and skip this call.
	 */
	abstract protected boolean BuildActivityAfterViewsCreated();
	/**
	 * When true, SetupActivity passes the view definition through SetHandler before building it.
	 * In the fallback with no defined activity, SetHandler receives null and its return is used as
	 * the whole definition.
	 */
	abstract protected boolean HasHandler();
	abstract protected DefinesView SetHandler(DefinesView definesView);
	/**
	 * Called from onClick with the tab index (button id minus one) and from onResume with 0; the
	 * static DidYouKnow helper shows each tip once.
	 */
	abstract public void CallDidYouKnow(Context context, int tab);
	
	/**
	 * Result codes passed between screens through setResult and onActivityResult; EP_CRASH_EMAIL
	 * is compared there against the request code, not the result code.
	 */
	public static final int EP_RESULT_EXIT  		= 10;
	public static final int EP_RESULT_BACK_TO_MENU 	= 11;
	public static final int EP_RESULT_NORMAL 		= 12;
	public static final int EP_RESULT_RESTART 		= 13;
	public static final int EP_CRASH_EMAIL 			= 14;
	/**
	 * Menu choices travel up as EP_MENU_BUTTON plus the layout index, so any result of 100 or more
	 * names an item: 102 means layout item 2.
	 */
	public static final int EP_MENU_BUTTON			= 100;
	
	/**
	 * Message codes for splashHandler, which steps from STARTSPLASH to STOPSPLASH to STARTLOGO to
	 * STOPLOGO.
	 */
	private static final int STARTSPLASH	= 10;
	private static final int STOPSPLASH		= 11;
	private static final int STARTLOGO      = 12;
	private static final int STOPLOGO	    = 13;
	
	/**
	 * Milliseconds. The splash image shows at least 5.5 s, and STOPSPLASH reschedules itself by
	 * this amount while it has to wait; the sponsor logo then shows for 3 s.
	 */
	private static final long SPLASHTIME = 5500L;
	private static final long LOGOTIME   = 3000L;
	
	/**
	 * Number of slots on the tab bar, shared by all instances. Only CreateTabs sets it, to 5 or 7
	 * capped at the item count. CreateList, SwitchToTab and the list click handler use it to map
	 * positions to layout indexes, so they depend on a tab screen having been built first.
	 */
	private static int     		maxTabs      	 	= 0;
	
	/**
	 * Set by the first MANIFEST_UPDATE broadcast any instance receives, so only one alert is
	 * raised per process until SetNotified(false) clears it.
	 */
	private static boolean		bNotified		 	= false;

	/**
	 * Screen values shared across instances, filled by CreateTabs and GetOrientation; until then
	 * they describe a 160 dpi, 320x480 portrait screen. bHighDensity is only ever set to true in
	 * this class, never back to false.
	 */
	public static int			iDensity      	 	= 160;
	public static boolean		bHighDensity 	 	= false;
	public static boolean		bLandscape   	 	= false;
	public static int			screenWidth      	= 320;
	public static int			screenHeight     	= 480;
	public static int			nominalWidth      	= 320;
	public static int			nominalHeight     	= 480;
	/**
	 * Holds one of the four constants below. UpdateResolutionSetting chooses it and
	 * AdjustAndSetBannerImage reads it to pick the banner file.
	 */
	public static int		 	resolutionSetting	= 0;
	
	public static final int		NORMAL_PORTRAIT		= 0;
	public static final int		NORMAL_LANDSCAPE	= 1;
	public static final int		HIGH_PORTRAIT		= 2;
	public static final int		HIGH_LANDSCAPE		= 3;
	
	/**
	 * SharedPreferences file in which DidYouKnow records each tip id it has already shown.
	 */
	public static final String PREFS_NAME = "DidYouKnowPrefs";
	
	protected String  			urn    					   = "";

	public  ImageView	 		bannerImgView 			   = null;
	public  LinearLayout	 	bannerLayout 			   = null;
	/**
	 * Shared guard so the splash loop starts the login page or password dialog only once while
	 * authentication is pending.
	 */
	protected  static boolean	appPasswordAuthRunning	   = false;
	protected  static int lastTab	   = 0;
	protected  static int curTab	   = 0;
	protected  static int lastSeg	   = 0;
	protected  static int curSeg	   = 0;

	protected ProgressDialog 	progressBar	    	= null;
	/**
	 * The splash view and the RelativeLayout that stacks it over the tab host; CreateTabs or
	 * CreateSplash creates them, and STOPLOGO drops the splash view.
	 */
	private   ImageView      	splashImageView 	= null;
	private   RelativeLayout 	relLayout			= null;
	
	protected  ManifestDownload	manifest			= null;
	/**
	 * When true, STOPSPLASH keeps postponing itself and onResume skips opening the database; this
	 * class only reads it.
	 */
	protected boolean			unpackingManifest 	= false;
	
	/**
	 * Mode flags copied from the launching intent in onCreate. SetupActivity tests bTabs, then
	 * bList, then bDefine. bRoot marks a screen hosted directly in a tab, which changes how the
	 * back key, menu choices and result codes are handled.
	 */
	protected boolean        	bTabs          		= false;
	protected boolean        	bList          		= false;
	protected boolean        	bDefine        		= false;
	protected boolean        	bRoot        		= false;
	protected boolean        	bBase        		= false;
	protected TabHost           tabHost             = null;
	/**
	 * name and activityName also come from the extras; name is passed as the layout name when a
	 * test item is inserted into the tabs.
	 */
	protected String            name                = "";	
	protected String        	activityName        = "";
	protected String        	baseActivityName    = "";
	protected boolean       	bSegment    		= false;
	protected int	            layoutIndex         = 0;
	
	/**
	 * The definitions named by activityName and by baseActivityName, looked up in SetupActivity;
	 * when the base exists, its view definition is the one built.
	 */
	protected DefinesActivity	activity	        = null;				 // Full activity name
	protected DefinesActivity	baseActivity	    = null;				 // Base activity name
	protected NorbeRaActivityReceiver receiver           = null;

	protected BroadcastReceiver	broadcastReceiver	= null;
	protected BroadcastReceiver br_close			= null;

    protected DefinesView       definesView         = null;

    public AlertDialog          alertDialogNoWifi   = null;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back on a root screen asks for confirmation and, on OK, exits with EP_RESULT_EXIT. On a
        // screen built with the tabs flag it does nothing here. Any other screen finishes with
        // EP_RESULT_NORMAL. Home finishes with EP_RESULT_BACK_TO_MENU.
        if   (keyCode == KeyEvent.KEYCODE_BACK)   
        {  
        	if (bRoot) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(EPLocal.GetString(224))
				       .setCancelable(false)
				       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				       		   NorbeRaActivity.this.setResult(EP_RESULT_EXIT);
				               NorbeRaActivity.this.finish();
				           }
				       })
				       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });	        		
				AlertDialog alert = builder.create();
				alert.show(); 
				return false;          		
        	}
        	else if (bTabs) {	        		
        		return false;
        	}
        	// set result code appropriately
            setResult(EP_RESULT_NORMAL);
		    finish();
        	return false;
        }  
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
        	setResult(EP_RESULT_BACK_TO_MENU);
        	finish();
        	return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {        	
        	Context context = this.getBaseContext();
        	// Menu and search finish with EP_RESULT_EXIT while authentication is still required:
        	// the app_auth setting is false and the EP_APP_PW_SETTING define is not "Disabled".
        	// Otherwise menu returns false, and search opens the global search and consumes the
        	// key.
        	if ( !ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) &&
        			!ApplicationData.GetDefine(this,"EP_APP_PW_SETTING").equals("Disabled"))
			{
        		setResult(EP_RESULT_EXIT);
        		finish();
        		return true;
			}
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	Context context = this.getBaseContext();
        	if ( !ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) &&
					!ApplicationData.GetDefine(this,"EP_APP_PW_SETTING").equals("Disabled"))
        	{
        		setResult(EP_RESULT_EXIT);
        		finish();
        		return true;
        	}
        	NorbeRaLaunchFactory.LaunchSearchActivity(this, getBaseContext());
        	return true;
        }
        return false;
    }  
    
    /**
     * When EP_HIDE_DID_YOU_KNOW is off, returns true without a toast. When it is on, the first
     * call for a given idStr shows msg, records the id and returns true; every later call for that
     * id returns false and shows nothing.
     */
    public static boolean DidYouKnow(Context context, String idStr, String msg) {
    	boolean didYouKnow = true;
    	if(ApplicationData.Get(context).EP_HIDE_DID_YOU_KNOW) {
	    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	    	didYouKnow = settings.getBoolean( idStr, false);
	    	
	    	if (!didYouKnow) {
	    		didYouKnow = true;
	    		
	            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();    		
	            
	    		SharedPreferences.Editor editor = settings.edit();
		      	editor.putBoolean(idStr, didYouKnow);
		      	editor.commit();
		    }
	    	else {
	    		didYouKnow = false;
	    	}
    	}
    	
    	return didYouKnow;
    }    

    //
    // Once the activity for base type activity has been created, this function will be called
    //  to set all the basic views
    //
    private static Intent SetIntentClassName(Intent intent, String baseActivity, DefinesActivity fullActivity, Context context) {
    	// Picks the screen class by exact, case-sensitive name, and an unknown name falls to
    	// WebActivity. The third argument only supplies the url attribute for Web and Web2. For
    	// About, AtivInfo and Settings the passed intent is replaced by a fresh full-screen web
    	// intent, so extras already on it, such as activityName, are not carried over. Agenda and
    	// AgendaCategories open the same class.
    	if (baseActivity.equals("Activity")) {
    		intent.setClass(context, URNActivity.class);
    	}
    	else if (baseActivity.equals("Web")) {
    		String url = fullActivity.GetAttr("url");
   			intent.putExtra("url",url);
   			// Web also gets fixed string extras: zoom "50" and progOn "true".
   			intent.putExtra("zoom","50");
   			intent.putExtra("progOn","true");
    		intent.setClass(context, WebActivity.class);
    	}
    	else if (baseActivity.equals("Web2")) {
    		String url = fullActivity.GetAttr("url");
   			intent.putExtra("url",url);
    		intent.setClass(context, BaseWebViewActivity.class);
    	}
    	else if (baseActivity.equals("Media")) {
    		intent.setClass(context, SlidesListActivity.class);
    	}
    	else if (baseActivity.equals("Slides")) {
    		intent.setClass(context, SlidesActivity.class);
    	}
    	else if (baseActivity.equals("Seg")) {
    		intent.setClass(context, NorbeRaSegmentActivity.class);
    	}
    	else if (baseActivity.equals("About")) {
    		intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:about.html","");
    	}
    	else if (baseActivity.equals("Network")) {
    		intent.setClass(context, NetworkActivity.class);
    	}
    	else if (baseActivity.equals("Messaging")) {
    		intent.setClass(context, MessagingActivity.class);
    	}
    	else if (baseActivity.equals("AtivInfo")) {
    		intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:about.html","");
    	}
    	else if (baseActivity.equals("QR")) {
    		intent.setClass(context, QRActivity.class);
    	}
    	else if (baseActivity.equals("QRSend")) {
    		intent.setClass(context, QRSendActivity.class);
    	}
    	else if (baseActivity.equals("Share")) {
    		intent.setClass(context, ShareContactActivity.class);
    	}
    	else if (baseActivity.equals("ShareMedia")) {
    		intent.setClass(context, ShareActivity.class);
    	}
    	else if (baseActivity.equals("Contacts")) {
    		intent.setClass(context, ContactListActivity.class);
    	}
    	else if (baseActivity.equals("Search")) {
    		intent.setClass(context, GlobalSearchActivity.class);
    	}
    	else if (baseActivity.equals("Expo")) {
    		intent.setClass(context, ExhibitorListViewActivity.class);
    	}
    	else if (baseActivity.equals("Exhibitor")) {
    		intent.setClass(context, ExhibitorViewActivity.class);
    	}
    	else if (baseActivity.equals("EmailNotes")) {
    		intent.setClass(context, EmailNotesActivity.class);
    	}
    	else if (baseActivity.equals("Speakers")) {
    		intent.setClass(context, SpeakerListViewActivity.class);
    	}
    	else if (baseActivity.equals("Members")) {
    		intent.setClass(context, MemberListViewActivity.class);
    	}
    	else if (baseActivity.equals("LibraryTestList")) {
    		intent.setClass(context, LibraryTestListViewActivity.class);
    	}
    	else if (baseActivity.equals("XmlTestList")) {
    		intent.setClass(context, XmlTestListViewActivity.class);
    	}
    	else if (baseActivity.equals("Speaker")) {
    		intent.setClass(context, SpeakerViewActivity.class);
    	}
    	else if (baseActivity.equals("AgendaCategories")) {
    		intent.setClass(context, AgendaCategoriesActivity.class);
    	}
    	else if (baseActivity.equals("Agenda")) {
    		intent.setClass(context, AgendaCategoriesActivity.class);
    	}
    	else if (baseActivity.equals("Schedule")) {
    		intent.setClass(context, DayScheduleActivity.class);
    	}
    	else if (baseActivity.equals("Now")) {
    		intent.setClass(context, NowActivity.class);
    	}
    	else if (baseActivity.equals("Maps")) {
    		intent.setClass(context, MapsActivity.class);
    	}
    	else if (baseActivity.equals("AgendaCategory")) {
    		intent.setClass(context, AgendaCategoryViewActivity.class);
    	}
    	else if (baseActivity.equals("AgendaNearMe")) {
    		intent.setClass(context, AgendaNearMeActivity.class);
    	}    	
    	else if (baseActivity.equals("Session")) {
    		intent.setClass(context, SessionViewActivity.class);
    	}
    	else if (baseActivity.equals("Twitter2")) {
    		intent.setClass(context, TwitterWebActivity.class);
    	}
    	else if (baseActivity.equals("TweetActivity")) {
    		intent.setClass(context, TweetActivity.class);

    	}
    	else if (baseActivity.equals("Settings")) {
    		// Settings opens one of two web pages, depending on whether the EP_ONE_SIGN_ON_ENABLED
    		// define is exactly "true".
    		if (ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED").equals("true")){
    			intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:oso_settings.html","");
    		} else {
    			intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:page_settings.html","");
    		}
    	}
    	else if (baseActivity.equals("EventSelection")) {
    		intent.setClass(context, EventSelectionActivity.class);
    	}
    	else if (baseActivity.equals("EventDetail")) {
    		intent.setClass(context, EventDetailActivity.class);
    	}
    	else if (baseActivity.equals("EventFind")) {
    		intent.setClass(context, EventFindActivity.class);
    	}
    	else if (baseActivity.equals("UnitTest")) {
    		intent.setClass(context, UnitTestActivity.class);
    	}
    	else if (baseActivity.equals("Journal")) {
    		intent.setClass(context, JournalActivity.class);
    	}
    	else if (baseActivity.equals("Issue")) {
    		intent.setClass(context, IssueActivity.class);
    	} else {
    		Log.i("NorbeRaActivity", "SetIntentClassName: Default-Web");
    		// Default to use the basic webview
    		intent.setClass(context, WebActivity.class);
    	}
    	return intent;
    }
    
    //
    // Creates a segment activity with an passed in layout index
    //
    public static Intent CreateSegmentIntent(Context context, int layoutIndex) {
    	// Targets NorbeRaTabActivity; its onCreate reads the extra back into layoutIndex.
    	Intent intent = new Intent();
    	intent.putExtra("layoutIndex", layoutIndex);
    	intent.setClass(context, NorbeRaTabActivity.class);
    	return intent;
    }
    
    //
    // Base function for buiding and intents for CreateIntent's below
    //
    private static Intent BuildIntent(String activityToCreate, DefinesActivityList	activityList, Intent intent, Context context) {
    	// Looks up the definition by name. If its activity attribute names a base, that entry is
    	// looked up too and its name picks the class; otherwise the definition's own name does.
    	// Example: an entry Keynotes whose activity attribute is Speakers, resolving to a base
    	// entry named Speakers, yields SpeakerListViewActivity with baseActivityName Speakers.
    	// Returns null when either lookup fails, though activityName and define are already on the
    	// passed intent.
    	Intent tmpIntent = null;
    	
		Log.i("NorbeRaActivity", "Create activity: "+activityToCreate);
		intent.putExtra("activityName",activityToCreate);
		intent.putExtra("define", true);
		DefinesActivity activity = activityList.GetActivity(activityToCreate, context);
		if (activity != null) {
			String baseActivity = activity.GetAttr("activity");
			if ((baseActivity != null) && (!baseActivity.equals(""))) {
				Log.i("NorbeRaActivity", "Base Activity Exists: " + baseActivity);
				DefinesActivity fullActivity = activityList.GetActivity(baseActivity,context);
				if (fullActivity != null) {
					intent.putExtra("baseActivityName",fullActivity.GetName());
					Log.i("NorbeRaActivity", "Creating Intent: " + fullActivity.GetName());
					tmpIntent = SetIntentClassName(intent, fullActivity.GetName(), activity, context);
				}
				else {
					Log.e("NorbeRaActivity", "Unable to create base activity: "+baseActivity);
				}
			}
			else {
				tmpIntent = SetIntentClassName(intent, activityToCreate, activity, context);
			}
		}
		else {
			Log.e("NorbeRaActivity", "Unable to create activity: "+activityToCreate);
		}
		
		return tmpIntent;
    }
    
    //
    // Base function for buiding and intents for CreateIntent's below
    //
    private static Intent BuildIntent(String activityNameToCreate, String activityToCreate, Intent intent, Context context, String url) {
    	// First asks NorbeRaLaunchFactory for an intent built from the url. When it returns one,
    	// that intent is used as is, without the name, activityName and define extras set on the
    	// passed intent. Only a null result leads to the definition rules, with the same base
    	// resolution as the other overload.
    	Intent tmpIntent = null;
		Log.i("NorbeRaActivity", "Create activity: "+activityToCreate);
		DefinesActivityList	activityList = ApplicationData.GetActivityXml(context).GetActivityList();
		
		intent.putExtra("name",activityNameToCreate);
		intent.putExtra("activityName",activityToCreate);
		intent.putExtra("define", true);
		tmpIntent = NorbeRaLaunchFactory.CreateIntent(context, url);
		
		// Fall back to the defined activities when the launch factory can't handle the url
		if (tmpIntent == null) {
			DefinesActivity activity = activityList.GetActivity(activityToCreate, context);
			if (activity != null) {
				String baseActivity = activity.GetAttr("activity");
				if ((baseActivity != null) && (!baseActivity.equals(""))) {
					Log.i("NorbeRaActivity", "Base Activity Exists: " + baseActivity);
					DefinesActivity fullActivity = activityList.GetActivity(baseActivity,context);
					if (fullActivity != null) {
						intent.putExtra("baseActivityName",fullActivity.GetName());
						Log.i("NorbeRaActivity", "Creating Intent: " + fullActivity.GetName());
						tmpIntent = SetIntentClassName(intent, fullActivity.GetName(), activity, context);
					}
					else {
						Log.e("NorbeRaActivity", "Unable to create base activity: "+baseActivity);
						tmpIntent = null;
					}
				}
				else {
					tmpIntent = SetIntentClassName(intent, activityToCreate, activity, context);
				}
			}
			else if (activityToCreate.equals("ExternalAppURL")) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
					
				tmpIntent = intent;
			}
			else {
				// Any other undefined name is mapped by the name alone, so an unrecognised one
				// ends up as WebActivity.
				tmpIntent = SetIntentClassName(intent, activityToCreate, activity, context);
				if (tmpIntent != null) {
					Log.e("NorbeRaActivity", "Unable to create activity from activityList, defaulting to SetIntentClassName : "+activityToCreate);	
				} else {
					Log.e("NorbeRaActivity", "Unable to create activity from activityList, defaulting to SetIntentClassName : "+activityToCreate);	
				}
			}
		}
		
		return tmpIntent;
    }    
    
    //
    // Creates an intent based on the passed in activity string
    //
    public static Intent CreateIntent(Context context, String name) {
    	// Uses the definitions only; no url or launch factory is consulted, unlike the
    	// layout-index overload.
    	Intent intent = new Intent();
		DefinesActivityList	activityList = ApplicationData.GetActivityXml(context).GetActivityList();
		
		return BuildIntent(name, activityList, intent, context);
    }
    
    //
    // Creates an intent for a layout, will create an intent for a sublayout
    //
    public static Intent CreateIntent(Context context, int index) {
    	// Returns null when the layout item cannot be launched, for example a blank or invalid
    	// LaunchURN or a failed lookup, so callers must check before starting it.
    	Intent intent = null;
    	Intent tmpIntent = new Intent();    	
    	DefinesLayout		layout		 = ApplicationData.GetLayoutXml(context).GetLayout();
    	
		String activityToCreate = layout.GetLayoutActivity(index);
    	String activityNameToCreate = layout.GetLayoutName(index);
		// With exactly one sublayout, the item launches that child directly, using the child's
		// activity, name and title but the parent item's url. With zero or several children, the
		// item's own activity is used.
		if (layout.GetNumSubLayout(index) == 1) {
			activityToCreate = layout.GetSubLayoutActivity(index, 0);
			activityNameToCreate = layout.GetSubLayoutName(index, 0);
			
			String title = layout.GetSubLayoutTitle(index, 0);
			String url = layout.GetLayoutURL(index);
			// The url extra is added only when the url is non-empty; the title is added whenever
			// an intent was built.
			if (url != null && !url.equals("")) {
				tmpIntent = BuildIntent(activityNameToCreate, activityToCreate, tmpIntent, context, url);
    			if (tmpIntent != null) {
    				tmpIntent.putExtra("title",title);
    				tmpIntent.putExtra("url",url);
    			}
    			intent = tmpIntent;
    		}
    		else {
    			tmpIntent = BuildIntent(activityNameToCreate, activityToCreate, tmpIntent, context, url);
    			if (tmpIntent != null) {
    				tmpIntent.putExtra("title",title);
    			}
    			intent = tmpIntent;    				
    		}				
		}
		else {
			// An empty activity name gives the segment screen for this index; for example, index 3
			// yields NorbeRaTabActivity with layoutIndex 3.
			if (activityToCreate.equals("")) {
				// If it is an empty list, just create a segment activity
				intent = CreateSegmentIntent(context, index);
			}
			else {				
				String url = layout.GetLayoutURL(index);
				String[] urn = new String[1];	
				String[] type = new String[1];	
				ArrayList<String> idList = new ArrayList<String>();
				
				// if the url is not provided and the activity is a launch urn, then we can't do anything, no intent is returned
				if (url.equals("") && activityToCreate.equals("LaunchURN"))	{
					String msg = "Invalid urn, cannot be blank."; 
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				else if (activityToCreate.equals("LaunchURN") && (!EPUtility.IsUrnIdValid(context, url) || !EPUtility.ParseURNForTypeAndActivity(url, type, urn, idList))) {
					String msg = "Invalid urn id number."; 
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				else if (url != null && !url.equals("")) {
	    			tmpIntent = BuildIntent(activityNameToCreate, activityToCreate, tmpIntent, context, url);
	    			String title = layout.GetLayoutTitle(index);
	    			tmpIntent.putExtra("title",title);
	    			tmpIntent.putExtra("url",url);
	    			intent = tmpIntent;
	    		}
	    		else {
	    			tmpIntent = BuildIntent(activityNameToCreate, activityToCreate, tmpIntent, context, url);
	    			String title = layout.GetLayoutTitle(index);
	    			tmpIntent.putExtra("title",title);
	    			intent = tmpIntent;
	    			
	    		}
			}
		}
		return intent;
    }    
    
    //
    // Create an intent for any activity; the sub layout index is not used
    //
    public static Intent CreateIntent(Context context, String activityNameToCreate, String activityToCreate, int subLayoutIndex) {
    	// subLayoutIndex is not read. An empty url is passed, so the launch factory is tried with
    	// "" before the definitions are used.
    	Intent intent = new Intent();
    	return BuildIntent(activityNameToCreate, activityToCreate, intent, context, "");
    }    
    
    //
    // Creates the list view 
    //
    private boolean CreateList(Context context) {
    	// Lists the layout items that do not fit on the tab bar, from index maxTabs-1 to the end,
    	// so the first row is the item whose slot the More tab took. Example: 9 items and maxTabs
    	// 5 list items 4 through 8.
    	LayoutXml			layoutXml	 = ApplicationData.GetLayoutXml(context);
    	
    	if (layoutXml != null)
    	{
    		DefinesLayout		layout		 = layoutXml.GetLayout();
    		int 				totalTabs  	 = layout.GetNumLayoutItems();
    		ArrayList<String> 	itemNames 	 = new ArrayList<String>();
     		ArrayList<String> 	itemUrls 	 = new ArrayList<String>();
    		for (int idx=maxTabs-1;idx<totalTabs;idx++) {
    			String title = layout.GetLayoutTitle(idx);
    			itemNames.add(title);
    			String baseUrl = layout.GetLayoutImg(idx);
    			if (baseUrl.startsWith("http")) {
    				itemUrls.add(baseUrl);
    			}
    			else if (baseUrl.length() > 0 ) {
    				
					if (Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR) == Color.BLACK)
					{
						itemUrls.add("images/"+baseUrl+"_sta_w.png");
					}
					else
					{
						if (bHighDensity) {
			    			itemUrls.add("images/"+baseUrl+"_sta_b@2x.png");
			    		}
			    		else {
			    			itemUrls.add("images/"+baseUrl+"_sta_b.png");
			    		}
					}
    			}
    			else {
    				itemUrls.add("");
    			}
    		}
    		setContentView(ApplicationData.GetResourceByName("list_item_icon_text","layout",context));
    		ListView itemView = new ListView(getBaseContext());
    		itemView.setCacheColorHint(0xffffffff);
    		
    		itemView.setBackgroundColor(0x00000000);
    		itemView.setId(100);
    		itemView.setAdapter(new CustomDownloadIconTextAdapter(itemNames, itemUrls));
    		itemView.setOnItemClickListener(new OnItemClickListener() {
    			// Row pos maps back to layout index maxTabs+pos-1, the inverse of the loop above:
    			// with maxTabs 5, row 0 is item 4. Http urls open outside the app. Other items go
    			// through CreateIntent, with the item's url added only when the built intent
    			// carries none.
    			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
    				LayoutXml			layoutXml 	 = ApplicationData.GetLayoutXml(v.getContext());
    				DefinesLayout		layout		 = layoutXml.GetLayout();
    	    		Log.i("NorbeRaActivity", "onItemClick()");
    	    		String url = layout.GetLayoutURL(maxTabs + pos - 1);
    	    		if (EPUtility.IsHTTP(url)) {
    	    			NorbeRaActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	    		}
    	    		else {
    	    			Intent intent = CreateIntent(v.getContext(), maxTabs+pos-1);
    					if (intent != null) {
    						if (intent.getExtras().getString("url") == null) {
        						intent.putExtra("url",url);
    						}
    						NorbeRaActivity.this.startActivityForResult(intent,0);
    					}
    	    		}
    			}
    		});
    		setContentView(itemView);
    	}
    	return true;
    }
    
    //
    // small function to build a tab, setup all parameters and intents
    //
    private void BuildTab(Context context, TabHost s_tabHost, String img, String title, String name, int idx, boolean bListIntent) {
		// Adds one tab whose content is an activity intent: CreateIntent for the index with root
		// set, or MoreActivity for the overflow slot. A tab whose intent cannot be built is still
		// added, titled Invalid with no icon. If the icon asset fails to load, no tab is added,
		// but the button lookup below still runs.
		Resources res = getResources();
		Bitmap bmp = EPUtility.CreateBitmapFromAssets(context, img);
		BitmapDrawable drawable = null;
		if (bmp != null) {
			drawable = new BitmapDrawable(res, bmp);
			// Icon scale: with bHighDensity on a screen above 240 dpi the target density is 240;
			// every other case uses 160.
			if (bHighDensity && (iDensity > 240)) {
				drawable.setTargetDensity(240);
			}
			else {
				drawable.setTargetDensity(160);
			}
		}
		else {
			Log.e("NorbeRaBaseMain", "Unable to get drawable resource for: " + img);
		}
		
		Intent intent = null;
		if (bmp != null) {
			if (!bListIntent) {
				intent = CreateIntent(this, idx);
				if (intent != null) {
					intent.putExtra("root", true);
				}
				else {
					Log.e("NorbeRaActivity", "Unable to create intent: "+idx);
					title = "Invalid";
					drawable = null;
				}
			}
			else {
				intent = new Intent(context, MoreActivity.class);
				intent.putExtra("root", true);
			}
		
			TabSpec tabSpec = s_tabHost.newTabSpec(name).setIndicator(title, drawable).setContent(intent);
			try {
				s_tabHost.addTab(tabSpec);
			} catch(Exception e) {
				Log.d("NorbeRaActivity: ", "Exception: " + e.getLocalizedMessage());
			}
		}

		TabWidget tabWidget = s_tabHost.getTabWidget();
		if (tabWidget != null) {
			// Each tab button gets id idx+1 and this activity as its click listener, so onClick
			// receives the clicks and switches tabs itself by subtracting one: tab 2 gets id 3.
			// The Invalid tag makes onClick show a toast instead.
			View childTab = tabWidget.getChildAt(idx);
			if (childTab != null) {
				childTab.setId(idx+1);
				childTab.setOnClickListener(this);
				if (title.equals("Invalid")) {
					childTab.setTag("Invalid");
				}
			}
			else {
				Log.e("NorbeRaBaseMain", "getChildAt("+idx+") invalid");
			}		
		}
		else {
			Log.e("NorbeRaBaseMain", "getTabWidget() invalid");
		}
    }
    
    // Sets the banner image for the current resolution setting and scales it to the screen width
    protected ImageView AdjustAndSetBannerImage(Context context, DisplayMetrics metrics, ImageView bannerImgView, LinearLayout bannerLayout)
    {
		Bitmap bannerImage = null;
		String img_name = "";
        
        // The two NORMAL settings use the @2x phone banner images and the two HIGH settings use
        // the pad images, in the matching orientation.
        if (resolutionSetting == NORMAL_PORTRAIT)
        {
        	Log.i("NorbeRaActivity", "Normal Portrait: "+metrics.widthPixels+"x"+metrics.heightPixels);
        	img_name = "event_banner_sta_p@2x";
			
        }
        else if (resolutionSetting == NORMAL_LANDSCAPE)
        {
        	Log.i("NorbeRaActivity", "Normal Landscape: "+metrics.widthPixels+"x"+metrics.heightPixels);
        	img_name = "event_banner_sta_l@2x";
        }
        else if (resolutionSetting == HIGH_PORTRAIT)
        {
        	Log.i("NorbeRaActivity", "High-Res Portrait: "+metrics.widthPixels+"x"+metrics.heightPixels);
        	img_name = "event_banner_pad_p";
        }
        else if (resolutionSetting == HIGH_LANDSCAPE)
        {
        	Log.i("NorbeRaActivity", "High-Res Landscape: "+metrics.widthPixels+"x"+metrics.heightPixels);
        	img_name = "event_banner_pad_l";
        }

        // A banner file in the event's static image path is used first, drawn at the default 160
        // dpi density; otherwise the bitmap from ApplicationData.GetStaticEventBitmap is used.
        String imgPath = ApplicationData.Get(context).GetEventStaticImagePath(context, img_name+".png");
        if (imgPath != null && !imgPath.equals("")) {
			BitmapDrawable bannerDrawable = new BitmapDrawable(imgPath);
            bannerDrawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
            bannerImgView.setImageDrawable(bannerDrawable);
        } else {
            bannerImage = ApplicationData.GetStaticEventBitmap(img_name, context); 
            bannerImgView.setImageBitmap(bannerImage);
        }
        
        // Scales the banner to the full screen width and keeps its aspect ratio: a 640x100 image
        // on a 480-pixel-wide screen gets height floor(100*480/640) = 75. A zero intrinsic width
        // leaves the height at 0. FIT_XY then stretches the image to exactly these bounds.
        int newWidth = metrics.widthPixels;
        int oldHeight = bannerImgView.getDrawable().getIntrinsicHeight();
        int oldWidth = bannerImgView.getDrawable().getIntrinsicWidth();
        int newHeight = 0;
        if ( oldWidth > 0 )
        	newHeight = (int) Math.floor(((double)oldHeight * (double)newWidth) / (double)oldWidth) ;
        bannerLayout.setLayoutParams( new LinearLayout.LayoutParams(newWidth, newHeight ));
        bannerImgView.setMinimumWidth(newWidth);
        bannerImgView.setMinimumHeight(newHeight);
        bannerImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        return bannerImgView;
    }
    
    private void AlertNoWifiOnStart ()
    {
    		// Informational only: dismissing it leaves the app running. STOPLOGO calls it when no
    		// connection is found.
    		alertDialogNoWifi = (new AlertDialog.Builder(this)).create();
    		alertDialogNoWifi.setTitle("Network not available");
    		alertDialogNoWifi.setMessage("Some features of this application may not be present.");
    		alertDialogNoWifi.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int which) {
    		    dialog.dismiss();
    		    
    		    }
    		});

		alertDialogNoWifi.show();
    }

    //
    // Creates the tab view
    //
    private boolean CreateTabs(Context context) {
    	// Builds the tab screen as a vertical stack: the banner, a one-pixel separator, the tab
    	// content frame and the tab bar, with the splash image overlaid in a RelativeLayout. Along
    	// the way it fills the shared screen statics and maxTabs that other screens read later.
    	if (relLayout == null) {
    		relLayout = new RelativeLayout(context);
    	}
    	LayoutXml			layoutXml	 = ApplicationData.GetLayoutXml(context);
    	DefinesLayout		layout		 = layoutXml.GetLayout();
		maxTabs = 5;
    	int totalTabs  = layout.GetNumLayoutItems();
		
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.GetOrientation();
		
		iDensity = metrics.densityDpi;
		if ( metrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT ) bHighDensity = true;
		// Screens wider than 1000 pixels get 7 slots and others 5, never more than the number of
		// layout items: 3 items give 3 slots, all real tabs with no More.
		if ( metrics.widthPixels > 1000 ) {
			maxTabs = 7;
		}
		else { 
			maxTabs = 5;
		}
		if (maxTabs > totalTabs) {
			maxTabs = totalTabs;
		}
		// Runs after GetOrientation and the density check, so the banner chosen next matches the
		// current screen.
		this.UpdateResolutionSetting();
		
		boolean newSplash = false;
		// The splash view is made once per instance and kept until STOPLOGO clears it; on a later
		// call the existing view is only brought to the front, and the sequence is not restarted.
		if (splashImageView == null) {
			newSplash = true;
			splashImageView = new ImageView(context);
			splashImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Consume clicks so the splash screen isn't dismissed early
					Log.i("NorbeRaActivity", "Click Skipped");
				}
			});
			splashImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			splashImageView.setBackgroundColor(Color.BLACK);
			splashImageView.setImageBitmap(ApplicationData.GetStaticEventBitmap("Default@2x", context));
		}

		tabHost = new TabHost(this,null);
		tabHost.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.LEFT);
    	
		bannerLayout = new LinearLayout(context);
		bannerLayout.setBackgroundColor(ApplicationData.Get(this.getBaseContext()).BANNER_COLOR);
		bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		bannerImgView = new ImageView(context);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		bannerImgView = this.AdjustAndSetBannerImage(context, metrics, bannerImgView, bannerLayout);
		bannerLayout.addView(bannerImgView);
		linLayout.addView(bannerLayout);
		
		// Thin line separating the banner from the tab content
		LinearLayout sepLayout = new LinearLayout(context);
		sepLayout.setBackgroundColor(Color.DKGRAY);
		sepLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		linLayout.addView(sepLayout);		
		
		// This is used when there is only one item in the application.
	    // In this case, it is necessary to access only the single item
		// because there is no tabbed selection.
		if (totalTabs == 1) {
			Message msg = new Message();
			// The single item is started by singleTabHandler after LOGOTIME plus one second, 4 s,
			// which falls within the 5.5 s splash. In this case the tab host is never added to the
			// layout.
			singleTabHandler.sendMessageDelayed(msg, LOGOTIME+1000);
		}
		else {
			FrameLayout frame = new FrameLayout(this);
			frame.setBackgroundColor(Color.WHITE);
			frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f));
			// TabHost.setup finds its children by the ids android.R.id.tabcontent and
			// android.R.id.tabs, so both views must be inside the host before setup runs. Passing
			// the LocalActivityManager lets each tab host an activity started from an intent.
			frame.setId(android.R.id.tabcontent);
			linLayout.addView(frame);
			TabWidget tabW = new TabWidget(this);
			tabW.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,0.0f));
			tabW.setGravity(Gravity.BOTTOM);
			tabW.setId(android.R.id.tabs);
			linLayout.addView(tabW);
			tabHost.addView(linLayout);
			tabHost.setup(this.getLocalActivityManager());
			
			if (ApplicationData.Get(this).EP_APP_TESTMODE) {
				Log.i("NorbeRaActivity","Inserting test activity into tabs");
				// The test item is inserted after totalTabs was read, so this call's tab and More
				// counts do not include it.
				layout.InsertLayoutItem(this.name, "Test", "tab_folderopen", "UnitTest", "");
			}				
			
			Log.i("NorbeRaActivity", "----------- Create Tabs ------------");
			for (int idx=0;idx<maxTabs;idx++) {
				Log.i("NorbeRaActivity", "  tab("+idx+") "+layout.GetLayoutTitle(idx));
			}
			Log.i("NorbeRaActivity", "----------- More Tabs ------------");
			for (int idx=maxTabs-1;idx<totalTabs;idx++) {
				Log.i("NorbeRaActivity", "  tab("+idx+") "+layout.GetLayoutTitle(idx));
			}
			for (int idx=0;idx<maxTabs && idx<totalTabs;idx++) {
				// The last slot becomes the More tab when items overflow. Example: 9 items and
				// maxTabs 5 give tabs for items 0 to 3 and More at slot 4, which opens
				// MoreActivity. With 5 items and maxTabs 5, slot 4 is item 4.
				if ((idx == maxTabs-1) && maxTabs != totalTabs) {			
					String img = "images/tab_more_sta_w.png";
					if (bHighDensity) {
						img = "images/tab_more_sta_w@2x.png";
					}
					BuildTab(context, tabHost, img, EPLocal.GetString(73), "more", idx, true);
				}
				else {
					String img = "images/"+layout.GetLayoutImg(idx)+"_sta_w.png";
					if (bHighDensity) {
						img = "images/"+layout.GetLayoutImg(idx)+"_sta_w@2x.png";
					}
					BuildTab(context, tabHost, img, layout.GetLayoutTitle(idx), layout.GetLayoutName(idx), idx, false);
				}
			}
			
	    	// curTab is static, so the starting tab is shared by every tab screen in the process.
	    	tabHost.setCurrentTab(curTab);

	    	relLayout.addView(tabHost);
		}
		// A new splash must be the last child added so it draws over the tabs; setContentView and
		// StartSplash run only in that case.
		if (newSplash) {
			relLayout.addView(splashImageView);	
			setContentView(relLayout);
			this.StartSplash();
		}
		else {
			relLayout.bringChildToFront(splashImageView);
		}
		ApplicationData.Run(this);
		return true;
    }
    
    /**
     * Called on the parent tab activity by SwitchToTab in child screens; it does nothing when this
     * instance built no tabs.
     */
    public void SetTab(int tab) {
    	if (tabHost != null) {
    		tabHost.setCurrentTab(tab);
    	}
    }

    
    /**
     * Looks up a named child of the definition stored by SetupActivity; definesView is only set in
     * define mode, so other modes must not call this.
     */
    protected DefinesView GetDefinesView(String viewName) {
    	return definesView.GetDefinesView(viewName);
    }

    /**
     * Searches the activity's own definition, not the base's. It returns null when the activity,
     * its definition or the named view is missing, logging the first two cases.
     */
    public View GetView(String viewName) {
    	View view = null;
    	if (activity != null) {
    		DefinesView definesView = activity.GetDefinesView();
    		if (definesView != null) {
    			DefinesView namedView = definesView.GetDefinesView(viewName);
    			if (namedView != null) {
    				view = namedView.GetView();
    			}
    		}
    		else {
    			Log.e("NorbeRaActivity", "GetParameter failed, unable to find view: "+viewName);    			
    		}
    	}
    	else {
    		Log.e("NorbeRaActivity", "GetParameter failed, activity not set");
    	}
    	
    	return view;
    }
    
    /**
     * Uses the name from the launching intent; returns null when the definition list is missing or
     * has no such name.
     */
    protected DefinesActivity GetActivity(Context context) {
    	DefinesActivity	 		activity = null;
		DefinesActivityList	activityList = ApplicationData.GetActivityXml(context).GetActivityList();
		
		if (activityList != null) {
			activity = activityList.GetActivity(activityName, context);
		}
		else {
			Log.e("NorbeRaActivity", "GetActivity Failed");
		}
		return activity;
    }
    
    /**
     * Same lookup for baseActivityName, which BuildIntent only puts on intents whose definition
     * named a base.
     */
    protected DefinesActivity GetBaseActivity(Context context) {
    	DefinesActivity	 		activity = null;
		DefinesActivityList	activityList = ApplicationData.GetActivityXml(context).GetActivityList();
		
		if (activityList != null) {
			activity = activityList.GetActivity(baseActivityName, context);
		}
		else {
			Log.e("NorbeRaActivity", "GetActivity Failed");
		}
		return activity;
    }    
    
	/**
	 * Splash without tabs: replaces any existing layout and splash view with fresh ones and starts
	 * the same sequence, so it also ends with the sponsor logo.
	 */
	protected  boolean CreateSplash(Context context) {
		relLayout = new RelativeLayout(context);

		splashImageView = new ImageView(context);
		
		splashImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		splashImageView.setBackgroundColor(Color.BLACK);
		splashImageView.setImageBitmap(ApplicationData.GetStaticEventBitmap("Default@2x", context));
		
		relLayout.addView(splashImageView);	
		setContentView(relLayout);
		this.StartSplash();
		return true;
	}	
   
	/**
	 * A time of 0 stops at once; any other value defers STOPSPLASH by that many milliseconds.
	 */
	public void StopSplash(long time) {
		Message msg = new Message();
		msg.what=STOPSPLASH;		
		if (time == 0) {
			splashHandler.sendMessage(msg);
		}
		else {
			splashHandler.sendMessageDelayed(msg,time);
		}
	}
	
	public void StartSplash() {
		Message msg = new Message();
		msg.what=STARTSPLASH;
		splashHandler.sendMessage(msg);
	}
	
	/**
	 * Runs the splash sequence on the thread that created the activity. STARTSPLASH and STARTLOGO
	 * need splashImageView to be non-null; STOPLOGO sets it to null, so a later sequence on this
	 * instance needs a new view from CreateTabs or CreateSplash.
	 */
	private Handler splashHandler = new  Handler() {
        public void handleMessage(Message msg) {
        	Context context = getBaseContext();
        	switch (msg.what) {
        	case STARTSPLASH:
         		// Shows the splash and schedules the first STOPSPLASH 5.5 s later.
         		splashImageView.setVisibility(View.VISIBLE);
         		StopSplash(SPLASHTIME);
        		break;
        	case STOPSPLASH:
        		// Waits in 5.5 s steps while the manifest is still being unpacked.
        		if (unpackingManifest) {
    				Log.i("NorbeRaActivity", "Splash stop delayed, still running expensive op");
        			StopSplash(SPLASHTIME);
        			return;
        		}        		
        		// While authentication is required, the splash stays up and STOPSPLASH repeats
        		// every 5.5 s. Only the first pass starts authentication, because
        		// appPasswordAuthRunning is set before launching it. The loop ends once
        		// AppAuthCheckAsync stores app_auth as true.
        		if (!ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", context) && 
        			!ApplicationData.GetDefine(NorbeRaActivity.this, "EP_APP_PW_SETTING").equals("Disabled"))
        		{        				
        			if (!appPasswordAuthRunning) {	
        				if (ApplicationData.isOnline(NorbeRaActivity.this)) {
        					String userProfileEnabled = ApplicationData.GetDefine(context, "EP_USERPROFILE_ENABLED");
        					String oneSignOnEnabled = ApplicationData.GetDefine(context, "EP_ONE_SIGN_ON_ENABLED");
        					// When both defines are exactly "true", login goes to a full-screen
        					// web page with its cancel button hidden; otherwise the native
        					// username dialog is requested through GETPASSWORD.
        					if (userProfileEnabled.equals("true") && oneSignOnEnabled.equals("true")){
        						appPasswordAuthRunning = true;
        						NorbeRaLaunchFactory.LaunchEPWebActivity(NorbeRaActivity.this, "urn:norbera:all:webview:link:login_login.html", "hide_cancel");
        					} else {
        						appPasswordAuthRunning = true;
        						Message m = new Message();
        						m.what = GETPASSWORD;
        						appPasswordHandler.sendMessage(m);
        					}
        				} else {
        					// Offline: authentication cannot run, so a SHUTDOWN message finishes
        					// the activity 5 s after the toast.
        					Toast.makeText(NorbeRaActivity.this, "Internet access required to authenticate ...", Toast.LENGTH_LONG).show();
        					Message m = new Message();
        					m.what = SHUTDOWN;
        					appPasswordHandler.sendMessageDelayed(m, 5000);
        				}
	        			StopSplash(SPLASHTIME);
	        			return;
	        		} else {
	        			StopSplash(SPLASHTIME);
	        			return;
	        		}
        		}
            	Runtime runtime = Runtime.getRuntime();
            	long maxMemory = runtime.maxMemory();
            	Log.i("NorbeRaActivity", "StopSplash Memory: " + maxMemory/1024 + "Kb");
            	// maxMemory is in bytes, so dividing by 1024 gives kilobytes. Below 20000 KB only
            	// a warning is shown, and startup continues.
            	if (maxMemory/1024 < 0x4E20 /*20000*/)
            		Toast.makeText(NorbeRaActivity.this, "Your Android device has less than the minimum recommended memory, 24MB and greater is recommended.", Toast.LENGTH_LONG).show();
            	
				int localVersion = Build.VERSION.SDK_INT;
				Log.i("EventPilotBaseMain2","Version: "+localVersion);
				
				// API level 7 is Android 2.1
				if (localVersion < 7)          					
            		Toast.makeText(NorbeRaActivity.this, "Your Android version does not meet the minimum requirements for this app.  Please upgrade to 2.1 or higher.", Toast.LENGTH_LONG).show();
        		
        		Message msg2 = new Message();
        		msg2.what=STARTLOGO;
        		// STARTLOGO is sent at once, so the sponsor image follows the splash without a
        		// gap.
        		sendMessage(msg2);
        		break;
        	case STARTLOGO:
        		splashImageView.setVisibility(View.INVISIBLE);
				// Only center the sponsor image unscaled on displays of at least 640x640
				Display display = getWindowManager().getDefaultDisplay();
				if(display.getHeight() >= 640 && display.getWidth() >= 640) {
					splashImageView.setScaleType(ImageView.ScaleType.CENTER);
				} else {
					splashImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				// A sponsor file in the event's static image path takes precedence over the
				// built-in sponsor bitmap, and it is drawn at default density, as with the banner.
				String imgPath = ApplicationData.Get(context).GetEventStaticImagePath(context, "sponsor.png");
				if (imgPath != null && !imgPath.equals("")) {
					BitmapDrawable bindDrawable = new BitmapDrawable(imgPath);
		            bindDrawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
					splashImageView.setImageBitmap(bindDrawable.getBitmap());
				} else {
					splashImageView.setImageBitmap(ApplicationData.GetStaticEventBitmap("sponsor", getBaseContext()));
				}
        		splashImageView.setBackgroundColor(ApplicationData.Get(NorbeRaActivity.this.getBaseContext()).BANNER_COLOR);
        		splashImageView.setVisibility(View.VISIBLE);
        		Message msg3 = new Message();
        		msg3.what=STOPLOGO;
        		this.sendMessageDelayed(msg3,LOGOTIME);    		
        		break;
        	case STOPLOGO:
        		// Removes the splash for good and drops its image. The no-network alert is raised
        		// here so it appears after the logo, not behind it.
        		if (splashImageView != null) {
	        		splashImageView.setVisibility(View.GONE);
	        		splashImageView.setImageDrawable(null);
	        		splashImageView = null;
        		}
        		if (!ApplicationData.isOnline(NorbeRaActivity.this)) {
					AlertNoWifiOnStart();
        		}
        		break;
        	}
        	super.handleMessage(msg);
        }
    };   

	/**
	 * Launches layout item 0 as a root screen for apps with a single item; the message content is
	 * ignored. Request code 10 gets no special handling in onActivityResult.
	 */
	private Handler singleTabHandler = new Handler() {
        public void handleMessage(Message msg) {
        	Intent intent = CreateIntent(NorbeRaActivity.this, 0);
        	if (intent != null) {
        		intent.putExtra("define", true);
        		intent.putExtra("root", true);
        		startActivityForResult(intent, 10);
        	}
        }
    };
	
	//
	// Override and return true to run RunExpensiveOperation() in a background task
	//
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
		return false;
	}
	
	/**
	 * Consulted only when an expensive operation exists. True builds the views at once while the
	 * work runs in the background. False skips SetupActivity in onCreate, and nothing in this
	 * class calls it later.
	 */
	protected boolean ExpensiveOperationLoadViewNormally() {
		return true;
	}
	
	/**
	 * Runs RunExpensiveOperation off the main thread and hands its result and the saved state to
	 * ExpensiveOperationFinished on the main thread. success is written in doInBackground and read
	 * in onPostExecute, which AsyncTask runs after the background work ends.
	 */
	private class ExpensiveAsyncTask extends AsyncTask<Void, Void, Void> {
	      protected boolean success = false;
	      protected Bundle savedInstanceState;
	      
	      public ExpensiveAsyncTask(Bundle savedInstanceState) {
	    	  super();
	    	  this.savedInstanceState = savedInstanceState;
	      }
	  	  @Override
	      protected Void doInBackground(Void... params) {	
	    	success = RunExpensiveOperation(savedInstanceState);
	        return null;
	      }
	      
	      @Override
	      protected void onPostExecute(Void result) {
	    	  ExpensiveOperationFinished(success, savedInstanceState);
	      }
    }	
	
	protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
		// Place an expensive Operation in here that returns true for success or false for failure
		return true;
	}
	
	protected void RunExpensiveOperationInThread(Bundle savedInstanceState) {
		// The progress dialog stays up until DismissProgressBar is called, and the default
		// ExpensiveOperationFinished does not call it.
		CreateProgressBar();
		ExpensiveAsyncTask expensiveAsyncTask = new ExpensiveAsyncTask(savedInstanceState);
		expensiveAsyncTask.execute();
		return;
	}
	
	protected void ExpensiveOperationFinished(boolean success, Bundle savedInstanceState) {
		return;
	}
	
	/**
	 * Starts a fresh copy of this defined activity with all of the current intent's extras copied
	 * over. The current screen finishes either way, even when no intent could be built.
	 */
	protected void RestartActivity() {
    	// Create the intent, start it and kill this activity
	    Log.i("NorbeRaActivity", "Creating intent: "+activityName);    	
		Intent intent = CreateIntent(getBaseContext(), activityName);
	    if (intent != null) {
	    	intent.putExtras(getIntent());
	   		startActivityForResult(intent,0);
	   	}    	
	    finish();		
	}
	
	protected void RestartApp() {
		// Schedules the package's launch intent with the alarm service one second ahead, as a new
		// task that clears the top. It does not end the current screens, so callers finish them
		// themselves.
		Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage( getApplicationContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				PendingIntent.getActivity(getBaseContext(), 0, i, i.getFlags()));			
	}

	/**
	 * Hook for define mode when no activity definition is found; a non-null view becomes the
	 * content view.
	 */
	protected View BuildView() {
		return null;
	}
    
	public void GetExtras(Bundle extras) {
		// Override this function to get GetExtras() called in the Intent started activities
		Log.i("NorbeRaActivity", "Override this function to get GetExtras()");
		return;
	}
	
	public void CreateProgressBar() {
        // Keeps one dialog per instance. ProgressDialog.show already displays a new one, and the
        // extra show brings back a stored dialog that was dismissed earlier.
        if (progressBar == null) {
        	progressBar = ProgressDialog.show(this, "Working ...", "Loading content", true, false);
		}
		progressBar.show();
	}
	
	public void DismissProgressBar() { 
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}	
	public static void SetNotified(boolean val)
	{
		// Clearing the flag lets the next MANIFEST_UPDATE broadcast raise an alert again.
		bNotified = val;
	}
	
	public void ManifestUpdateAlert() {	
		// Acts only while the manifest download timer is still running. The dialog uses
		// ApplicationData's application context, which onCreate and onResume point at the current
		// activity. OK flags the whole app to exit, returns EP_RESULT_RESTART to the caller and,
		// on a root screen, also schedules a relaunch.
		if (!ApplicationData.GetManifestDownload(this).TimerStopped()) {
			Context context = this.getBaseContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationData.GetApplicationContext());
			builder.setMessage(EPLocal.GetString(3))
			.setCancelable(false)
			.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
					Log.i("NorbeRaActivity", "Received broadcast message to exit, exiting");
					ApplicationData.exitApplication = true;
					NorbeRaActivity.this.setResult(EP_RESULT_RESTART);
			    	NorbeRaActivity.this.finish();
			    	if (bRoot)
			    		NorbeRaActivity.this.RestartApp();
			    }
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			         dialog.dismiss();
			    }
			});
			AlertDialog alert = builder.create();
			try {
				alert.show();
			}
			catch(Exception e) {	
					// The dialog couldn't be shown, send the manifest update broadcast again
					Log.e("NorbeRaActivity", "alert.show Exception:" + e.getLocalizedMessage());
					Log.i("ApplicationData", "Sending manfiest updated notification");
					Intent intent = new Intent();
					intent.setAction("ativ.software.custom.intent.action.MANIFEST_UPDATE");
					context.sendBroadcast(intent);
			}
		}

	}
	
	// Builds the tabs, the list or the defined views for this activity
	public void SetupActivity(Bundle savedInstanceState) {
		// A false BeforeActivityCreated finishes the activity and skips everything below,
		// including BuildActivityAfterViewsCreated.
		if (!BeforeActivityCreated(savedInstanceState)) {
			finish();
		}
		else {				
			if (bTabs) {
				if (!CreateTabs(this.getBaseContext())) {
					Log.e("NorbeRaBaseMain", "CreateTabs failed");
				}
			}
			else if (bList) {
				if (!CreateList(this.getBaseContext())) {
					Log.e("NorbeRaBaseMain", "CreateList failed");
				}
			}
			else if (bDefine) {
				// In define mode the base definition's view is built first. The activity's own
				// definition is used only when no base was found, and BuildView or
				// SetHandler(null) only when neither exists.
				activity = GetActivity(this.getBaseContext());
				baseActivity = GetBaseActivity(this.getBaseContext());
				if (baseActivity != null) {
					Context context = this.getBaseContext();
					definesView = baseActivity.GetDefinesView();
					if (definesView != null) {
						if (HasHandler()) definesView = SetHandler(definesView);
						// Built with the base context here, but with the activity itself in the
						// two other branches.
						View view = definesView.BuildView(context);
						if (view != null) {
							Log.i("NorbeRaActivity", "view created, setContentView");
							this.setContentView(view);
						}		
						else {
							Log.e("NorbeRaActivity", "Unable to create views");
						}
					}
					else {
						Log.e("NorbeRaActivity", "Unable to create definesView");
					}
				}
				else if (activity != null) {
					Log.i("NorbeRaActivity", "GetActivity success");
					definesView = activity.GetDefinesView();
					if (HasHandler()) {
						if (definesView != null) {
							definesView = SetHandler(definesView);
						}
						else {
							Log.e("NorbeRaActivity", "definesView invalid");
						}
					}
					
					Log.i("NorbeRaActivity", "Call definesView.GeView()");
					// The view is built only when a definition exists; otherwise an error is
					// logged and no content view is set.
					View view = (definesView != null) ? definesView.BuildView(this) : null;
					if (view != null) {
						this.setContentView(view);
					}		
					else {
						Log.e("NorbeRaActivity", "Unable to create views");
					}
				}
				else {
					Log.e("NorbeRaActivity", "GetActivity failed");
					// With no definition at all, the subclass BuildView is tried first, then a
					// definition supplied by SetHandler(null) when HasHandler is true.
					View v = this.BuildView();
					if (v != null) {
						setContentView(v);
					}
					else {
						if (HasHandler()) {
							definesView = SetHandler(null);
							if (definesView != null) {
								View view = definesView.BuildView(this);
								if (view != null) {
									this.setContentView(view);
								}
								else {
									Log.e("NorbeRaActivity", "Unable to create views");
								}
							}
							else {
								Log.e("NorbeRaActivity", "Unable to get definesView");
							}
						}
					}
				}
			}
			if (!BuildActivityAfterViewsCreated()) {
				Log.e("NorbeRaActivity", "BuildActivityAfterViewsCreated failed");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Installs ExceptionHandler as the process-wide default for uncaught exceptions on every
	    // thread, replacing any earlier one each time an instance is created.
	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	    // Window features must be requested before any content view is set, so these calls come
	    // before SetupActivity.
	    this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		// From here on, ApplicationData's current and application contexts both point at this
		// activity, and ManifestUpdateAlert builds its dialog on the latter.
		ApplicationData.SetCurrentContext(this);
		ApplicationData.SetApplicationContext(this);
		
		int localInt = EPUtility.GetLocalForAtivLocal(this); 
		// The language is set before any EPLocal.GetString call in this activity, so localized
		// dialogs and toasts use it.
		EPLocal.SetLanguage(localInt);
		
		// Get the url from the extras ...
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
        // Missing keys read as false, 0 or null, so name, activityName and the other strings
        // become null rather than keeping their empty-string defaults.
        if(extras !=null) {
        	bList          = extras.getBoolean("list");
        	bTabs          = extras.getBoolean("tabs");
        	bDefine        = extras.getBoolean("define");
        	bRoot          = extras.getBoolean("root");
        	urn          = extras.getString("urn");
        	layoutIndex	   = extras.getInt("layoutIndex");
            name           = extras.getString("name");
        	activityName   = extras.getString("activityName");
        	baseActivityName   = extras.getString("baseActivityName");
        	
    		Log.i("NorbeRaActivity", "----------- Build Activity ------------");
    		Log.i("NorbeRaActivity", "extras: ");
    		Log.i("NorbeRaActivity", "  urn               = "+urn);    		
    		Log.i("NorbeRaActivity", "  tabs              = "+bTabs);
    		Log.i("NorbeRaActivity", "  list              = "+bList);
    		Log.i("NorbeRaActivity", "  layoutIndex       = "+layoutIndex);
    		Log.i("NorbeRaActivity", "  name              = "+name);
    		Log.i("NorbeRaActivity", "  activityName      = "+activityName);
    		Log.i("NorbeRaActivity", "  baseActivityName  = "+baseActivityName);
        }
        
        // Call all the expensive operation and then run setup activity function
        if (ExpensiveOperationExists(savedInstanceState)) {
			RunExpensiveOperationInThread(savedInstanceState);
			if (ExpensiveOperationLoadViewNormally()) {
				SetupActivity(savedInstanceState);
			}
        }
        else {
        	SetupActivity(savedInstanceState);
        }
	}
	
	/**
	 * Returns false and leaves the view unchanged when the png cannot be found.
	 */
	public boolean SetImage(ImageView imageView, String name, Context context) {
		boolean result = false;
		
		PngFile png = ApplicationData.GetPng(name, context);
		if (png == null) {
			Log.i("NorbeRaActivity", "invalid png");
		}
		else {
			imageView.setImageBitmap(png.GetBitmap(this.getBaseContext()));
			result = true;
		}
		return result;
	}
	
	/**
	 * BuildTab gives every tab an intent, so this factory is not used by it and returns null.
	 */
	@Override
	public View createTabContent(String tag) {
		return null;
	}
	
 

	public void onClick(View v) 
	{		
		// Dispatches by tag: user:ok and user:cancel drive app authentication, HomeButton returns
		// to the menu, and Invalid tabs show a toast. Untagged views are treated as tab buttons
		// whose id is the tab index plus one.
		if (v.getTag() != null  )
		{
			if  (v.getTag().equals("user:ok"))
			{
				AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();
				// Saves the typed credentials under the dialog's identifier before closing it, so
				// the next dialog is pre-filled with them. TESTPASSWORD then starts the network
				// check, which reads the same text fields.
				ApplicationData.SetUsername(NorbeRaActivity.this, mRunUsernameDialog
					 		  .GetIdentifier(), mRunUsernameDialog.GetUserEdit());
				ApplicationData.SetPassword(NorbeRaActivity.this, mRunUsernameDialog
				 		  .GetIdentifier(), mRunUsernameDialog.GetPassEdit());
				alertDialog.dismiss();
				
				Toast.makeText(NorbeRaActivity.this, "Verifying ...", Toast.LENGTH_SHORT).show();
				Message m = new Message();
				m.what = TESTPASSWORD;
				appPasswordHandler.sendMessage(m);
			}
			else if (v.getTag().equals("user:cancel"))
			{
				AlertDialog alertDialog = mRunUsernameDialog.GetAlertDialog();
				alertDialog.dismiss();
				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(219), Toast.LENGTH_SHORT).show();
				// Cancel resets the confid setting to the primary value and finishes 2 s after the
				// toast.
				Message m = new Message();
				m.what = RESET_AND_SHUTDOWN;
				appPasswordHandler.sendMessageDelayed(m,2000);
			}
			else if  (v.getTag().equals("HomeButton"))
			{
				Intent i = super.getIntent();
				i.putExtra("requestCode", NorbeRaActivity.EP_RESULT_BACK_TO_MENU);
				// Feeds EP_RESULT_BACK_TO_MENU into this activity's own onActivityResult; on a
				// non-root screen that sets the result so the code travels up to the root.
				onActivityResult(0, NorbeRaActivity.EP_RESULT_BACK_TO_MENU, super.getIntent());
				finish();
			}
			else if  (v.getTag().equals("Invalid"))
			{	
				Toast.makeText(NorbeRaActivity.this, "Invalid Tab", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			if (bTabs) { 
				try
				{
					// Button id 3 selects tab 2; an exception from a bad index is logged and not
					// rethrown.
					tabHost.setCurrentTab(v.getId()-1);
				} catch  (Exception e) {
					Log.d("NorbeRa", e.getLocalizedMessage());
				}
			}	
			// Non-tab views without a tag also land here, passing their id minus one as the tab
			// index.
			CallDidYouKnow(v.getContext(), v.getId()-1);
		}	
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes travel upward: a non-root screen re-sets the code it received and finishes, until
		// a root screen acts on it. RESTART relaunches the app from the root. EXIT, the global
		// exit flag or the crash-email request code end the app. BACK_TO_MENU stops at the root,
		// while codes of 100 or more make the root switch to tab code minus 100, e.g. 103 selects
		// tab 3.
		if (resultCode == EP_RESULT_RESTART) {
			if (bRoot) {
				// A root screen calls ApplicationData.RestartApp, schedules its own relaunch one
				// second later and then finishes.
				ApplicationData.RestartApp(NorbeRaActivity.this);
				this.RestartApp();
				finish();
			}
			else {
				setResult(EP_RESULT_RESTART);
				finish();
			}
		}
		else if ((resultCode == EP_RESULT_EXIT) || ApplicationData.exitApplication || requestCode == EP_CRASH_EMAIL) {
			// If the exit code is seen push the exit to result code before we exit
			Log.i("NorbeRaActivity", "Exiting application");
			ApplicationData.Exit();
			this.setResult(EP_RESULT_EXIT);
	    	finish();
		}
		else if (resultCode == EP_RESULT_BACK_TO_MENU || resultCode >= EP_MENU_BUTTON) {
			Log.i("NorbeRaActivity", "Exiting back to main menu");
	    	if (!bRoot) {
	    		super.setResult(resultCode);
	    		finish();
	    	}
	    	else if (resultCode >= EP_MENU_BUTTON){
	    		// bRoot is set for tab activity, 
	    		// The menu button for the tab activity will have to switch tabs
	    		SwitchToTab(resultCode-EP_MENU_BUTTON);
		    }
		}
		else if (resultCode == EP_RESULT_NORMAL) {
		    Log.i("NorbeRaActivity", "Exiting activity");
		    if (bRoot) {
		    	// do nothing
		    }
		}
		Log.d("NorbeRaActivity","ResultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one menu entry per layout item, whose id equals the layout index so
		// onOptionsItemSelected can map it back. Icons use the white @2x asset only above 240 dpi
		// with bHighDensity, and entries without a bitmap get text only.
		DefinesLayout		layout		 = ApplicationData.GetLayoutXml(this.getBaseContext()).GetLayout();
    	int num = layout.GetNumLayoutItems();
		for (int idx=0;idx<num;idx++) {
	    	Bitmap bmp;
			if (bHighDensity && (iDensity > 240)) {
				bmp = ApplicationData.GetBitmap(layout.GetLayoutImg(idx) + "_sta_w@2x", this.getBaseContext());
	    	}
	    	else {
	    		bmp = ApplicationData.GetBitmap(layout.GetLayoutImg(idx) + "_sta_w", this.getBaseContext());
	    	}
			if (bmp != null) {
				BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bmp);
				menu.add(0, idx, 0, layout.GetLayoutTitle(idx)).setIcon(drawable);
			}
			else {
				menu.add(0, idx, 0, layout.GetLayoutTitle(idx));
			}
    	}   
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Non-root screens turn the choice into EP_MENU_BUTTON plus the index (item 2 gives 102)
		// and pass it to their own onActivityResult, which carries it up to the root; root screens
		// switch directly.
		Intent i = super.getIntent();
		if (!bRoot) {
			i.putExtra("requestCode", item.getItemId() + NorbeRaActivity.EP_MENU_BUTTON);
			onActivityResult(0, item.getItemId() + NorbeRaActivity.EP_MENU_BUTTON, super.getIntent());
			finish();
		}
		else {
	    	SwitchToTab(item.getItemId());
		}
		

	    
		return true;
	}


	protected void SwitchToTab(int tabNum) {
		// Indexes below maxTabs-1 own a tab slot, so the parent, which the cast requires to be the
		// NorbeRaActivity hosting the tabs, switches to it. Higher indexes sit behind More and
		// start as new screens. Example: with maxTabs 5, index 3 switches tabs and index 4
		// launches the item.
		if (tabNum < (maxTabs-1)) {
			((NorbeRaActivity)this.getParent()).SetTab(tabNum);
		}
		else {
    		DefinesLayout layout = ApplicationData.GetLayoutXml(this.getBaseContext()).GetLayout();
            Intent intent = null;
    		String url = layout.GetLayoutURL(tabNum);
    		// An http url opens in another app and leaves intent null, so nothing else is started.
    		if (EPUtility.IsHTTP(url)) {
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    		}
    		else {
    			intent = CreateIntent(this.getBaseContext(), tabNum);
    		}
    		
    		if (intent != null) {
				Log.i("NorbeRaActivity", "onOptionsItemSelected");
				url = layout.GetLayoutURL(tabNum);						
				if (url.length() > 0) {
					intent.putExtra("url",url);
				}
				startActivityForResult(intent,0);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();	
		Log.i("NorbeRaActivity", "onRestart:" + activityName);
	}
	
	protected void onDestroy() {
		Log.i("NorbeRaActivity", "onDestroy:" + activityName);
		super.onDestroy();
		
		if (bRoot) {
		}
		Log.i("NorbeRaActivity", "onDestroy");
	}

    @Override
    public void onPause()
    {
		Log.i("NorbeRaActivity", "onPause:" + activityName);
		super.onPause();
		
		// Releases what onResume registers, the user-profile listener and the manifest receiver;
		// the receiver is nulled so that onResume builds a new one.
		UserProfile userProfile = ApplicationData.GetUserProfile();
		userProfile.UnRegister(this);
		
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
    }
        
	@Override 
	public void onResume() {
		// Refreshes the banner for the current screen, calls the tip hook for tab 0, then
		// registers a manifest-update receiver and the user-profile listener; onPause releases
		// both.
		super.onResume();	
		Log.i("NorbeRaActivity", "onResume:" + activityName);
		ApplicationData.SetApplicationContext(this);
		// The database is opened only when no manifest unpack is under way.
		if (!this.unpackingManifest) {
			ApplicationData.GetDatabase(this);
		}
		if (bannerImgView != null) {
			Context context = this.getBaseContext();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			bannerImgView = this.AdjustAndSetBannerImage(context, metrics, bannerImgView, bannerLayout);
		}

		CallDidYouKnow(this.getBaseContext(), 0);
    	
    	// onPause nulls the receiver, so a new one is usually built here; the else branch runs
    	// only when onResume repeats without a pause in between.
    	if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) {
					// bNotified is static, so only the first instance to receive the broadcast
					// reacts; the others only log until SetNotified(false) clears it.
					if (!bNotified) {
						bNotified = true;
						String msg = EPLocal.GetString(3);
						Bundle extras = intent.getExtras();
						if (extras != null) {
							boolean msgExists = extras.getBoolean("msgExists");
							// The text defaults to localized string 3 and is replaced by the msg
							// extra only when msgExists is true. An empty text skips the dialog
							// and finishes at once with EP_RESULT_RESTART.
							if (msgExists) {
								msg = extras.getString("msg");
							}
						}
						if (!msg.equals("")) {					
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
									Log.i("NorbeRaActivity", "Received broadcast message to exit, exiting");
									NorbeRaActivity.this.setResult(NorbeRaActivity.EP_RESULT_RESTART);
							    	NorbeRaActivity.this.finish();
							    }
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
							         dialog.dismiss();
							    }
							});
							AlertDialog alert = builder.create();
							try {
								alert.show();
							}
							catch(Exception e) {	
									Log.e("NorbeRaActivity", "Exception: " + e.getLocalizedMessage());	
							}
						}
						else {
							Log.i("NorbeRaActivity", "Received broadcast message to exit, exiting (no user warning)");
							NorbeRaActivity.this.setResult(NorbeRaActivity.EP_RESULT_RESTART);
					    	NorbeRaActivity.this.finish();						
						}
					}
					else {
					Log.i("NorbeRaActivity", "Already notified");
					}
				}
			};
		}
		else {
			Log.i("NorbeRaActivity","Activity already registered for: ativ.software.custom.intent.action.MANIFEST_UPDATE");
		}

		UserProfile userProfile = ApplicationData.GetUserProfile();
		userProfile.Register(this);

   		// Registered on every resume, matching the unregister in onPause.
   		registerReceiver(broadcastReceiver, new IntentFilter("ativ.software.custom.intent.action.MANIFEST_UPDATE"));        


	}	
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("NorbeRaActivity", "onSaveInstanceState:" + activityName);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i("NorbeRaActivity", "onRestoreInstanceState:" + activityName);
        super.onRestoreInstanceState(savedInstanceState);
    }    
	
	public void PositionUpdate(int pos) {
    }        	
	
	@Override
	public void UserProfileUpdate(UserProfileItem item) {
		// Toasts only for rows in the message table from a non-empty user other than this one; the
		// sender's name is looked up by the item's tid.
		if (item.GetTable().equals("message") && (!item.GetUser().equals(ApplicationData.GetUserProfile().GetMyId())) && !item.GetUser().equals("")) {
			UserData userData = new  UserData();
			ApplicationData.GetUserProfile().GetUserDataFromId(item.GetTid(), userData);
			String theirName = userData.GetName();
			Toast.makeText(this,"New message from "+theirName+".",Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void UserProfileSyncSuccess() {
		// Place holder
	}
	
	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
		// Place holder
	}
	
	public boolean IsRoot() {
		return bRoot;
	}
	/**
	 * Holds the authentication dialog and its two text fields. The field getters work only after
	 * run has created the fields, and identifier is the key under which credentials are stored and
	 * read.
	 */
	public abstract class UsernameRunnable implements Runnable
	{		
		protected AlertDialog alertDialog;
		protected AlertDialog.Builder builder;
		protected final String identifier = "urn:norbera:udent:app";
		protected EditText userEdit = null;		
		protected EditText passEdit = null;

		public AlertDialog GetAlertDialog() { return alertDialog; } 
		public String GetIdentifier() {return identifier;} 
		public String GetUserEdit() { return userEdit.getText().toString(); }		
		public String GetPassEdit() { return passEdit.getText().toString(); }		
	}
	
	/**
	 * Each run builds a new dialog pre-filled with the stored username and password. The dialog
	 * cannot be cancelled or closed by touching outside, so it ends through the tagged buttons
	 * handled in onClick.
	 */
	final UsernameRunnable mRunUsernameDialog = new UsernameRunnable()
	{
		  public void run() 
		  {
	    	 String user = ApplicationData.GetUsername(NorbeRaActivity.this, this.GetIdentifier());
	    	 String pass = ApplicationData.GetPassword(NorbeRaActivity.this, this.GetIdentifier());
	         this.builder = new AlertDialog.Builder(NorbeRaActivity.this);
	         userEdit = new EditText(NorbeRaActivity.this);
	         userEdit.setText(user);
	         passEdit = new EditText(NorbeRaActivity.this);
	         passEdit.setText(pass);
	         View view = NorbeRaViewFactory.CreateUsernameDialogView(NorbeRaActivity.this, NorbeRaActivity.this, "tab_ideafactory_sta_sel", "App Authentication", "", null, null, userEdit, passEdit);
	         builder.setView(view);
	         alertDialog = builder.create();
		     alertDialog.setCanceledOnTouchOutside(false);
		     alertDialog.setCancelable(false);
		     alertDialog.show();
		  }
	};
	
	private class AppAuthCheckAsync extends AsyncTask<Void, Void, Void>
	{
	    boolean verified = false;
	    boolean invalidReturnVal = false;
		@Override
		protected Void doInBackground(Void... params) {
			// Downloads the token url's reply with the typed credentials into token.txt under the
			// local path, then reads it back. A reply starting with "received" counts as verified.
			// One starting with an XML declaration counts as invalid, and then the dialog is
			// requested again from the background through appPasswordHandler.
			String url = ApplicationData.Get(NorbeRaActivity.this).EP_APP_PASSWORD_TOKEN_URL;
			String user = mRunUsernameDialog.GetUserEdit();
			String pass = mRunUsernameDialog.GetPassEdit();
			
			NetworkFile networkFile = new NetworkFile();
			networkFile.SetAuthentication(user, pass, false);
		
			String path = ApplicationData.GetLocalPath("");
			String appPasswordTokenFilename = path + "token.txt";
			
		    
			// Only a SUCCESS result leads to reading the file; any other result leaves both flags
			// false.
			if(networkFile.ReadFileFromNetwork(url, appPasswordTokenFilename, NorbeRaActivity.this, user, pass, false) == NetworkStream.SUCCESS) {
				try {
				String result = "";  
				File appPasswordTokenFile = new File(appPasswordTokenFilename);
				FileInputStream fIn = new FileInputStream(appPasswordTokenFile);
			    BufferedReader myReader = new BufferedReader(
			    		new InputStreamReader(fIn));
			    String aDataRow = "";
			    String aBuffer = "";
			    try {
			    
			      // Rebuilds the file text with a newline after each line; only the prefix tests
			      // below use it.
			      while ((aDataRow = myReader.readLine()) != null) {		    	  
			    	  aBuffer += aDataRow + "\n";
			    	  }
			    } finally {
			      myReader.close();
			    }

			      result = aBuffer.toString();
			      Log.i("NorbeRaActivity", result);
			      if(result.startsWith("received")) {
			    	  verified = true;
			      }else if(result.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
			    	  invalidReturnVal = true;
			      }
				} catch (IOException e) {
					Log.e("ManifestDownload", "Unable to get build.txt from assets");
				}
			    if(!verified && invalidReturnVal) {
			    	Message msg = new Message();
					msg.what=GETPASSWORD;
					appPasswordHandler.sendMessage(msg);
			    }

			}
		
			return null;
		}
		@Override
	      protected void onPostExecute(Void result) {
			// On success, storing app_auth as true lets the waiting splash loop continue at its
			// next STOPSPLASH. An invalid reply only toasts, as the dialog was already requested
			// in doInBackground. Any other failure, including a failed download, toasts and
			// reopens the dialog.
			if(verified) {
				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(200), Toast.LENGTH_SHORT).show();
				ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", true, NorbeRaActivity.this);
			}
			else if(invalidReturnVal) {
				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(202), Toast.LENGTH_LONG).show();
			}
			else if(!verified) {
				Toast.makeText(NorbeRaActivity.this, EPLocal.GetString(201), Toast.LENGTH_SHORT).show();	
				NorbeRaActivity.this.runOnUiThread(mRunUsernameDialog);
			}
		}
	}
	
	/**
	 * Message codes for appPasswordHandler.
	 */
	private static final int RESET_AND_SHUTDOWN = 104;
	private static final int SHUTDOWN=103;
	private static final int TESTPASSWORD=102;
	private static final int GETPASSWORD=101;
	/**
	 * Handles the authentication steps on the thread that created the activity, so the background
	 * check can request the dialog through it.
	 */
	private Handler appPasswordHandler = new Handler() {
        public void handleMessage(Message msg) {
        	Context context = getBaseContext();
        	switch (msg.what) {
        	case GETPASSWORD:
        		runOnUiThread(mRunUsernameDialog);
        		break;
        	case TESTPASSWORD:
        		AppAuthCheckAsync appAuth = new AppAuthCheckAsync();
        		appAuth.execute();        		
        		break;
        	case SHUTDOWN:
				finish();
        		break;
        	case RESET_AND_SHUTDOWN:
        		// Resets both the current confid and the stored confid setting to the primary
        		// value before finishing.
        		String confid = ApplicationData.Get(context).GetPrimaryConfid(context);		
				ApplicationData.SetCurrentConfid(confid, NorbeRaActivity.this);
				ApplicationData.SetSettingString("confid", confid, context);
				finish();
        		break;
         	}
            super.handleMessage(msg);
        }
    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Acts only when a banner exists: it reads the new orientation, recomputes resolutionSetting
      // and resizes the banner to the new width. Density flags are not read again.
      if (bannerImgView != null) {
    	  Context context = this.getBaseContext();
    	  DisplayMetrics metrics = new DisplayMetrics();
  		  getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	  this.GetOrientation();    	  
    	  this.UpdateResolutionSetting();
    	  bannerImgView = this.AdjustAndSetBannerImage(context, metrics, bannerImgView, bannerLayout);
      }
    }
    
    public void UpdateResolutionSetting() {
    	// Landscape with bHighDensity gives NORMAL_LANDSCAPE and without it HIGH_LANDSCAPE, and
    	// portrait follows the same pattern. The result picks the @2x phone banner or the pad
    	// banner.
    	if(bLandscape) {
    		if ( bHighDensity ) {
    			resolutionSetting = NorbeRaActivity.NORMAL_LANDSCAPE;
    		}
    		else {
    			resolutionSetting = NorbeRaActivity.HIGH_LANDSCAPE;
    		}
		}
		else {
			if ( bHighDensity ) {
    			resolutionSetting = NorbeRaActivity.NORMAL_PORTRAIT;
    		}
			else {
				resolutionSetting = NorbeRaActivity.HIGH_PORTRAIT;
			}
		}
    }
    
    public void GetOrientation() {
    	// This device can return landscape or portrait so we'll use a boolean to keep track
  	  	DisplayMetrics metrics = new DisplayMetrics();
  		// Records landscape when the display is wider than tall, and stores both size pairs as
  		// portrait, with the short side as width. An 800x480 display gives bLandscape true with
  		// width 480 and height 800, the same sizes as a 480x800 one.
  		getWindowManager().getDefaultDisplay().getMetrics(metrics);
  	
  		if ( metrics.widthPixels > metrics.heightPixels ) {
	
  			bLandscape = true;
  			nominalHeight = metrics.widthPixels;
  			nominalWidth = metrics.heightPixels;
	
 			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
  		}
  		else {
  			bLandscape = false;  
  			nominalHeight = metrics.heightPixels;
  			nominalWidth = metrics.widthPixels;		

  			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
  		}
	  
    }

    public boolean IsAppInstalled(String uri) {
        // Takes a package name; returns true when the package manager finds it and false on
        // NameNotFoundException.
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

	 
	 /**
	  * Starts analytics tracking for this activity, paired with activityStop in onStop; automatic
	  * activity tracking is switched on only for a logged-in user.
	  */
	 @Override
     public void onStart() {             
     super.onStart();
     // Init GoogleAnalytics
     EasyTracker.getInstance().activityStart(this);
     if (ApplicationData.GetUserProfile().IsLoggedIn()) {
    	 EasyTracker.getTracker().set("ga_autoActivityTracking", "true");
    	 
     }
	 }
	 @Override
     public void onStop() {
     super.onStop();                  
     // Release GoogleAnalytics
     EasyTracker.getInstance().dispatch();
     EasyTracker.getInstance().activityStop(this);
	}
	 
}
