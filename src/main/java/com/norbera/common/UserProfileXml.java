/*
 * Builds and reads a user-profile XML document whose root is "UserProfile" and whose children are
 * "Item" elements. SetHeader and AddItem write the document: header values go on the root as
 * attributes, and each item is an element with eight attributes and a text value. The getters read
 * header attributes from the element named by the inherited top field, and GetItem turns the
 * element at a position back into a UserProfileItem. Storage, lookup and insertion are left to the
 * NorbeRaXml base class.
 */
package com.norbera.common;

import java.util.Arrays;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class UserProfileXml extends NorbeRaXml
{
    /**
     * Comma-separated element names, split in the constructor; this value yields the single-entry
     * list ["Item"].
     */
    private static String elemNameArray = "Item";

    protected UserProfileXml(String path)
    {
    	super(path, "UserProfile", Arrays.asList(elemNameArray.split(",")), false);
    }

    /**
     * Writes the four header attributes on the root element, replacing earlier values, and always
     * returns true.
     */
    public boolean SetHeader(String confid, String curTs, String lastTs, String rate)
    {
		doc.getDocumentElement().setAttribute("confid", confid);
		doc.getDocumentElement().setAttribute("ts", curTs);
		doc.getDocumentElement().setAttribute("lastTs", lastTs);
		doc.getDocumentElement().setAttribute("rate", rate);
		return true;
    }
    
    public boolean AddItem(String user, String perm, String table, String type, String tid, String idx, String ts, String oper, String val)
    {
    	Element el = doc.createElement("Item");
		el.setAttribute("user", user);
		el.setAttribute("perm", perm);
		el.setAttribute("table", table);
		el.setAttribute("type", type);
		el.setAttribute("tid", tid);
		el.setAttribute("idx", idx);
		el.setAttribute("ts", ts);
		el.setAttribute("oper", oper);
		Text txt = doc.createTextNode(val);
		el.appendChild(txt);
		// Insertion is left to the base class, and its success flag is what the caller gets back.
		return InsertElement(el);
    } 
    
    public String GetUser()
    {
    	// Exactly one element named by top must exist; zero or several matches give "" rather than
    	// choosing one. Each getter below follows the same rule.
    	NodeList nl = doc.getElementsByTagName(top);
    	if(nl.getLength() != 1) return "";
    	Element e = (Element)nl.item(0);
    	return e.getAttribute("user");
    }
    
    public String GetLog()
    {
    	NodeList nl = doc.getElementsByTagName(top);
    	if(nl.getLength() != 1) return "";
    	// The log is read from the document's first child, not from the top element, and is
    	// returned only when that node is a comment.
    	Node n = doc.getFirstChild();
    	if(n.getNodeType() == Node.COMMENT_NODE) return ((Comment)n).getData();
    	return "";
    }
    
    public String GetErr()
    {
    	NodeList nl = doc.getElementsByTagName(top);
    	if(nl.getLength() != 1) return "";
    	Element e = (Element)nl.item(0);
    	// getAttribute yields "" for an absent attribute, so a missing err reads the same as an
    	// empty one.
    	return e.getAttribute("err");
    }
    
    public String GetRate()
    {
    	NodeList nl = doc.getElementsByTagName(top);
    	if(nl.getLength() != 1) return "";
    	Element e = (Element)nl.item(0);
    	return e.getAttribute("rate");
    }
    
    public String GetLastTS()
    {
    	NodeList nl = doc.getElementsByTagName(top);
    	if(nl.getLength() != 1) return "";
    	Element e = (Element)nl.item(0);
    	return e.getAttribute("lastTs");
    }
    
    public UserProfileItem GetItem(int index)
    {
    	String val = "";
    	// A null from GetElem, meaning no element at that position, makes the method return null.
    	Element e = GetElem(index);
    	if (e != null)
    	{
    		val = "";
            UserProfileItem item = new UserProfileItem();
            // Only the first child is examined; when it is not a text node, for example a comment,
            // the value stays "" but the attributes are still read.
            Node n = e.getFirstChild();
            if (n != null)
            {
            	if (n.getNodeType() == Node.TEXT_NODE) val = n.getNodeValue();
            	// The first Init argument is always passed as "", and the text value is trimmed of
            	// surrounding whitespace.
            	item.Init("", 
            				e.getAttribute("user"), 
            				e.getAttribute("perm"), 
            				e.getAttribute("table"), 
            				e.getAttribute("type"), 
            				e.getAttribute("tid"), 
            				e.getAttribute("idx"), 
            				e.getAttribute("ts"), 
            				e.getAttribute("oper"), 
            				val.trim());
            }
            else
            {
            	item.Init("", 
            				e.getAttribute("user"), 
        				e.getAttribute("perm"), 
        				e.getAttribute("table"), 
        				e.getAttribute("type"), 
        				e.getAttribute("tid"), 
        				e.getAttribute("idx"), 
        				e.getAttribute("ts"), 
        				e.getAttribute("oper"), 
        				"");
            }
            return item;
    	}
    	else
    	{
    		return null;
    	}
    }

}
