/*
 * Lists journal volumes as expandable groups with their issues as children, marking issues that
 * hold starred or noted articles, and opens an issue when a row with articles is tapped. Counts
 * and row data come from the journal manager, which BeforeActivityCreated creates with this
 * activity as its handler. JournalManagerUpdate refreshes the list and expands every group the
 * first time any groups appear. onResume rebuilds the like and note maps from the user profile and
 * reapplies collapsedIds, which onPause and onSaveInstanceState capture and onRestoreInstanceState
 * reloads.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalActivity extends NorbeRaActivity implements DefinesExpListViewHandler, 
																  View.OnClickListener, 
                                                                  NorbeRaLaunchFactoryHandler, 
                                                                  JournalManagerHandler,
                                                                  DefinesActionBarViewHandler
{	
	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	/**
	 * Filled by FindIssuesWithIds from the profile's liked or noted ids; rows only test the
	 * values, which are compared with issue URLs.
	 */
	Map<String, String> issueLikeUrlMap = new HashMap<String, String>();
	Map<String, String> issueNoteUrlMap = new HashMap<String, String>();

	/**
	 * Taken from the "url" extra; left empty when the extras or that key are missing.
	 */
	private String urn = "";
			
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;

	/**
	 * Last group count seen; while it is zero, the next JournalManagerUpdate that finds groups
	 * expands them all. restoreCollapsedState also sets it.
	 */
	private int numListViewItems = 0;

	/**
	 * Ids of collapsed groups captured on pause and save; the initial empty array makes a restore
	 * expand every group.
	 */
	private long[] collapsedIds = {};

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		DefinesRelativeView relLayout = new DefinesRelativeView(context);
		DefinesLinearView verLayout = new DefinesLinearView(context,false);
		expListView = new DefinesExpListView(this);
		expListView.SetHandler(this);
		expListView.SetGroupIndicator("carat_2x_xml");
		verLayout.AddDefinesView(expListView,context);		
		relLayout.AddDefinesView(verLayout, context);					
		
		return relLayout;
	}

	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
    	try
    	{  		
        	Bundle extras = getIntent().getExtras();

        	if (extras != null)
        	{
		        urn = extras.getString("url");
		        
		        if (urn == null)
		        	urn = "";
        	}
    	}			
    	catch(Exception e)
    	{
    		Log.e("JournalActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
    	}
	
        // Called only to create the manager with this activity as its handler; the returned
        // manager is discarded.
        ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this, this); // Initialize the JournalManager
	
    	return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {}

	@Override
	public ExpListAdapter GetExpListViewAdapter()
	{
		// Created once on first use and reused, so getCollapsedIds and restoreCollapsedState
		// always find an adapter.
		if (expListViewAdapter == null)
			expListViewAdapter = new ExpListAdapter(this);
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded)
	{
    	JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this, this);
        
        String[] title = new String[1];
        String[] year = new String[1];
        
		if (jMgr.GetVolumes(groupIndex, title, year))
		{
			View convertView = v;
			if (v == null)
				convertView = NorbeRaViewFactory.CreateVolumeCategoryGroupView(getBaseContext());

			return NorbeRaViewFactory.FillVolumeCategoryGroupView(getBaseContext(), convertView, title[0]);
        } 
		else
        {
			Log.e("JournalActivity", "Unable to get volume.");
			// A bare View is returned when the volume lookup fails.
			return new View(this);
		}
	}

	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
	{
    	JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this,this);
        
        String[] title = new String[1];
        String[] url = new String[1];
        String[] img = new String[1];
        String[] num = new String[1];

        // Group and child positions are passed as the volume and issue indexes; num receives the
        // article count as a string.
        if (jMgr.GetIssue(groupPosition, childPosition, title, url, img, num))
        {
            boolean bLike= false;

            // containsValue scans the whole map, so each row costs a pass over the liked and noted
            // URLs.
            if (issueLikeUrlMap.containsValue(url[0]))
            	bLike= true;

            boolean bNote = false;

            if (issueNoteUrlMap.containsValue(url[0]))
            	bNote = true;

            View convertView = v;

            if (v == null)
            	convertView = NorbeRaViewFactory.CreateIssueItemView(this, img[0], title[0], num[0], bLike, bNote, true);

            // If the number of articles in this edition is zero, clear the image.
            if (num[0].equals("0"))
            	img[0] = "";  

            // Filling runs on new and recycled views alike, so the cleared image also replaces the
            // one a fresh view was created with.
            return NorbeRaViewFactory.FillIssueItemView(
            		JournalActivity.this, 
            		convertView, 
            		img[0], 
                    title[0], 
                    num[0], 
                    bLike, 
                    bNote,
                    true);
        } 
        else
        {
            Log.e("JournalActivity", "Unable to get issue.");
            return new View(this);
		}
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this,this);
        
        String[] title = new String[1];
        String[] url = new String[1];
        String[] img = new String[1];
        String[] num = new String[1];
	
        boolean launched = false;
        
        if (jMgr.GetIssue(groupPosition, childPosition, title, url, img, num))
        {
            // A count of "0" is treated as still downloading; the toast below also appears when
            // the lookup fails.
            if (!num[0].equals("0"))
            {
                NorbeRaLaunchFactory.LaunchIssueActivity(this,v.getContext(), groupPosition, childPosition,this);
                launched = true;
            }
        }
		
		if (!launched)
	    {
			Toast.makeText(this,"Please wait, issue is still downloading.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	@Override
	public int NumDefinesExpListViewGroupItems()
	{
		return GetNumberofSections();	
	}

	@Override
	public int NumDefinesExpListViewItems(int groupIndex)
	{
		return GetNumberOfRows(groupIndex);
	}

	private void UpdateList()
	{
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	private int GetNumberofSections()
	{
        JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this,this);
		return jMgr.GetNumVolumes();
	}

	private int GetNumberOfRows(int section)
	{
        JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this,this);
        return jMgr.GetNumIssues(section);
	}

	@Override
	public boolean ActionBarHidden()
	{
		UserProfile up = ApplicationData.GetUserProfile();
		// The login bar is hidden exactly when the profile reports a logged-in user.
		return up.IsLoggedIn();
	}
	
	@Override
	public String ActionBarText()
	{
		return "Login to access all features";
	}

	@Override
	public String ActionBarIcon()
	{
		return "button_login_xml";
	}

	@Override
	public void ActionBarButtonPressed()
	{
		UserProfile up = ApplicationData.GetUserProfile();
		if (!up.IsLoggedIn())
			NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html","");
	}

	@Override 
	public int ActionBarHeight()
	{
		return 45;
	}
	
	@Override
	public void UserProfileSyncSuccess()
	{
		super.UserProfileSyncSuccess();
		// Rows are redrawn after a profile sync so their like and note markers are current.
		UpdateList();
	}

	@Override
	public void JournalManagerUpdate()
	{
		// Expands everything only on the first update that finds groups; later updates just
		// refresh the list.
		if (numListViewItems == 0)
		{
			numListViewItems = GetExpListViewAdapter().getGroupCount();
			
			if (numListViewItems != 0)
			{
				// Expand all items on open.
				expListView.ExpandAll();
			}
		}

		UpdateList();
	}

	@Override
	public void JournalManagerFailed()
	{
		Toast.makeText(this, "Journal Connection Lost",Toast.LENGTH_LONG).show();			
	}

	@Override
	public void JournalManagerAuthRequired()
	{
		Toast.makeText(this, "Journal Authentication required",Toast.LENGTH_LONG).show();			
	}
	
	protected boolean BuildAgendaIdList()
	{
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Always expand groups on startup
		expListView.ExpandAll();
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		
		// On first resume collapsedIds is empty, so every group is expanded; after a pause only
		// the recorded groups are collapsed again.
		restoreCollapsedState(collapsedIds);
		
		if (ApplicationData.EP_DEBUG)
			Log.i("JournalActivity", "Resuming JournalActivity.");
		

        JournalManager jMgr = ApplicationData.Get(JournalActivity.this).GetJournalManager(JournalActivity.this,this);
		// The maps are rebuilt only when volumes exist; otherwise they keep their earlier
		// contents.
		if (jMgr.GetNumVolumes() != 0)
		{
			UserProfile up = ApplicationData.GetUserProfile();
		
			// like list
			ArrayList<String> idList = new ArrayList<String>();
			
			issueLikeUrlMap.clear();
			
			if (up.GetFieldArrayFromType("mediaext","like",idList) > 0)
			{		
				jMgr.FindIssuesWithIds(idList, issueLikeUrlMap);				
			}
		
			// note list
			idList.clear();
			issueNoteUrlMap.clear();
			
			if (up.GetFieldArrayFromType("mediaext","note",idList) > 0)
			{		
				jMgr.FindIssuesWithIds(idList, issueNoteUrlMap);				
			}
		}		
		
		// Called after the maps are rebuilt and before the final refresh redraws the rows.
		jMgr.OnResume();
		
		UpdateList();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// Captured here so the next onResume restores the same collapsed groups.
		collapsedIds = getCollapsedIds();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // Releases the list view's drawables when the activity is destroyed.
	    EPUtility.UnbindDrawables(expListView.GetView());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		collapsedIds = getCollapsedIds();
		// Saved under "CollapsedIds", the key onRestoreInstanceState reads back.
		outState.putLongArray("CollapsedIds", collapsedIds);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);

		// The saved ids go into the field, so onResume reapplies them.
		collapsedIds = state.getLongArray("CollapsedIds");
		// A bundle without the key gives null, which restoreCollapsedState and onResume both
		// ignore.
		if (collapsedIds != null)
			restoreCollapsedState(collapsedIds);
	}
	
	/* Returns the ids of all the collapsed groups, null if there is no adapter.
	 */
	private long[] getCollapsedIds()
	{
		// The adapter is created on demand, so in practice an array is returned. Example: three
		// groups with only group 1 collapsed give an array holding getGroupId(1).
		ExpandableListAdapter adapter = GetExpListViewAdapter();
		long[] ls = null;
		
		if (adapter != null)
		{
			List<Long> collapsed = new ArrayList<Long>();
			for (int i=0; i<adapter.getGroupCount(); ++i)
			{
				if (!expListView.GetLv().isGroupExpanded(i))
					collapsed.add(adapter.getGroupId(i));
			}
			ls = toLongArray(collapsed);
		}
		
		return ls;
	}
	
	/* Loops through all groups in the listview, collapsing those whose ids are
	 * in the given list and expanding the rest.
	 */
	private void restoreCollapsedState(long[] collapsedIds)
	{
		if (collapsedIds != null)
		{
			ExpandableListView expLv = expListView.GetLv();
			
			// Notified first so the group count read below is current.
			GetExpListViewAdapter().notifyDataSetChanged();
			ExpandableListAdapter adapter = GetExpListViewAdapter();
			
			if (adapter != null)
			{
	            // Updating numListViewItems here also stops a later JournalManagerUpdate from
	            // re-expanding every group.
	            numListViewItems = GetExpListViewAdapter().getGroupCount();
		 		for (int i=0; i < numListViewItems; i++)
				{					
					long id = adapter.getGroupId(i);	
					// Example: with ids {7} saved, the group whose id is 7 is collapsed and all
					// others are expanded.
					if (inArray(collapsedIds, id))
						expLv.collapseGroup(i);
					else
						expLv.expandGroup(i);
				}
			}
		}
	}
	
	private static boolean inArray(long[] array, long element)
	{
		// Linear scan; the saved arrays are at most one entry per group.
		for (long e : array)
		{
			if (e == element)
				return true;		
		}
		return false;
	}
	
	private static long[] toLongArray(List<Long> list)  
	{
	  // Copies the boxed ids into a primitive array of the same length and order.
	  long[] ret = new long[list.size()];
	  int i = 0;
	  for (Long e : list)  
	    ret[i++] = e.longValue();
	  return ret;
	}
}
