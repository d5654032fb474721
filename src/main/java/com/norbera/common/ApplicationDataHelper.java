/*
 * Forwards manifest download completion and progress to static ApplicationData methods; the
 * auxiliary-file callbacks do nothing.
 */
package com.norbera.common;

public class ApplicationDataHelper implements ManifestDownloadHandler
{
	@Override
	public void  ManifestDownloadFinished(boolean bUpdated)
	{
		ApplicationData.DownloadManifestContent(bUpdated, "", null, true, null);
	}

	@Override public void ManifestDownloadUpdate(int perc) 
	{
		ApplicationData.DownloadUpdate(perc);
	}

	@Override public void ManifestAuxillaryFilesDownloaded() 
    {
    }
    
	@Override public void ManifestAuxillaryFilesDownloadFailed() 
	{
	}

	@Override public void ManifestAuxillaryPerc(int perc) 
	{
	}
}
