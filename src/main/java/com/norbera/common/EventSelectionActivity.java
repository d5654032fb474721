/*
 * Shows events from a projects catalogue fetched from the app's domain, in an expandable list with
 * ongoing, upcoming and past sections, and launches the tapped event by URN. BeforeActivityCreated
 * builds a confid filter, either from the launch URN or from local folders that hold a
 * manifest.xml. It then parses whatever catalogue is already held and requests a fresh one behind
 * a progress dialog. ProjectsDataUpdate reparses the catalogue into three lists of catalogue
 * indexes, sorted by app name, which the list callbacks read by position.
 * NumDefinesExpListViewGroupItems reassigns the section numbers, so it must run before the group
 * and item callbacks compare against them.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class EventSelectionActivity extends NorbeRaActivity implements DefinesExpListViewHandler, NorbeRaLaunchFactoryHandler, ProjectsDataHandler, DefinesEventViewHandler, ManifestDownloadHandler 
{
	/**
	 * Group positions of the sections, all zero until NumDefinesExpListViewGroupItems sets them;
	 * with no ongoing events the ongoing section gets 100, a position no group reaches.
	 */
	private int ONGOING_EVENT_SECTION;
	private int UPCOMING_EVENT_SECTION;
	private int PAST_EVENT_SECTION;
	private int NUM_EVENT_SECTIONS;
	
	private boolean showSearch = true;	
	private String title = "";
    private BaseAdapter listViewAdapter = null;
	private String url = "";
	private ProjectsData projectsData = null;
	private ProjectsXml projectsXml = null;
	private String primaryConfid = "";
	private ProgressDialog progressBar = null;
	
	/**
	 * Each list holds indexes into the projects XML, not confid strings; ParseProjectData refills
	 * them and the item callbacks look them up by child position.
	 */
	private ArrayList<Integer> ongoingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> upcomingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> pastConfidIndexList = new ArrayList<Integer>();
	
	private int bgColor = 0xFFCCCCCC;
	
	// Members
	DefinesTitleButtonHeaderView resultsHeaderView = null;
	DefinesExpListView expListView = null;
	ExpListAdapter expListViewAdapter = null;
	
	/**
	 * Confids to show; when empty, ParseProjectData filters by organisation instead.
	 */
	ArrayList<String> confidList = new ArrayList<String>();
	
 	/**
 	 * Reuses the dialog when one exists and creates it only when the field is null, which it is
 	 * again after onDestroy.
 	 */
 	final Runnable mRunProgInUI = new Runnable() 
	{
		public void run() 
		{
		    if (progressBar == null)
		    {
		    	progressBar = new ProgressDialog(EventSelectionActivity.this);
				progressBar.setTitle(EPLocal.GetString(184));
				progressBar.setCancelable(true);	
			    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    }
		    progressBar.show();
		}
	};
	
	// Define this function for each activity.
	/////////////////////////////////////////////////////////////////////////////
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{	
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			title = extras.getString("title");
			if (title == null)
				title = "Events";
			
			url = extras.getString("url");
			// Only URNs with the norbera prefix are parsed; a plain event URN keeps search on, the
			// "nosearch" form turns it off, and if neither parses showSearch keeps its default of
			// true.
			if ( url != null && !url.equals("") && url.startsWith("urn:norbera:"))
			{
				if ( EPUtility.ParseURN(url, "event", "", confidList))
				{
					showSearch = true;
				}
				else if ( EPUtility.ParseURN(url, "event", "nosearch", confidList))
				{
					showSearch = false;
				}
				// A URN with an empty id yields one empty confid, which is cleared so the list
				// counts as absent and organisation filtering applies.
				if ( confidList.size() == 1 && confidList.get(0).equals(""))
					confidList.clear();
			}	
			else
			{
				// Without a URN, each subfolder of the external path that contains manifest.xml
				// counts as a downloaded event, and its folder name is used as a confid.
				if (ApplicationData.Get(this).EP_ENABLE_DOWNLOADABLE_APP)
				{
					
					String path =ApplicationData.GetExternalPath("") + "/";
					File f = new File(path);
					File[] files = f.listFiles();
					
					// listFiles() returns null when the directory is missing
					if (files != null)
					{
						for (File inFile : files) 
						{
						    if (inFile.isDirectory())
						    {
						    	String manifestPath = inFile.getAbsolutePath() + "/manifest.xml"; 
						    	File manifestFile = new File(manifestPath);
						    	
						    	if ( manifestFile.exists() )
						    	{
						    		confidList.add(inFile.getName());
						    	}
						    }
						}
					}
				}
			}
		}
		
		
		// Where to find the projects.xml
		primaryConfid = ApplicationData.Get(this).GetPrimaryConfid(this);
		
		// This local shadows the url field, which keeps the launch URN; it points at the catalogue
		// under the domain.
		String url = ApplicationData.Get(this).GetDomain(this);
		url += "doc/clients/projects.xml";

		// Create the projects xml and parse
		projectsData = new ProjectsData(this, this);
		// Parsing before the request shows any catalogue already held at once; with none, the
		// lists are left empty and sorted.
		ParseProjectData();
		
		// Start progress dialog
		runOnUiThread(mRunProgInUI);
		
		// Request the projects XML file
		if ( ApplicationData.isOnline(this)) 
		{
			//  request projects data
			projectsData.Request(url);
			
			// Show progress dialog
			if ( progressBar != null )
				progressBar.dismiss();
			
			// When online, the spinner is replaced by a titled dialog, which ProjectsDataUpdate or
			// ProjectsDataUpdateFailed later dismisses.
			progressBar = ProgressDialog.show(this, EPLocal.GetString(181), EPLocal.GetString(182));
			progressBar.setCancelable(true);
		}
		else
		{
			// Offline, no request is made, so the dialog is dismissed here and a message is shown
			// instead.
			Toast.makeText(this, EPLocal.GetString(183), 1).show();
			if ( progressBar != null )
				progressBar.dismiss();
		}

		return true;
	}

	// Define this function for each activity.
	/////////////////////////////////////////////////////////////////////////////
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int index) {
		
	}
	
	@Override
	protected boolean HasHandler()
	{
		return true;
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = this.getBaseContext(); 
		
		expListView = new DefinesExpListView(this) ;
		expListView.SetBackgroundColor(bgColor);
		expListView.SetHandler(this); 
			  
		DefinesLinearView verLayout = new DefinesLinearView(context, false); 	
		verLayout.SetWidthWrap(false); 
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// The search button appears only when downloadable apps are enabled and the URN did not
		// ask for "nosearch"; otherwise the R1 slot gets an empty button.
		if (ApplicationData.Get(context).EP_ENABLE_DOWNLOADABLE_APP)
		{
			if ( showSearch == true )
				resultsHeaderView.SetButton(context, "search", "menuab_search_xml", "R1");
			else
				resultsHeaderView.SetButton(context, "", "", "R1");
		}
		else
			resultsHeaderView.SetButton(context, "", "", "R1");
		resultsHeaderView.SetText(title);
		
		verLayout.AddDefinesView(resultsHeaderView, context);
		verLayout.AddDefinesView(expListView, context);

		return verLayout;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// List View
	/////////////////////////////////////////////////////////////////////////////
	public ExpListAdapter GetExpListViewAdapter()
	{
		// Created on first use and reused, so every notifyDataSetChanged call reaches the same
		// adapter.
		if ( expListViewAdapter == null )
		{
			expListViewAdapter = new ExpListAdapter(this);
		}
		return expListViewAdapter;
	}
	
	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded)
	{
		View retv = null;
		Context context = getBaseContext();
		
		// Each section gets a banner with its localised title; a position matching no section,
		// possible only before the section numbers are set, gets an empty View.
		if ( groupIndex == ONGOING_EVENT_SECTION)
		{
			String keyValue = "";
			String titleText = EPLocal.GetString(185);
			retv = NorbeRaViewFactory.CreateOffsetBannerCellView(context, keyValue, titleText,-1);
		}
		else if ( groupIndex == UPCOMING_EVENT_SECTION)
		{
			String keyValue = "";
			String titleText = EPLocal.GetString(179);
			retv =  NorbeRaViewFactory.CreateOffsetBannerCellView(context, keyValue, titleText,-1);
		}
		else if ( groupIndex == PAST_EVENT_SECTION)
		{
			String keyValue = "";
			String titleText = EPLocal.GetString(180);
			retv =  NorbeRaViewFactory.CreateOffsetBannerCellView(context, keyValue, titleText,-1);
		}
		else
		{
			retv = new View(context);
		}
		
		return retv;
	}
	
	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild)
	{
		Context context = getBaseContext();
		// Stays 0 when the group matches no section, so such a row shows the first catalogue
		// entry.
		int idx = 0;

		if ( groupPosition == ONGOING_EVENT_SECTION )
		{
			idx = ongoingConfidIndexList.get(childPosition);
		}
		else if ( groupPosition == UPCOMING_EVENT_SECTION )
		{
			idx = upcomingConfidIndexList.get(childPosition);
		}
		else if ( groupPosition == PAST_EVENT_SECTION )
		{
			idx = pastConfidIndexList.get(childPosition);
		}

		DefinesEventView eventView = new DefinesEventView(this, this, bHighDensity);
		eventView.SetStoreImages(this, true);
		View resultView = eventView.BuildView(this);
		
		// Set the parameter that will be displayed
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String title = projectsXml.GetProjectAppName(idx);
		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String dates = start + " - " + stop;

		// The row whose confid equals the stored "confid" setting is treated as the active event.
		boolean bCurrentConfidActive = false;
		String settingsConfid = ApplicationData.GetSettingString("confid", context);
		if ( settingsConfid.equals(projectsXml.GetProjectConfid(idx)))
			bCurrentConfidActive = true;
		
		ManifestDownload manifest = ApplicationData.GetManifestForEventDownload(this, this, projectsXml, idx);

		String sideBannerColor = "#FFFFFF";
		String sideBannerTxtColor = "#000000";
		String sideBannerStr = "";
		// Three banner states: downloaded and active (green), downloaded but not active (dark),
		// and not downloaded (white with black text), each with its own localised label.
		if ( manifest != null && manifest.ManifestExists(context) )
		{

			if ( bCurrentConfidActive )
			{
				eventView.SetBackgroundColor(0xFFFFFFFF);
				sideBannerColor = "#11CC11";
				sideBannerTxtColor = "#FFFFFF";
				sideBannerStr = EPLocal.GetString(190);
			}
			else
			{
				eventView.SetBackgroundColor(0xFFFFFFFF);
				sideBannerColor = "#1D2321";
				sideBannerTxtColor = "#FFFFFF";
				sideBannerStr = EPLocal.GetString(177);
			}
		}
		else
		{
			eventView.SetBackgroundColor(0xFFFFFFFF);
			sideBannerColor = "#FFFFFF";
			sideBannerTxtColor = "#000000";
			sideBannerStr = EPLocal.GetString(191);
		}

		String icon = ApplicationData.Get(this).GetDomain(this);
		icon += "doc/clients/";
		icon += projectsXml.GetProjectPath(idx);
		if ( bHighDensity )
			icon += "/event_static_images/icon@2x.png";	
		else
			icon += "/event_static_images/icon.png";	

		eventView.SetStoreImages(this, true);
		eventView.SetIconImage(icon);
		eventView.SetParameters(title, dates, sideBannerStr, sideBannerColor, sideBannerTxtColor, true);
			
		return eventView.BuildViewFromTags(this, resultView);
	}
	
	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition)
	{
		String confid = "";
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		// The child position is mapped through the section's index list to a catalogue index; an
		// unmatched group leaves the confid empty.
		if ( groupPosition == ONGOING_EVENT_SECTION )
		{
			confid = projectsXml.GetProjectConfid(ongoingConfidIndexList.get(childPosition));
		}
		else if ( groupPosition == UPCOMING_EVENT_SECTION )
		{
			confid = projectsXml.GetProjectConfid(upcomingConfidIndexList.get(childPosition));
		}
		else if ( groupPosition == PAST_EVENT_SECTION )
		{
			confid = projectsXml.GetProjectConfid(pastConfidIndexList.get(childPosition));
		}

		// Select the app to be used
		urn = "urn:norbera:all:event:id:" + confid;
		NorbeRaLaunchFactory.LaunchURN(this, urn, this);
	}
	
	boolean IsFromList(int idx)
	{
		// Exact string match against the confid filter, scanning linearly and stopping at the
		// first hit.
		Boolean val = false;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String name = projectsXml.GetProjectConfid(idx);

		for ( int x = 0; x < confidList.size(); x++ )
		{
			if ( confidList.get(x).equals(name) )
			{
				val = true;
				break;
			}
		}
		return val;
	}
	
	boolean HasList()
	{
		return confidList.size() > 0;
	}
	
	boolean IsFromOrg(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		// An event belongs to the organisation when its org field equals the EP_ORG_NAME define
		// exactly.
		String OrgId = ApplicationData.GetDefine(this, "EP_ORG_NAME");
			
		String org = projectsXml.GetProjectOrg(idx);
		
		return OrgId.equals(org);
	}
	
	boolean IsValidState(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String state = projectsXml.GetProjectMasterState(idx);
		String version = projectsXml.GetProjectVersion(idx);
		String active = projectsXml.GetProjectActive(idx);
		String hidden = projectsXml.GetProjectHidden(idx);
		String express = projectsXml.GetProjectExpress(idx);
		String event = projectsXml.GetProjectEvent(idx);
	
		// Published events will have state of "published"
		String currentState = "published";
		// Proof builds accept "proof" or "published" master states; other builds accept
		// "published" only.
		if ( ApplicationData.IsProof(this))
			currentState = "proof";
		
		boolean validState = false;
		if ( currentState.equals("published"))
		{
			if ( state.equals(currentState))
				validState = true;
		}
		else if ( currentState.equals("proof"))
		{
			if ( state.equals("proof") || state.equals("published"))
				validState = true;
		}
		
		boolean validEdition = true;
		// The Express edition also requires the express flag "1"; other editions ignore it.
		if ( ApplicationData.GetDefine(this, "EP_EDITION").equals("Express"))
		{
			if(express.equals("1"))
				validEdition = true;
			else
				validEdition = false;
		}

		// For example, a published event with version "3", active "1", hidden "0" and event "1"
		// passes in a non-proof, non-Express build; version "0" alone rejects it.
		return (validState &&
				!version.equals("0") && 
				active.equals("1") && 
				hidden.equals("0") &&
				validEdition &&
				event.equals("1"));
	}
	
	int IsCurrent(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String confid = projectsXml.GetProjectConfid(idx);
		
		// Both dates are compared against today's date from EPUtility.
		int startResult = EPUtility.CompareDate(start, EPUtility.GetCurrentDate(this));
		int stopResult = EPUtility.CompareDate(stop, EPUtility.GetCurrentDate(this));

		if ( ApplicationData.EP_DEBUG )
			Log.i("EventSelectionActivity", "confid: " + confid + " start: " + startResult + " stop: " + stopResult);
		
		// Returns -1 when start and stop both compare below today, 1 when start compares above
		// today or only stop compares below, else 0; for example start 0 and stop above 0 gives 0.
		if ( startResult < 0 && stopResult < 0 )
		{
			return -1; // In past
		}
		else if ( startResult > 0 || stopResult < 0 )
		{
			return 1; // In future
		}
		else
		{
			return 0; // Currently ongoing
		}
	}
	
	/**
	 * The primary event is never placed in any section.
	 */
	boolean IsPrimary(int idx)
	{
		
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String conf = projectsXml.GetProjectConfid(idx);
		return primaryConfid.equals(conf);
	}
	
	public int NumDefinesExpListViewGroupItems()
	{
		// Dropping the ongoing section shifts upcoming to position 0 and past to 1, giving 2
		// groups instead of 3.
		if (ongoingConfidIndexList.size() == 0)
		{
			ONGOING_EVENT_SECTION = 100;
			UPCOMING_EVENT_SECTION = 0;
			PAST_EVENT_SECTION = 1;
			NUM_EVENT_SECTIONS = 2;
		}
		else
		{
			ONGOING_EVENT_SECTION = 0;
			UPCOMING_EVENT_SECTION = 1;
			PAST_EVENT_SECTION = 2;
			NUM_EVENT_SECTIONS = 3;
		}
		return NUM_EVENT_SECTIONS;
	}
	
	@Override
	public int NumDefinesExpListViewItems(int groupIndex)
	{
		int cnt = 0;
		
		if ( groupIndex == ONGOING_EVENT_SECTION )
		{
			cnt = ongoingConfidIndexList.size();
		}
		else if ( groupIndex == UPCOMING_EVENT_SECTION )
		{
			cnt = upcomingConfidIndexList.size();
		}
		else if ( groupIndex == PAST_EVENT_SECTION )
		{
			cnt = pastConfidIndexList.size();
		}
		
		return cnt;
	}
	
	@Override
	public void onDestroy() 
	{
		// Nulling the field lets mRunProgInUI build a new dialog if it runs again.
		if ( progressBar != null )
			progressBar.dismiss();
		progressBar = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Expands every section and redraws, so banners reflect downloads or the active event
		// changing elsewhere.
		if (expListView != null )
			expListView.ExpandAll();
		GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	private void SortAlphabetical( ArrayList<Integer> indexArray )
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		// Collect the app names in collator order
		Collection<String> ongoingNames = new  TreeSet<String>(Collator.getInstance());
		for ( int idx = 0; idx < indexArray.size(); idx++ )
			ongoingNames.add(projectsXml.GetProjectAppName(indexArray.get(idx)));
			
		// The indexes are copied out before clearing, then re-added name by name; all indexes
		// sharing a name are re-added together, so duplicates survive. For names B, A, B at
		// indexes 4, 7, 9 the result is 7, 4, 9.
		Integer[] array = indexArray.toArray(new Integer[indexArray.size()]);
		
		indexArray.clear();
		Iterator<String> itr = ongoingNames.iterator();
		while ( itr.hasNext() )
		{
			String c = itr.next();
	
			for( int idx = 0; idx < array.length; idx++)
			{
				if ( projectsXml.GetProjectAppName(array[idx]).equals(c))
					indexArray.add(array[idx]);
			}
		}
	}
	
	public boolean ParseProjectData()
	{
		boolean val = false;
		
		// Cleared first so repeated parses do not add duplicates.
		ongoingConfidIndexList.clear();
		upcomingConfidIndexList.clear();
		pastConfidIndexList.clear();
		
		ProjectsXml projectsXml = projectsData.GetProjectsXml(); 
		if 	( projectsXml != null )
		{
			int idx;
			// The item count comes from sub-item group 0 of the catalogue.
			int num = projectsXml.GetNumSubItems(0);
			
			if (projectsXml != null && num > 0)
			{
				for ( idx = 0; idx < num; idx++)
				{
					if ( IsValidState(idx) )
					{
						int result = 0;
						// A confid filter, when present, replaces the organisation check; in both
						// branches the event must first pass IsValidState and must not be primary.
						if ( HasList())
						{
							if ( IsFromList(idx))
							{
								result = IsCurrent(idx);
								
								if ( !IsPrimary(idx) )
								{
									if ( result == 0 )
										ongoingConfidIndexList.add(idx);
									else if (  result > 0 )
										upcomingConfidIndexList.add(idx);
									else
										pastConfidIndexList.add(idx);
								}
							}
						}
						else if ( IsFromOrg(idx))
						{
							result = IsCurrent(idx);
							
							if ( !IsPrimary(idx) )
							{
								if ( result == 0 )
									ongoingConfidIndexList.add(idx);
								else if (  result > 0 )
									upcomingConfidIndexList.add(idx);
								else
									pastConfidIndexList.add(idx);
							}
						}
					}
				}
				// True whenever the catalogue has at least one item, even if no event passes the
				// filters.
				val = true;
			}
		}	
		
		SortAlphabetical(ongoingConfidIndexList);
		SortAlphabetical(upcomingConfidIndexList);
		SortAlphabetical(pastConfidIndexList);
		
		return val;
	}
	
	// Called when parsing of the projects.xml file is done
	public void ProjectsDataUpdate(Context context)
	{
		// On a failed parse the list is left as is and a message is shown; the dialog is dismissed
		// in both cases.
		if ( ParseProjectData())
			GetExpListViewAdapter().notifyDataSetChanged();
		else
			Toast.makeText(this, EPLocal.GetString(183), 1).show();
		
		if ( progressBar != null )
			progressBar.dismiss();
		
		if ( expListView != null)
			expListView.ExpandAll();
	}
	
	@Override
	public void ProjectsDataUpdateFailed()
	{
		Toast.makeText(this, EPLocal.GetString(183), 1).show();
		if ( progressBar != null )
			progressBar.dismiss();
	}
	
	@Override
	public void ManifestDownloadFinished(boolean result) 
	{
	}

	@Override
	public void ManifestDownloadUpdate(int perc) 
	{
	}
	
	@Override
	public void ManifestAuxillaryFilesDownloaded() 
	{
	}
	
	@Override
	public void ManifestAuxillaryFilesDownloadFailed()
	{
	}
	
	@Override
	public void ManifestAuxillaryPerc(int perc)
	{

	}

	@Override
	public void onClick(View v)
	{
		// The "search" tag opens the event finder and "HomeButton" goes to the base handler; other
		// tags are ignored.
		if ( v.getTag().equals("search"))
		{
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:find:cancel", this);
		}
		else if ( v.getTag().equals("HomeButton"))
		{
			super.onClick(v);
        }
	}

	@Override
	public void OnDefinesEventViewUpdate(String url)
	{
		// Redraws the rows when an event view reports an update, such as a fetched icon image.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url)
	{
		
	}

}
