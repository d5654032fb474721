/*
 * Lists events from the server's project index whose name or id contains a typed term, and opens
 * the one tapped. Creation requests the index when online. Each search-bar change or cancel, and
 * each index arrival, rebuilds foundList as row indices into the current ProjectsXml and refreshes
 * the adapter. The list-handler methods read rows through those indices. Icons arriving in event
 * views trigger another adapter refresh.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Finds events of the server's events list by name or id, whatever their organisation (the
 * events screen lists only its own organisation's). Only events that the events screen would
 * accept otherwise are found. A tap opens the event's detail (urn:norbera:all:event:id:<confid>).
 */
public class EventFindActivity extends NorbeRaActivity implements DefinesListViewHandler, DefinesSearchBarViewHandler,
		View.OnClickListener, ProjectsDataHandler, DefinesEventViewHandler
{
	/**
	 * Its ProjectsXml stays null until the index has loaded; Find treats that as no results.
	 */
	private ProjectsData projectsData = null;
	/**
	 * Row indices into the ProjectsXml of the matching events, in index order; empty while the
	 * term is empty or no index is held.
	 */
	private ArrayList<Integer> foundList = new ArrayList<Integer>();
	private String searchTerm = "";
	private BaseAdapter listViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Offline, no request is made, so Find finds nothing while GetProjectsXml returns null.
		projectsData = new ProjectsData(this, this);
		if (ApplicationData.isOnline(this))
			projectsData.Request(ApplicationData.Get(this).GetDomain(this) + "doc/clients/projects.xml");
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		DefinesTitleButtonHeaderView headerView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		headerView.SetText("Find Event");
		verLayout.AddDefinesView(headerView, context);

		DefinesSearchBarView searchBar = new DefinesSearchBarView(context, this, true);
		searchBar.SetHint("Event name or id");
		verLayout.AddDefinesView(searchBar, context);

		DefinesListView listView = new DefinesListView(context);
		listView.SetBackgroundColor(Color.WHITE);
		listView.SetHandler(this);
		verLayout.AddDefinesView(listView, context);
		return verLayout;
	}

	/**
	 * The events whose name or id contain the term: published (or in proof, on a proof build),
	 * active, not hidden, an event, with a version; never the app's own event.
	 */
	private void Find()
	{
		foundList.clear();
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		// An empty term clears the list instead of listing every event.
		if (projectsXml != null && searchTerm.length() > 0)
		{
			// Both sides are lowercased, so the match ignores case: term "MED" matches name
			// "Medical Forum".
			String term = searchTerm.toLowerCase();
			String primaryConfid = ApplicationData.Get(this).GetPrimaryConfid(this);
			boolean bProof = ApplicationData.IsProof(this);
			// On the Express edition only events flagged express pass the filter.
			boolean bExpress = ApplicationData.GetDefine(this, "EP_EDITION").equals("Express");
			for (int idx = 0; idx < projectsXml.GetNumSubItems(0); idx++)
			{
				String state = projectsXml.GetProjectMasterState(idx);
				// A "proof" event counts only on a proof build; a version of "0", an inactive,
				// hidden or non-event row, or the app's own confid is rejected.
				boolean bValid = (state.equals("published") || (bProof && state.equals("proof")))
						&& !projectsXml.GetProjectVersion(idx).equals("0") && projectsXml.GetProjectActive(idx).equals("1")
						&& projectsXml.GetProjectHidden(idx).equals("0") && projectsXml.GetProjectEvent(idx).equals("1")
						&& (!bExpress || projectsXml.GetProjectExpress(idx).equals("1"))
						&& !projectsXml.GetProjectConfid(idx).equals(primaryConfid);
				if (bValid && (projectsXml.GetProjectAppName(idx).toLowerCase().contains(term)
						|| projectsXml.GetProjectConfid(idx).toLowerCase().contains(term)))
					foundList.add(idx);
			}
		}
		// The adapter is notified even when the list was emptied, so stale rows disappear.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		// Only the home button is passed on; other clicks are ignored.
		if (v.getTag() != null && v.getTag().equals("HomeButton"))
			super.onClick(v);
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	//
	// DefinesListViewHandler
	//
	@Override
	public int NumDefinesListViewItems()
	{
		return foundList.size();
	}

	@Override
	public View DefinesListViewItemView(View convertView, int position)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		int idx = foundList.get(position);
		// A new event view is built for every row; convertView is not reused.
		DefinesEventView eventView = new DefinesEventView(this, this, bHighDensity);
		eventView.SetStoreImages(this, true);
		View cell = eventView.BuildView(this);
		// The icon path is the event's project path on the server's domain, with the @2x file on
		// high-density screens.
		eventView.SetIconImage(ApplicationData.Get(this).GetDomain(this) + "doc/clients/" + projectsXml.GetProjectPath(idx)
				+ (bHighDensity ? "/event_static_images/icon@2x.png" : "/event_static_images/icon.png"));
		eventView.SetParameters(projectsXml.GetProjectAppName(idx),
				projectsXml.GetProjectStart(idx) + " - " + projectsXml.GetProjectStop(idx), "", "#FFFFFF", "#000000", true);
		return eventView.BuildViewFromTags(this, cell);
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position)
	{
		String confid = projectsData.GetProjectsXml().GetProjectConfid(foundList.get(position));
		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:id:" + confid, this);
	}

	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// Created on first use and shared by every later refresh.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		return listViewAdapter;
	}

	//
	// DefinesSearchBarViewHandler
	//
	@Override
	public int OnSearchBarButtonClick(String button, String term)
	{
		// Cancel clears the term, which empties the list.
		searchTerm = (button.equals("cancel") ? "" : term.trim());
		Find();
		return 0;
	}

	@Override
	public int OnSearchBarButtonKeyInput(String term)
	{
		// Every key input reruns the search.
		searchTerm = term.trim();
		Find();
		return 0;
	}

	@Override
	public void OnSearchBarSelect(String term)
	{
	}

	//
	// ProjectsDataHandler
	//
	@Override
	public void ProjectsDataUpdate(Context context)
	{
		// The search reruns with the current term, so a term typed before the index arrived gets
		// its results now.
		Find();
	}

	@Override
	public void ProjectsDataUpdateFailed()
	{
		// On failure only a message is shown; the list keeps whatever it had.
		Toast.makeText(this, EPLocal.GetString(183), Toast.LENGTH_SHORT).show();
	}

	//
	// DefinesEventViewHandler
	//
	@Override
	public void OnDefinesEventViewUpdate(String url)
	{
		// A downloaded icon redraws the rows so it appears.
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url)
	{
	}
}
