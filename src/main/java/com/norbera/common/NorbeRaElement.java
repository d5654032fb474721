package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of an event XML file.
 */
public class NorbeRaElement
{
	public Element elem;

	public NorbeRaElement(Element elem)
	{
		this.elem = elem;
	}

	/** The attribute's value, "" when it is absent. */
	public String GetAttribute(String name)
	{
		return elem.getAttribute(name);
	}

	public String getAttribute(String name)
	{
		return elem.getAttribute(name);
	}

	public NodeList getChildNodes()
	{
		return elem.getChildNodes();
	}

	/** The first child element with this tag, null when there is none. */
	public NorbeRaElement GetSubElement(String tag)
	{
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag))
				return new NorbeRaElement((Element)n);
		}
		return null;
	}

	/** The element's text, trimmed. */
	public String GetText()
	{
		String text = elem.getTextContent();
		return (text == null ? "" : text.trim());
	}
}
