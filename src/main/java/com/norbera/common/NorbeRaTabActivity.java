/*
 * Tab container that builds a bottom tab bar from the layout definitions, one tab per sublayout of
 * the top-level layout chosen by the "layoutIndex" extra. After loading main_tab_view, it creates
 * in code the TabWidget and FrameLayout with the ids TabHost needs, places the content above the
 * tabs and sets up the host with the local activity manager. Each tab launches an activity through
 * an intent built from the sublayout's name and activity, and the first tab is selected.
 */
package com.norbera.common;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class NorbeRaTabActivity extends ActivityGroup
{
	/**
	 * Index of the top-level layout whose sublayouts become tabs; 0 when no extra is given.
	 */
	private int     tabIndex    = 0;

	//********************************************************************************************************
    @Override
    public void  onCreate(Bundle savedInstanceState) 
    {
    	   super.onCreate(savedInstanceState);
    	   
    	   // Window features must be requested before setContentView is called below.
    	   requestWindowFeature(Window.FEATURE_NO_TITLE);
    	   
		   Bundle extras = getIntent().getExtras();
		   if ( extras != null )
		   {
		      tabIndex = extras.getInt("layoutIndex");
		   }
         
           Context context = getBaseContext();
           
    	   setContentView( ApplicationData.GetResourceByName( "main_tab_view", "layout", context ) );
    	   TabHost tabHost = (TabHost) findViewById( android.R.id.tabhost );

    	   // Create TabWidgets and add them to the TabHost
    	   TabWidget tabW = new TabWidget( context );
    	   // TabHost.setup finds its children by android.R.id.tabs and android.R.id.tabcontent, so
    	   // these ids are required.
    	   tabW.setId( android.R.id.tabs );
    	   
    	   // This will hold the views from the above Tabs
    	   LinearLayout linLayout = new LinearLayout( context );
    	   linLayout.setOrientation( LinearLayout.VERTICAL );
    	   linLayout.setGravity( Gravity.BOTTOM );
    	   
    	   FrameLayout frame = new FrameLayout( context ); 
    	   frame.setId( android.R.id.tabcontent );
    	   // Adding the content frame before the widget puts the tabs under the content, at the
    	   // bottom.
    	   linLayout.addView( frame ); 
    	   linLayout.addView( tabW ); 
    	   
    	   tabHost.addView( linLayout );
    	   // The local activity manager lets each tab's content be an intent that starts an
    	   // activity.
    	   tabHost.setup( getLocalActivityManager() );
    	   
    	   DefinesLayout layout = ApplicationData.GetLayoutXml( context ).GetLayout();
    	   int num = layout.GetNumSubLayout( tabIndex );
           for ( int idx = 0; idx < num; ++idx ) 
           {
         	  Resources res = getResources();
         	  // create an Intent to launch an Activity for the tab
         	  Intent intent = NorbeRaActivity.CreateIntent( context, layout.GetSubLayoutName( tabIndex, idx ), layout.GetSubLayoutActivity( tabIndex, idx ), idx );
        	  int resID = ApplicationData.GetResourceByName( "ep_seg_categories", "drawable", context );
        	  String name  = layout.GetSubLayoutName( tabIndex, idx );
        	  String title = layout.GetSubLayoutTitle( tabIndex, idx );
        	  
        	  TabHost.TabSpec spec = tabHost.newTabSpec(name).setIndicator(
        			  title,
        	    	  res.getDrawable( resID ) 
        		).setContent(intent);
        	  // A tab that cannot be added is logged and skipped, and the loop goes on with the
        	  // next sublayout.
        	  try
        	  {
        	      tabHost.addTab( spec );
        	  }
        	  catch ( Exception e )
        	  {
        		  Log.e( "NorbeRaTabActivity", String.valueOf( e.getMessage() ), e );
        	  }
		   }                              
           tabHost.setCurrentTab(0);
    }
}
