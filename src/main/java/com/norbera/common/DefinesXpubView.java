package com.norbera.common;

import android.app.Activity;

/**
 * Media row for a slide show (xpub): the standard media row whose icon is the show's first slide.
 */
public class DefinesXpubView extends DefinesStandardMediaView {
	static final String SLIDE1 = "/OEBPS/images/slide1.jpg";

	String xpubUrl = "";
	DownloadLibrary downloadLibrary = null;

	public DefinesXpubView(Activity activity)
	{
		super(activity, null);
	}

	/**
	 * For a show whose first slide is not at hand: when images are stored, the show is fetched
	 * into the document library, and its first slide becomes the icon once it is there.
	 */
	public void SetXpubURL(Activity activity, String url)
	{
		if (url == null || url.equals("") || !storeImages)
			return;
		xpubUrl = url;
		downloadLibrary = ApplicationData.Get(activity).GetDownloadLibrary(activity);
		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		if (item instanceof DownloadLibrary && item.GetLocal())
		{
			SetSlideIcon();
			return;
		}
		downloadLibrary.Register(this);
		downloadLibrary.AddItem(url);
	}

	boolean SetSlideIcon()
	{
		DownloadLibraryItem item = downloadLibrary.GetItem(xpubUrl);
		if (!(item instanceof DownloadLibrary))
			return false;
		DownloadLibraryItem slide = ((DownloadLibrary)item).GetItem(xpubUrl + SLIDE1);
		if (slide == null || !slide.GetLocal())
			return false;
		SetIconImage(slide.GetFilePath());
		return true;
	}

	@Override
	public void DownloadLibraryUpdate(String downloadedUrl)
	{
		if (!downloadedUrl.equals(xpubUrl))
		{
			super.DownloadLibraryUpdate(downloadedUrl);
			return;
		}
		downloadLibrary.UnRegister(this);
		if (SetSlideIcon() && iconIv != null)
			FillIconImage(iconIv.getContext(), iconIv, iconImg);
	}

	@Override
	public void DownloadLibraryUpdateFailed(String downloadedUrl, boolean bNoSpace)
	{
		if (downloadedUrl.equals(xpubUrl))
			downloadLibrary.UnRegister(this);
		else
			super.DownloadLibraryUpdateFailed(downloadedUrl, bNoSpace);
	}
}
