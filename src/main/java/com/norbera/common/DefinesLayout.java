/*
 * Wraps an XML element whose element children are tabs and answers index-based questions about
 * those tabs and their own child elements. The constructor copies the element children into a
 * list, and every tab accessor reads that list, so a tab prepended by InsertLayoutItem is seen by
 * all of them. The sub-layout accessors walk each tab's DOM children directly. Text and comment
 * nodes are skipped everywhere, so all indexes count elements only.
 */
package com.norbera.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefinesLayout extends NorbeRaXml {

	/**
	 * Holds the element children of the wrapped element in document order. Index 0 is the first
	 * tab unless InsertLayoutItem has prepended one.
	 */
	private List<Element> list;
	
	public DefinesLayout(NorbeRaElement elem1) 
	{
		super(elem1, "Tab");
		
		list = new ArrayList<Element>();
		
		Element elem = elem1.elem;
		NodeList list1 = elem.getChildNodes();
		for (int n = 0, j = list1.getLength(); n < j; n++) 
		{
			Node n1 = list1.item(n);
			if (n1.getNodeType() == Node.ELEMENT_NODE) 
			{
				list.add((Element)n1);
			}
		}
		
	}

	public int		GetNumLayoutItems()
	{
		return list.size();
	}
	
	/**
	 * Inserts a layout item at the top of the list
	 */
	public boolean InsertLayoutItem(String name, String title, String img, String activity, String url)
	{
		// bOK never changes, so the method returns true whenever it returns.
		boolean bOK = true;
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
		    docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
		    Log.e("DefinesLayout", "Unable to create document");
		}
		
		// The new element belongs to a fresh Document and is added only to list, not to the
		// wrapped element. It has no children, so GetNumSubLayout reports 0 for it.
		Document doc = docBuilder.newDocument();
		Element el = doc.createElement("Tab");
		el.setAttribute("name", name);
		el.setAttribute("title", title);
		el.setAttribute("img", img);
		el.setAttribute("activity", activity);
		el.setAttribute("url", url);
		
		// Prepending shifts every existing tab's index up by one; for example, the old tab 0
		// becomes tab 1.
		list.add(0, el);
		
		return bOK;
	}
	
	private Element GetLayout(int layoutIndex)
	{
		// Returns null for an index at or past the end; a negative index throws from List.get.
		return (layoutIndex >= list.size() ? null : list.get(layoutIndex));
	}
	
	private String GetLayoutAttr(int layoutIndex, String val)
	{
		// An index past the end returns "", and DOM getAttribute also returns "" for a missing
		// attribute, so callers cannot tell the two cases apart.
		return (layoutIndex < list.size() ? list.get(layoutIndex).getAttribute(val) : "");
	}
	
	public String GetLayoutType()
	{
		// Reads type from the wrapped element itself, not from a tab.
		return elem.getAttribute("type");
	}
	
	public String GetLayoutType(int layoutIndex)
	{
		// layoutIndex must be below GetNumLayoutItems(), because a null from GetLayout is
		// dereferenced here.
		return GetLayout(layoutIndex).getTagName();
	}
	
	public String GetLayoutName(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "name");
	}

	public String GetLayoutTitle(int layoutIndex)
	{
		String titleStr = GetLayoutAttr(layoutIndex, "title");
		// The raw title is compared with GetString(idx, 0) for each idx from 0 to 256. The first
		// match is replaced by GetString(idx); for example, a title equal to entry 12 becomes
		// GetString(12). With no match the raw title is returned.
		for (int idx = 0; idx < 257; idx++)
		{
			if(EPLocal.GetString(idx, 0).equals(titleStr))
			{
				titleStr = EPLocal.GetString(idx);
				break;
			}
		}
		return titleStr;
	}

	public String GetLayoutTitleFromActivityName(String activityStr)
	{
		
		String title = "";
		
		// Matches on the name attribute, not on activity. The first matching tab wins, and no
		// match returns "".
		int totalTabs = GetNumLayoutItems();
		for (int idx = 0; idx < totalTabs; idx++) {

			String name = GetLayoutName(idx);
			if (activityStr.equals(name))
			{
				title = GetLayoutTitle(idx);
				break;
			}
		}
		
		return title;
	}

	public String GetLayoutImg(int layoutIndex)
	{
		String img = GetLayoutAttr(layoutIndex, "img");
		
		return img;
	}

	public String GetLayoutURL(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "url");
	}
	
	public String GetLayoutActivity(int layoutIndex)
	{
		return GetLayoutAttr(layoutIndex, "activity");
	}
	
	public int 		GetNumSubLayout(int layoutIndex)
	{
		int cnt = 0;
		Element tab = GetLayout(layoutIndex);
		NodeList list1 = tab.getChildNodes();
		for (int n = 0, j = list1.getLength(); n < j; n++) 
		{
			Node n1 = list1.item(n);
			if (n1.getNodeType() == Node.ELEMENT_NODE) 
			{
				cnt++;
			}
		}
		return cnt;
	}
	
	private Element		GetSubLayout(int layoutIndex, int index)
	{
		int cnt = 0;
		Element tab = GetLayout(layoutIndex);
		NodeList list1 = tab.getChildNodes();
		for (int n = 0, j = list1.getLength(); n < j; n++) 
		{
			Node n1 = list1.item(n);
			if (n1.getNodeType() == Node.ELEMENT_NODE) 
			{
				// cnt counts element children only, so index 1 is the second element even when
				// whitespace text nodes lie between them.
				if (cnt == index) return (Element)n1;
				cnt++;
			}
		}
		// Reached when the tab has no more than index element children. GetSubLayoutAttr and
		// GetSubLayoutType dereference the null and throw.
		Log.e("DefinesLayout", "GetSubLayout(" + layoutIndex + ", " + index + ") failed");
		return null;
	}
	
	private String	GetSubLayoutAttr(int layoutIndex, int index, String val)
	{
		Element subLayout = GetSubLayout(layoutIndex, index);
		return subLayout.getAttribute(val);
	}
	
	public String		GetSubLayoutType(int layoutIndex, int index)
	{
		Element el = GetSubLayout(layoutIndex, index);
		// For an element, getNodeName gives the same tag name as getTagName.
		return				el.getNodeName();
	}
	
	public String		GetSubLayoutName(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "name");
	}
	
	public String		GetSubLayoutTitle(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "title");
	}

	public String		GetSubLayoutImg(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "img");
	}
	
	public String		GetSubLayoutActivity(int layoutIndex, int index)
	{
		return GetSubLayoutAttr(layoutIndex, index, "activity");
	}

}
