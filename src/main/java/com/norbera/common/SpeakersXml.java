package com.norbera.common;

import java.util.List;

/**
 * A document of person cards: each element carries attributes "first" and "last" and the
 * sub-elements "Title", "Org", "Phone", "Email", "URL" and "Note", whose value is in attribute "s".
 */
public class SpeakersXml extends NorbeRaXml
{
	public SpeakersXml(String path, String top, List<String> elemNames)
	{
		super(path, top, elemNames, false);
	}

	public NorbeRaElement GetSpeakerElement(int index)
	{
		return GetElement(index);
	}

	/**
	 * The value of the card's sub-element, "" when the card or the field is missing.
	 */
	protected String GetField(int index, String tag)
	{
		NorbeRaElement elem = GetElement(index);
		if (elem == null)
		{
			return "";
		}
		NorbeRaElement sub = elem.GetSubElement(tag);
		return (sub == null ? "" : sub.GetAttribute("s"));
	}

	public String GetFirstName(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("first"));
	}

	public String GetLastName(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("last"));
	}

	public String GetTitle(int index)
	{
		return GetField(index, "Title");
	}

	public String GetOrg(int index)
	{
		return GetField(index, "Org");
	}

	public String GetPhone(int index)
	{
		return GetField(index, "Phone");
	}

	public String GetEmail(int index)
	{
		return GetField(index, "Email");
	}

	public String GetURL(int index)
	{
		return GetField(index, "URL");
	}
}
