package com.norbera.common;

import java.io.File;

import android.content.Context;

/**
 * The server's list of events: the copy stored by the last request, refreshed by Request, which
 * fetches projects.xml in the background and then tells the handler.
 */
public class ProjectsData extends XmlData implements UrlFileStoreHandler
{
	private ProjectsDataHandler handler = null;
	private ProjectsXml projectsXml = null;

	public ProjectsData(Context c, ProjectsDataHandler h)
	{
		super(c);
		handler = h;
		String path = ApplicationData.GetLocalPath(c, "projects.xml");
		if (new File(path).exists())
		{
			projectsXml = new ProjectsXml(path);
		}
	}

	/**
	 * null until a list has been stored.
	 */
	public ProjectsXml GetProjectsXml()
	{
		return projectsXml;
	}

	@Override
	public void UrlFileUpdate(String url, String path, String name)
	{
		projectsXml = new ProjectsXml(path);
		handler.ProjectsDataUpdate(context);
	}

	@Override
	public void UrlFileUpdateFailed(String url, int result)
	{
		handler.ProjectsDataUpdateFailed();
	}
}
