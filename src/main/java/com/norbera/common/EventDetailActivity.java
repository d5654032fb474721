/*
 * Shows one event from the server's events list and lets the user switch the app to it.
 * BeforeActivityCreated reads confid and bStart from the url. If the list lacks that event and the
 * device is online, it requests projects.xml. ProjectsDataUpdate then calls ShowEvent, which
 * builds the card and button and, for a start URN, calls OpenEvent once. OpenEvent either switches
 * at once or downloads the manifest, and the ManifestDownload callbacks report progress and the
 * result. SwitchEvent stores confid and finishes with EP_RESULT_RESTART.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * One event of the server's events list (url urn:norbera:all:event:id:<confid>): its icon, name
 * and dates, and a button that opens it. Opening fetches the event's package when the device
 * does not hold it yet, makes it the app's event (setting "confid") and restarts the app.
 * urn:norbera:all:event:start:<confid> opens the event at once.
 */
public class EventDetailActivity extends NorbeRaActivity implements DefinesBasicViewHandler, View.OnClickListener,
		ProjectsDataHandler, ManifestDownloadHandler, DefinesEventViewHandler
{
	/**
	 * Stays "" when the url matches neither URN form.
	 */
	private String confid = "";
	/**
	 * A one-shot request that ShowEvent clears before opening the event.
	 */
	private boolean bStart = false;
	/**
	 * Created in BeforeActivityCreated before any GetProjectIndex call, which dereferences it.
	 */
	private ProjectsData projectsData = null;
	private LinearLayout detailLayout = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		String urn = (extras != null ? extras.getString("url") : null);
		ArrayList<String> values = new ArrayList<String>();
		// Example: "urn:norbera:all:event:id:42" splits into activity "event", type "id" and
		// values ["42"]. ParseURN adds values only on a match, so the start check below begins
		// with an empty list.
		if (EPUtility.ParseURN(urn, "event", "id", values) && values.size() == 1)
			confid = values.get(0);
		else if (EPUtility.ParseURN(urn, "event", "start", values) && values.size() == 1)
		{
			confid = values.get(0);
			bStart = true;
		}

		projectsData = new ProjectsData(this, this);
		// The list is fetched only when it lacks the event and the device is online. Offline, the
		// page stays empty. Both ProjectsData callbacks dismiss the progress bar.
		if (GetProjectIndex() < 0 && ApplicationData.isOnline(this))
		{
			projectsData.Request(ApplicationData.Get(this).GetDomain(this) + "doc/clients/projects.xml");
			CreateProgressBar();
		}
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		// Shows the event now if the list already holds it; otherwise ProjectsDataUpdate shows it
		// later.
		ShowEvent();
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
		headerView.SetText("Event");
		verLayout.AddDefinesView(headerView, context);

		DefinesBasicView basicView = new DefinesBasicView(context);
		basicView.SetHandler(this);
		basicView.SetBackgroundColor(Color.WHITE);
		verLayout.AddDefinesView(basicView, context);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView()
	{
		// Filled by ShowEvent, which does nothing while this is null.
		detailLayout = new LinearLayout(this);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		return detailLayout;
	}

	/**
	 * The index of the event in the events list, -1 when the list does not hold it.
	 */
	private int GetProjectIndex()
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		if (projectsXml != null)
		{
			// A linear scan in which the first entry with a matching confid wins.
			for (int idx = 0; idx < projectsXml.GetNumSubItems(0); idx++)
			{
				if (projectsXml.GetProjectConfid(idx).equals(confid))
					return idx;
			}
		}
		return -1;
	}

	private void ShowEvent()
	{
		int idx = GetProjectIndex();
		if (detailLayout == null || idx < 0)
			return;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		DefinesEventView eventView = new DefinesEventView(this, this, bHighDensity);
		eventView.SetStoreImages(this, true);
		View cell = eventView.BuildView(this);
		// Example: project path "abc" on a low-density screen gives
		// <domain>doc/clients/abc/event_static_images/icon.png.
		String icon = ApplicationData.Get(this).GetDomain(this) + "doc/clients/" + projectsXml.GetProjectPath(idx)
				+ (bHighDensity ? "/event_static_images/icon@2x.png" : "/event_static_images/icon.png");
		eventView.SetIconImage(icon);
		// For the app's current event, the card gets a green "Active" badge and the button is
		// disabled.
		boolean bCurrent = ApplicationData.GetCurrentConfid(this).equals(confid);
		eventView.SetParameters(projectsXml.GetProjectAppName(idx),
				projectsXml.GetProjectStart(idx) + " - " + projectsXml.GetProjectStop(idx),
				bCurrent ? EPLocal.GetString(190) : "", bCurrent ? "#11CC11" : "#FFFFFF", bCurrent ? "#FFFFFF" : "#000000", false);

		Button open = new Button(this);
		open.setText(bCurrent ? "Current Event" : "Open Event");
		open.setEnabled(!bCurrent);
		open.setTag("open");
		open.setOnClickListener(this);

		// ShowEvent runs again after the list arrives and after each event view update, so old
		// views are cleared rather than stacked.
		detailLayout.removeAllViews();
		detailLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		detailLayout.addView(eventView.BuildViewFromTags(this, cell));
		detailLayout.addView(open);

		// bStart is cleared first so that later ShowEvent calls cannot start the event again. The
		// current event is never reopened.
		if (bStart && !bCurrent)
		{
			bStart = false;
			OpenEvent();
		}
	}

	/**
	 * Fetches the event's package unless it is on the device, then switches to the event.
	 */
	private void OpenEvent()
	{
		int idx = GetProjectIndex();
		// A non-null manifest means a download is already running, so a second tap does nothing. A
		// failed download sets manifest back to null to allow a retry.
		if (idx < 0 || manifest != null)
			return;
		manifest = ApplicationData.GetManifestForEventDownload(this, this, projectsData.GetProjectsXml(), idx);
		// If the package is already on the device, the switch happens without a download.
		if (manifest.ManifestExists(this))
			SwitchEvent();
		else
		{
			CreateProgressBar();
			manifest.execute();
		}
	}

	private void SwitchEvent()
	{
		// The new confid is saved before finishing, so it is in place when the restart result is
		// delivered.
		ApplicationData.SetSettingString("confid", confid, this);
		setResult(EP_RESULT_RESTART);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// Tags other than "open" and "HomeButton" are ignored.
		if (v.getTag() == null)
			return;
		if (v.getTag().equals("open"))
			OpenEvent();
		else if (v.getTag().equals("HomeButton"))
			super.onClick(v);
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	//
	// ProjectsDataHandler
	//
	@Override
	public void ProjectsDataUpdate(Context context)
	{
		DismissProgressBar();
		// The list arrived without this event. ShowEvent still runs but returns early.
		if (GetProjectIndex() < 0)
			Toast.makeText(this, EPLocal.GetString(183), Toast.LENGTH_SHORT).show();
		ShowEvent();
	}

	@Override
	public void ProjectsDataUpdateFailed()
	{
		DismissProgressBar();
		Toast.makeText(this, EPLocal.GetString(183), Toast.LENGTH_SHORT).show();
	}

	//
	// ManifestDownloadHandler
	//
	@Override
	public void ManifestDownloadFinished(boolean result)
	{
		DismissProgressBar();
		if (result)
			SwitchEvent();
		else
		{
			manifest = null;
			Toast.makeText(this, "Unable to download the event.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void ManifestDownloadUpdate(int perc)
	{
		// The progress bar may already be gone.
		if (progressBar != null)
			progressBar.setMessage("Loading content " + perc + "%");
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

	//
	// DefinesEventViewHandler
	//
	@Override
	public void OnDefinesEventViewUpdate(String url)
	{
		// Rebuilds the whole card, which is why ShowEvent clears the layout and bStart.
		ShowEvent();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url)
	{
	}
}
