package com.norbera.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An event XML document: the root element "top" holds elements whose names are listed in
 * elemNames; group n of the getters is elemNames[n]. A missing or unreadable file leaves an empty
 * document.
 */
public class NorbeRaXml
{
	protected Document doc = null;
	protected String top = "";
	protected List<String> elemNames = new ArrayList<String>();
	protected boolean bUseIndex = false;
	protected String path = "";
	/** The wrapped element, when this wraps one element of another document. */
	public Element elem = null;

	protected boolean UsesIndex()
	{
		return false;
	}

	/**
	 * Reads the file at path (the full local path). bRequired only logs a missing file as an error.
	 */
	public NorbeRaXml(String path, String top, List<String> elemNames, boolean bRequired)
	{
		this.path = (path == null ? "" : path);
		this.top = top;
		if (elemNames != null) this.elemNames = elemNames;
		bUseIndex = UsesIndex();

		boolean bOK = false;
		File file = new File(this.path);
		if (file.exists())
		{
			try
			{
				bOK = parseXmlFile(new FileInputStream(file), true);
			}
			catch (IOException e)
			{
				Log.e("NorbeRaXml", "Unable to open: " + this.path);
			}
		}
		else if (bRequired)
			Log.e("NorbeRaXml", "Missing file: " + this.path);
		if (!bOK)
			Create();
	}

	/**
	 * The file baseTableName.xml in the event folder (under the stage folder when one is given);
	 * the caller parses it with parseXmlFile.
	 */
	public NorbeRaXml(String stage, String baseTableName, String top, List<String> elemNames, boolean bRequired)
	{
		this.path = ApplicationData.GetLocalPath((stage == null || stage.equals("") ? "" : stage + "/") + baseTableName + ".xml");
		this.top = top;
		if (elemNames != null) this.elemNames = elemNames;
		bUseIndex = UsesIndex();
		Create();
	}

	public NorbeRaXml(NorbeRaElement element, String top)
	{
		this.top = top;
		if (element != null)
		{
			this.elem = element.elem;
			this.doc = element.elem.getOwnerDocument();
		}
		bUseIndex = UsesIndex();
	}

	/** A fresh document holding only the root element. */
	public boolean Create()
	{
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(top));
			return true;
		}
		catch (Exception e)
		{
			Log.e("NorbeRaXml", "Create: " + e.getLocalizedMessage());
			return false;
		}
	}

	/** Parses the stream (closed afterwards when bClose); false leaves the document as it was. */
	public boolean parseXmlFile(InputStream is, boolean bClose)
	{
		if (is == null)
			return false;
		boolean bOK = false;
		try
		{
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			if (d.getDocumentElement() != null)
			{
				doc = d;
				bOK = true;
			}
		}
		catch (Exception e)
		{
			Log.e("NorbeRaXml", "parseXmlFile: " + e.getLocalizedMessage());
		}
		catch (OutOfMemoryError e)
		{
			Log.e("NorbeRaXml", "parseXmlFile: OutOfMemoryError");
		}
		if (bClose)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		return bOK;
	}

	public boolean parseXmlFileValid(InputStream is)
	{
		return parseXmlFile(is, true);
	}

	public static boolean XmlValidate(String fullPath)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fullPath)).getDocumentElement() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Writes the document back to its file. */
	public boolean Save()
	{
		if (doc == null || path.equals(""))
			return false;
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(path);
			os.write(getStringFromNode(doc).getBytes("UTF-8"));
			return true;
		}
		catch (IOException e)
		{
			Log.e("NorbeRaXml", "Save: " + e.getLocalizedMessage());
			return false;
		}
		finally
		{
			try
			{
				if (os != null) os.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public static String getStringFromNode(Node node) throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			if (!(node instanceof Document))
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception e)
		{
			throw new IOException(e.getLocalizedMessage());
		}
	}

	public String GetXmlAsString()
	{
		try
		{
			return getStringFromNode(doc);
		}
		catch (IOException e)
		{
			return "";
		}
	}

	/** An attribute of the wrapped element (or of the root), "" when absent. */
	public String GetAttr(String name)
	{
		Element e = (elem != null ? elem : (doc != null ? doc.getDocumentElement() : null));
		return (e == null ? "" : e.getAttribute(name));
	}

	public boolean InsertElement(Element el)
	{
		if (doc == null || doc.getDocumentElement() == null)
			return false;
		doc.getDocumentElement().appendChild(el);
		return true;
	}

	private NodeList GetGroup(int group)
	{
		if (doc == null || group < 0 || group >= elemNames.size())
			return null;
		Element root = (elem != null ? elem : doc.getDocumentElement());
		return (root == null ? null : root.getElementsByTagName(elemNames.get(group)));
	}

	public int GetNumSubItems(int group)
	{
		NodeList nl = GetGroup(group);
		return (nl == null ? 0 : nl.getLength());
	}

	public int GetNumItems()
	{
		return GetNumSubItems(0);
	}

	/** The index-th element of group 0, null when there is none. */
	public Element GetElem(int index)
	{
		NodeList nl = GetGroup(0);
		if (nl == null || index < 0 || index >= nl.getLength())
			return null;
		return (Element)nl.item(index);
	}

	public NorbeRaElement GetElement(int index)
	{
		return GetElement(0, index);
	}

	public NorbeRaElement GetElement(int group, int index)
	{
		NodeList nl = GetGroup(group);
		if (nl == null || index < 0 || index >= nl.getLength())
			return null;
		return new NorbeRaElement((Element)nl.item(index));
	}

	/** Index in group 0 of the element whose id is uid, -1 when none. */
	public int GetElementIndex(String uid)
	{
		for (int idx = 0, num = GetNumSubItems(0); idx < num; idx++)
		{
			if (GetElem(idx).getAttribute("id").equals(uid))
				return idx;
		}
		return -1;
	}
}
