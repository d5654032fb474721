/*
 * Parses a server response document into a success flag, a message and a text payload. Parse must
 * be called first. Until it sets them, the getters return false and empty strings, and fields read
 * before a later failure keep the values already set.
 */
package com.norbera.common;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResponseXml 
{
	boolean success = false;
	String msg = "";
	String data = "";
	
	protected ResponseXml()
	{
		
	}
	
	/**
	 * Expects exactly one Response element whose first child is an element carrying msg and
	 * success attributes, with optional text as that element's first child. It returns false when
	 * there are zero or several Response elements, when the child is missing, or on any exception.
	 * A first child that is not an element throws on the cast and is caught the same way. An
	 * element with no children still returns true, with data left empty.
	 */
	boolean Parse(InputStream is)
	{
		boolean rc = true;
		try
		{
	    	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	    	Document document = docBuilder.parse(is);
	    	is.close();
			if(document != null)
			{
				NodeList logonList = document.getElementsByTagName("Response");
				if(logonList.getLength() == 1)
				{
					Element responseElement = (Element)logonList.item(0).getFirstChild();	
					if(responseElement != null)
					{						
						msg = responseElement.getAttribute("msg");
						String successStr = responseElement.getAttribute("success");
						// Only the exact lower-case text "true" counts as success; "TRUE" or a
						// missing attribute gives false.
						success = successStr.equals("true");
						
						// Text content of the response element, if any
						Node cdata = responseElement.getFirstChild();
						if(cdata != null)
						{
							if(cdata.getNodeType() == Node.TEXT_NODE)
							{
								data = cdata.getNodeValue();				    						
							}	
						}
						else
						{
							Log.e("ResponseXml", "Unable to get element");
						}
					}
					else
					{
						rc = false;
					}
				}
				else
				{
					rc = false;
				}
			}
			else
			{
				Log.e("NorbeRaXml", "Unable to parse input file");
				rc = false;
			}
		}
		catch(ParserConfigurationException pce)
		{
			rc = false;
			Log.e("DefinesLayout", "Unable to create document");
		}
		catch(OutOfMemoryError ome)
		{
			rc = false;
			Log.e("NorbeRaXml", "parseXmlFile: OutOfMemoryError: " + ome.getLocalizedMessage());				
		}
		catch(Exception e)
		{
			rc = false;
			Log.e("NorbeRaXml", "parseXmlFile: Exception: " + e.getLocalizedMessage());				
		}
		finally
		{
			// Closing again here covers exits through an exception; a failure on the repeated
			// close after a normal parse is ignored.
			try { is.close(); } catch(Exception ce) {}
		}
		return rc;
	}	
	
	public boolean IsSuccess()
	{
		return success;
	}
	
	public String GetMsg()
	{
		return msg;
	}
	
	public String GetData()
	{
		return data;
	}
}
