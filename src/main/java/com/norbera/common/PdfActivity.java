/*
 * Resolves the document's url and registers with the download library in BeforeActivityCreated.
 * BuildActivityAfterViewsCreated then opens a local copy at once or starts a download under a
 * progress bar. The library's callbacks, filtered by url, either dismiss the bar and open the
 * viewer, or report the failure and close. The screen finishes after handing the file off or
 * failing, and unregisters in onDestroy.
 */
package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Fetches a PDF into the document library and opens it in the device's PDF viewer. The document
 * comes as an http "url", or as a "urn" urn:norbera:all:pdf:id:<media id> or
 * urn:norbera:all:pdf:url:<url> (a url relative to the event's server). IntPdfActivity shows it
 * in the app instead.
 */
public class PdfActivity extends NorbeRaActivity implements DownloadLibraryHandler
{
	protected boolean bEncrypt = false;
	protected String url = "";
	protected DownloadLibrary downloadLibrary = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A "url" extra wins over a "urn"; with neither, url stays "" and the screen closes
			// later with a toast.
			if (extras.getString("url") != null)
				url = extras.getString("url");
			else if (extras.getString("urn") != null)
				url = GetURLFromURN(extras.getString("urn"));
		}

		downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
		// Registering is what makes the DownloadLibrary callbacks below arrive; onDestroy undoes
		// it.
		downloadLibrary.Register(this);
		return true;
	}

	/**
	 * The document's url from a pdf URN; "" when it names none.
	 */
	private String GetURLFromURN(String urn)
	{
		ArrayList<String> values = new ArrayList<String>();
		if (EPUtility.ParseURN(urn, "pdf", "id", values) && values.size() == 1)
		{
			MediaData mediaData = new MediaData();
			// The id is looked up in media first, then in mediaext; when neither has it, control
			// falls through to the error log and "".
			if (ApplicationData.GetTable(this, "media").GetTableData(values.get(0), mediaData)
					|| ApplicationData.GetTable(this, "mediaext").GetTableData(values.get(0), mediaData))
				return mediaData.GetURL();
		}
		else if (EPUtility.ParseURN(urn, "pdf", "url", values) && values.size() == 1)
		{
			if (EPUtility.IsHTTP(values.get(0)))
				return values.get(0);
			// A value that is not http is taken as a path on the event's server, so the domain is
			// put directly in front of it with no separator added.
			return ApplicationData.Get(this).GetDomain(this) + values.get(0);
		}
		Log.e("PdfActivity", "No document in " + urn);
		return "";
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		if (url.equals(""))
		{
			Toast.makeText(this, "Document not found.", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}

		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		// Only an item already on the device opens at once; an unknown item, or one not yet local,
		// goes through InitiateDownload.
		if (item != null && item.GetLocal())
			OpenPDFViewer(url);
		else
			InitiateDownload();
		return true;
	}

	/**
	 * (Re)fetches the document; DownloadLibraryUpdate opens it when it is on the device.
	 */
	void InitiateDownload()
	{
		CreateProgressBar();
		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		if (item == null)
			downloadLibrary.AddItem(url);
		else
			item.Download();
	}

	/**
	 * Hands the downloaded file to the device's PDF viewer, then closes.
	 */
	public void OpenPDFViewer(String url)
	{
		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		// Does nothing unless the file is local, and the activity then stays open.
		if (item != null && item.GetLocal())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(item.GetFilePath())), "application/pdf");
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, "No application can open PDF files.", Toast.LENGTH_SHORT).show();
			}
			catch (RuntimeException e)
			{
				Log.e("PdfActivity", "OpenPDFViewer: " + e.getLocalizedMessage());
			}
			// Finishes even when no viewer was found, so after the toast the user is back on the
			// previous screen.
			finish();
		}
	}

	@Override
	protected boolean HasHandler()
	{
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		return definesView;
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	//
	// DownloadLibraryHandler
	//
	@Override
	public void DownloadLibraryUpdate(String url)
	{
		// The library serves every registered screen, so events for other urls are ignored.
		if (this.url.equals(url))
		{
			DismissProgressBar();
			OpenPDFViewer(url);
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
		if (this.url.equals(url) && progressBar != null)
			progressBar.setMessage("Loading content " + percent + "%");
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		if (this.url.equals(url))
		{
			DismissProgressBar();
			Toast.makeText(this, bNoSpace ? "Not enough space to store the document." : "Unable to download the document.",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		if (this.url.equals(url))
		{
			DismissProgressBar();
			Toast.makeText(this, "Authentication required for this document.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (downloadLibrary != null)
			downloadLibrary.UnRegister(this);
	}
}
