/*
 * Abstract main-screen activity that handles first-run setup of the working configuration and its
 * manifest. ExpensiveOperationExists picks the confid (the stored setting, or the project define
 * with its folder created), makes it current, and returns true only when no local manifest.xml
 * exists, after creating the ManifestDownload, setting unpackingManifest and showing a progress
 * bar and splash. RunExpensiveOperation then copies assets through that manifest, and
 * ExpensiveOperationFinished builds the activity and hides the progress bar. The manifest download
 * callbacks only log. Resuming without external storage shows a blocking dialog, and destroying
 * the activity ends the whole process.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public abstract class NorbeRaBaseMain2 extends NorbeRaActivity implements ManifestDownloadHandler
{
	/**
	 * Each concrete subclass must implement this; nothing in this class calls it.
	 */
	abstract public void CallDidYouKnow( Context context, int dyk );
	
	//******************************************************************************************************
	public static boolean scheduleCheck = true;
	
	public NorbeRaBaseMain2()
	{
		super();
	}

	/**
	 * ManifestDownloadHandler callback that only logs when debug is on; bSuccess does not change
	 * any state here.
	 */
	public void ManifestDownloadFinished(boolean bSuccess)
	{
		if ( ApplicationData.EP_DEBUG )
			Log.i( "NorbeRaBaseMain", "MainfestDownloadFinished" );
	}
	public void ManifestDownloadUpdate( int perc )
	{
		if ( ApplicationData.EP_DEBUG )
			Log.i( "NorbeRaBaseMain", "ManifestDownloadUpdate:  " + perc );
	}
	/**
	 * The auxiliary-file progress, success and failure callbacks are deliberate no-ops, so
	 * auxiliary downloads leave this screen unchanged.
	 */
	public void ManifestAuxillaryPerc( int perc )
	{
	}

	public void ManifestAuxillaryFilesDownloaded()
	{
	}
	public void ManifestAuxillaryFilesDownloadFailed()
	{
	}
	

	//******************************************************************************************************
	protected boolean BuildActivityAfterViewsCreated() 
	{	
		if ( ApplicationData.EP_DEBUG )
			Log.i( "EventPilotBaseMain2", "BuildActivityAfterViewsCreated" );
		// Always reports success, so subclasses that need extra work after the views exist must
		// override this.
		return true;
	}
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		if ( ApplicationData.EP_DEBUG )
			Log.i( "EventPilotBaseMain2", "onPause" );
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

		// This runs on every resume, so the dialog appears again each time the activity returns to
		// the foreground while storage is missing.
		if ( !ApplicationData.ExternalDriveAvailable() )
		{
		   AlertDialog.Builder builder = new AlertDialog.Builder( this );
	
		   // The dialog cannot be cancelled, so the user must pick a button: the positive one ends
		   // the activity and the negative one only closes the dialog and leaves the app running.
		   builder.setMessage( "Unable to locate external sdcard, required to run app. Please disconnect from computer or insert sdcard and restart.")
	 			.setCancelable(false)
	    			.setPositiveButton( EPLocal.GetString(82 ), new DialogInterface.OnClickListener() 
	    			{
	    				public void onClick(DialogInterface dialog, int id) 
	    				{
	    					// The result is set before finish so the launching activity receives
	    					// EP_RESULT_EXIT.
	    					setResult(EP_RESULT_EXIT);
	    					NorbeRaBaseMain2.this.finish();
	    				}
	    			}
	    			)
	    			.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() 
			    	{
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				dialog.dismiss();
		    			}
		    		});
		   AlertDialog alert = builder.create();
		   alert.show();
		}
	}
	
	
	//******************************************************************************************************
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( ApplicationData.EP_DEBUG )
			Log.i( "EventPilotBaseMain2", "onDestroy" );
		ApplicationData.Exit();
		// After the shared application data is shut down, System.exit(0) ends the whole process,
		// including any other activities still alive in it.
		System.exit(0);
	}
	
	//********download of manifest***********************************************************************

	public boolean RunExpensiveOperation( Bundle savedInstanceState )
	{
		if ( ApplicationData.EP_DEBUG ) 
			Log.i( "EventPilotBaseMain2", "RunExpensiveOperation: ");
		
    	long ts = System.currentTimeMillis();
        // Uses the manifest field that ExpensiveOperationExists assigns when no local manifest.xml
        // exists.
        boolean result = manifest.CopyAssetToLocal( this );
        if ( ApplicationData.EP_DEBUG ) Log.i( "NorbeRaActivity", "Copying Assets Locally Finished: " + ( System.currentTimeMillis() - ts) + "ms");
		
		return result;
	}
	
	public boolean ExpensiveOperationLoadViewNormally()
	{
		CreateSplash( this );
		return false;
	}

	public void ExpensiveOperationFinished(boolean success, Bundle savedInstanceState) 
	{
		if ( ApplicationData.EP_DEBUG )
			Log.i("NorbeRaActivity", "UnpackManifestFinsihed");
		// The activity is built first, then the progress bar is dismissed and the unpacking flag
		// cleared, so the flag stays true until the screen is ready.
		SetupActivity(savedInstanceState);
		DismissProgressBar();
		unpackingManifest = false;
	}

	@Override
	protected boolean ExpensiveOperationExists( Bundle savedInstanceState )
	{
		Context context = getBaseContext();
		if ( ApplicationData.EP_DEBUG ) Log.i( "EventPilotBaseMain2", "ExpensiveOperationExists: " );
		
		String confid = ApplicationData.GetSettingString( "confid", context );
		// A null or empty stored confid falls back to the project define below.
		if ( confid != null && confid.equals("") == false )
		{
			if ( ApplicationData.EP_DEBUG ) Log.i( "EventPilotBaseMain2", "*********************************************************" );
	        if ( ApplicationData.EP_DEBUG ) Log.i( "EventPilotBaseMain2", "*              EP Startup: " + confid + "                    " );
	        if ( ApplicationData.EP_DEBUG ) Log.i( "EventPilotBaseMain2", "*********************************************************" );
		}
		else
		{
			confid = ApplicationData.GetDefine( context, "EP_PROJECT_NAME" );
			
			// Create the confid folders...
			String path      = context.getFilesDir().getAbsolutePath() + "/" + confid;
			File subdirectory = new File( path, "");
			
			if ( subdirectory.isDirectory() )
			{
				if ( ApplicationData.EP_DEBUG ) Log.i( "EventPilotBaseMain2", "Directory already exists: " + path  );
			}
			else
			{
				if ( subdirectory.mkdirs() == false )
				{
					Log.e( "EventPilotBaseMain2","Unable to create directory: " + path);
				}
				else
				{
					// The confid is saved only when the folder is newly created; if the folder
					// already exists the setting stays empty and this branch runs again on the
					// next launch, reusing the existing folder.
					ApplicationData.SetSettingString( "confid", confid, context );
				}
			}
		}
		// Both branches make the confid current before the manifest path is looked up below.
		ApplicationData.SetCurrentConfid( confid, this );
		
		String local = ApplicationData.GetLocalPath(getBaseContext(), "manifest.xml"); 
		File lf = new File(local);
	    // An existing local manifest means there is nothing to unpack, so the method returns
	    // false.
	    if ( lf.exists() )
	    {
	    	Log.e("NorbeRaActivity", "File Exists: " + local );
	    }
	    else
	    {
	    	manifest = new ManifestDownload( getBaseContext(), new ApplicationDataHelper(), true, ApplicationData.GetCurrentConfid( this ) );
	    	unpackingManifest = true;
	    	CreateProgressBar();
	    	CreateSplash( this );
	    	// True tells the caller to run the expensive operation, for which the manifest, flag,
	    	// progress bar and splash have just been prepared.
	    	return true;
	    }
	    return false;
	}
	
	
	
	protected boolean BeforeActivityCreated( Bundle savedInstanceState )
	{
		Context context = getBaseContext();
		bTabs = true;
		
		try
		{
			// On first launch savedInstanceState is null, so getInt throws and the catch falls
			// back to tab 0 and segment 0.
			curTab = savedInstanceState.getInt( "Tab" );
			curSeg = savedInstanceState.getInt( "Seg" );
		}
		catch (Exception e)
		{
			curTab = 0;
			curSeg = 0;
		}
		
		ApplicationData.SetApplicationContext(this);

		boolean result = false;
		// Returns true only when a ManifestDownload is available, after its leftover manifest
		// files have been cleaned up.
		ManifestDownload tmp = ApplicationData.GetManifestDownload( getBaseContext(), getBaseContext().getPackageName() );
		if ( tmp == null )
		{
			Log.e( "NorbeRaBaseMain", "Unable to GetManifestDownload" );
		}
		else
		{
			tmp.CleanupManifestFiles();
			result = true;
		}
		return result;
	}
    
}
