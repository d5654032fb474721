package com.norbera.common;

import java.util.Arrays;

/**
 * The server's list of events (projects.xml): "Project" elements under "Projects", with the
 * attributes confid, name, start, stop (MM/DD/YYYY), path (the event's folder under
 * doc/clients/), org, state ("published" / "proof"), version ("0" = none published), active, hidden,
 * express and event ("1" / "0").
 */
public class ProjectsXml extends NorbeRaXml
{
	public ProjectsXml(String path)
	{
		super(path, "Projects", Arrays.asList("Project"), false);
	}

	private String GetProjectAttr(int index, String name)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute(name));
	}

	public String GetProjectConfid(int index) { return GetProjectAttr(index, "confid"); }
	public String GetProjectAppName(int index) { return GetProjectAttr(index, "name"); }
	public String GetProjectStart(int index) { return GetProjectAttr(index, "start"); }
	public String GetProjectStop(int index) { return GetProjectAttr(index, "stop"); }
	public String GetProjectPath(int index) { return GetProjectAttr(index, "path"); }
	public String GetProjectOrg(int index) { return GetProjectAttr(index, "org"); }
	public String GetProjectMasterState(int index) { return GetProjectAttr(index, "state"); }
	public String GetProjectVersion(int index) { return GetProjectAttr(index, "version"); }
	public String GetProjectActive(int index) { return GetProjectAttr(index, "active"); }
	public String GetProjectHidden(int index) { return GetProjectAttr(index, "hidden"); }
	public String GetProjectExpress(int index) { return GetProjectAttr(index, "express"); }
	public String GetProjectEvent(int index) { return GetProjectAttr(index, "event"); }
}
