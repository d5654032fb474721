package com.norbera.common;

/**
 * An organisation taking part in a session: an exhibitors row.
 */
public class OrgData extends ExhibitorData
{
	String GetImage()		{ return GetImg(); }
	String GetLocation()	{ return GetLoc(); }
}
