package com.norbera.common;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The event's maps: "Map" elements under "Maps" (attributes "id", "s" = the map's name, "img" =
 * its image), each holding "Loc" elements (attribute "s" = a location as the agenda and the
 * exhibitors name it, "x"/"y" = its place on the map image).
 */
public class MapsXml extends NorbeRaXml
{
	public MapsXml(String path)
	{
		super(path, "Maps", Arrays.asList("Map", "Loc"), true);
	}

	/**
	 * The "Loc" element of the location, null when no map holds it.
	 */
	private Element FindLocation(String location)
	{
		for (int idx = 0, num = GetNumSubItems(1); idx < num; idx++)
		{
			Element loc = GetElement(1, idx).elem;
			if (loc.getAttribute("s").equals(location))
			{
				return loc;
			}
		}
		return null;
	}

	/**
	 * The name of the map that holds the location, "" when none does.
	 */
	public String FindMapNameForLocation(String location)
	{
		Element loc = FindLocation(location);
		return (loc == null ? "" : ((Element)loc.getParentNode()).getAttribute("s"));
	}

	/**
	 * Fills locList with the locations of the map that holds loc, nearest to loc first (loc itself
	 * leads), sets mapIndex[0] to that map's index (-1 when no map holds loc) and returns the
	 * number of locations listed.
	 */
	public int GetLocationsNearby(String loc, Integer[] mapIndex, ArrayList<String> locList)
	{
		mapIndex[0] = Integer.valueOf(-1);
		Element from = FindLocation(loc);
		if (from == null)
		{
			return 0;
		}
		Element map = (Element)from.getParentNode();
		for (int idx = 0, num = GetNumSubItems(0); idx < num; idx++)
		{
			if (GetElement(0, idx).elem == map)
			{
				mapIndex[0] = Integer.valueOf(idx);
			}
		}

		float x = GetCoord(from, "x");
		float y = GetCoord(from, "y");
		ArrayList<Float> distList = new ArrayList<Float>();
		ArrayList<String> nearList = new ArrayList<String>();
		for (Node n = map.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("Loc"))
			{
				float dx = GetCoord((Element)n, "x") - x;
				float dy = GetCoord((Element)n, "y") - y;
				float dist = dx * dx + dy * dy;
				int pos = 0;
				while (pos < distList.size() && distList.get(pos) <= dist)
				{
					pos++;
				}
				distList.add(pos, dist);
				nearList.add(pos, ((Element)n).getAttribute("s"));
			}
		}
		locList.addAll(nearList);
		return nearList.size();
	}

	private static float GetCoord(Element loc, String name)
	{
		try
		{
			return Float.parseFloat(loc.getAttribute(name));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
