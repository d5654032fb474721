package com.norbera.common;

/**
 * Told by ManifestDownload how an event-content update goes.
 */
public interface ManifestDownloadHandler
{
	void ManifestDownloadFinished(boolean bUpdated);
	void ManifestDownloadUpdate(int perc);
	void ManifestAuxillaryPerc(int perc);
	void ManifestAuxillaryFilesDownloaded();
	void ManifestAuxillaryFilesDownloadFailed();
}
