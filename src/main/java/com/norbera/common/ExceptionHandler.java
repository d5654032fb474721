/*
 * Handles uncaught exceptions by assembling a crash report from the stack trace, build details
 * read from an asset, the release channel, manifest version, device model and current time. It
 * logs the report, then shows a dialog the first time only, guarded by the static
 * ApplicationData.bExceptionDialogShown flag. Either dialog button finishes the activity and ends
 * the process; "Report" first sends the report to analytics and opens a crash email.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	/**
	 * Supplies the assets, the settings lookups and the dialog's context.
	 */
	public Activity activity = null;

	private String appName = "";
	private String device = "";
    private String revisionDateText = "";
    private String revisionNumber = "";
    private String buildDate = "";
    private String release = "";
    private String timestamp = "";
    private String manifest = "";
    private String exception = "";
    private String stacktrace ="";
    private String appVersion = "";
    
	ExceptionHandler(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// The full stack trace is captured as text for the report.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		stacktrace = result.toString();
		
		appName = ApplicationData.GetCurrentConfid(activity);

	    AssetManager assets = activity.getAssets();

	    try 
	    {
	    	InputStream is = assets.open("data/build.txt");
	    	
	    	if (is != null)
	    	{
	    		// Lines are joined with no separator before parsing.
	    		BufferedReader r = new BufferedReader(new InputStreamReader(is));
	    		
	    		StringBuilder total = new StringBuilder();
	    		String line;
	    		while ((line = r.readLine()) != null) 
	    		{
	    		        total.append(line);
	    		}
	    		r.close();
	    		is.close();
	    		
	    		// Parse the build text
	    		revisionDateText = total.toString();
	    		// The text is split on "-": for "A-B-C" the revision is "B" and the build date
	    		// "C".
	    		String[] splitStr = revisionDateText.split("-");
	    		
	    		revisionNumber = splitStr[1];
	    		buildDate = splitStr[2];
		
	    	}
	    	else
	    	{
	    		Log.e("AboutActivity", "open asset data/build.txt failed");
	    	}
	    }
	    catch(IOException e1)
	    {
	    	Log.e("ManifestDownload", "Unable to get build.txt from assets");
	    }
	    
	    timestamp = EPUtility.GetCurrentDate(activity) + " " + EPUtility.GetCurrentTime(activity);
		// The release is "Proof" when the manifest URL define contains "proof", otherwise "Live".
		if ( ApplicationData.GetDefine(activity, "MANIFEST_URL_LOCATION").contains("proof") )
		{
			release = "Proof";
		}
		else
		{
			release = "Live";
		}
		
		manifest = ApplicationData.GetManifestDownload(activity).GetManifestVersion();
		
		device = Build.MODEL;
		
		appVersion = ApplicationData.EVENT_PILOT_VERSION;
		
		
		
		exception = "\r\n\tApp Name:    " + appName + 
		"\r\n\tRev Number:  " + revisionNumber + 
		"\r\n\tRelease:     " + release + 
		"\r\n   Version:     " + appVersion +
		"\r\n\tManifest:    " + manifest + 
		"\r\n\tBuild Date:  " + buildDate + 
		"\r\n\tDevice:      " + device + 
		"\r\n\tDate & Time: " + timestamp + "\r\n" + stacktrace;
	    
		Log.e("ExceptionHandler", exception);

	    // The flag is set before the thread starts, so a later crash only logs and shows no second
	    // dialog.
	    if ( ApplicationData.bExceptionDialogShown == false )
	    {
	    	ApplicationData.bExceptionDialogShown = true;
	    	
	    	new Thread()
		    {
		           public void run() 
		           {
		        	   // The dialog runs on its own thread with a Looper; prepare lets it post
		        	   // events there and loop keeps that thread dispatching them until the
		        	   // process is killed.
		        	   Looper.prepare();

		        	   AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		        	   alertDialog.setCanceledOnTouchOutside(false);
		        	   alertDialog.setTitle("Error - Please Report");
		        	   alertDialog.setMessage("The app quit unexpectedly. To help us fix the problem, please send us the error report.");
		        	   alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
		        	   {
		        		    public void onClick(DialogInterface dialog, int which) 
		        		    {
		        		    	// Finishes the activity, runs the app's exit routine, then kills
		        		    	// the process and exits the VM.
		        		    	activity.setResult(NorbeRaActivity.EP_RESULT_EXIT);
		        		    	activity.finish();
			            		ApplicationData.Exit();
			            		android.os.Process.killProcess(android.os.Process.myPid());
			            		System.exit(0);
		        		    } 
		        		}); 

		        	   alertDialog.setButton2("Report", new DialogInterface.OnClickListener() 
		        	   {
		        		    public void onClick(DialogInterface dialog, int which) 
		        		    {
		        		    	// This submits the data to the analytics 
		        		    	EasyTracker.getInstance();
		        		    	// Sends the report text to analytics marked as fatal, then
		        		    	// dispatches it.
		        		    	EasyTracker.getInstance().setContext(activity);
		        		    	EasyTracker.getTracker().sendException(exception, true);
		        		    	EasyTracker.getInstance().dispatch();
				            	// Send the error report by e-mail
				            	String subject = appName + " Error Report on " + device;
				            	// The subject names the app and device model; the body asks the
				            	// user for a reply address.
				            	String body = "Please enter your email address for follow up:<br>";
				            	NorbeRaLaunchFactory.LaunchEmailActivity(activity, activity, "support@eventapp.example", subject, body, NorbeRaActivity.EP_CRASH_EMAIL);
		        		    	activity.setResult(NorbeRaActivity.EP_RESULT_EXIT);
		        		    	activity.finish();
			            		ApplicationData.Exit();
			            		android.os.Process.killProcess(android.os.Process.myPid());
			            		System.exit(0);
		        		    } 
		        		}); 
		        	   alertDialog.show();
		        	   Looper.loop();
		           }
		    }.start();	
	    }
	}
}
