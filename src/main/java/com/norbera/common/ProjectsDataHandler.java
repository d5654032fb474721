package com.norbera.common;

import android.content.Context;

/**
 * Told when ProjectsData has parsed a new projects.xml, or could not get one.
 */
public interface ProjectsDataHandler
{
	void ProjectsDataUpdate(Context context);
	void ProjectsDataUpdateFailed();
}
