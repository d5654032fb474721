/*
 * Keeps the contact cards in the DOM that the SpeakersXml base holds, adding, editing and deleting
 * "Contact" elements. It also parses and checks single cards received as XML text. Card fields are
 * written as child elements whose "s" attribute holds the value, and the names go in the "first"
 * and "last" attributes. Only AddContactData with bSave calls Save. Edits and deletes change the
 * in-memory document, and the file is written only by a later Save.
 */
package com.norbera.common;

import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import android.util.Log;

/**
 * The contacts document: "Contact" cards under "Contacts". Card 0 is the user's own card, the
 * others are the contacts received.
 */
public class ContactsXml extends SpeakersXml
{
	/**
	 * The names of the child elements a card holds. Their order matches the value order in
	 * SetContactData, and ValidateContact requires the first five.
	 */
	private static final String[] FIELDS = {"Title", "Org", "Phone", "Email", "URL", "Note"};

	public ContactsXml(String path)
	{
		super(path, "Contacts", Arrays.asList("Contact"));
	}

	private void SetContactData(Element contact, String first, String last, String title, String org, String phone, String email, String url, String note)
	{
		String[] values = {title, org, phone, email, url, note};
		contact.setAttribute("first", first);
		contact.setAttribute("last", last);
		// Each field reuses the card's existing child element when there is one, so editing a card
		// never adds a second child of the same name.
		for (int idx = 0; idx < FIELDS.length; idx++)
		{
			NorbeRaElement sub = new NorbeRaElement(contact).GetSubElement(FIELDS[idx]);
			Element field = (sub == null ? null : sub.elem);
			if (field == null)
			{
				field = doc.createElement(FIELDS[idx]);
				contact.appendChild(field);
			}
			field.setAttribute("s", values[idx]);
		}
	}

	/**
	 * Appends a card; with bSave the document is written to its file at once.
	 */
	public boolean AddContactData(String first, String last, String title, String org, String phone, String email, String url, String note, boolean bSave)
	{
		Element contact = doc.createElement("Contact");
		SetContactData(contact, first, last, title, org, phone, email, url, note);
		// The card is saved only when InsertElement succeeds. A failed insert returns false
		// without writing the file.
		boolean bOK = InsertElement(contact);
		if (bOK && bSave)
		{
			bOK = Save();
		}
		return bOK;
	}

	public boolean EditContactData(String first, String last, String title, String org, String phone, String email, String url, String note, int index)
	{
		Element contact = GetElem(index);
		if (contact == null)
		{
			return false;
		}
		SetContactData(contact, first, last, title, org, phone, email, url, note);
		return true;
	}

	public boolean DeleteContact(int index)
	{
		Element contact = GetElem(index);
		if (contact == null)
		{
			return false;
		}
		contact.getParentNode().removeChild(contact);
		return true;
	}

	public boolean DeleteContact(String first, String last)
	{
		// Stops at the first card whose first and last names both match, so only one of two
		// equal-named cards is removed.
		for (int idx = 0, num = GetNumSubItems(0); idx < num; idx++)
		{
			if (GetFirstName(idx).equals(first) && GetLastName(idx).equals(last))
			{
				return DeleteContact(idx);
			}
		}
		return false;
	}

	/**
	 * Parses one card sent as XML text; null when it is not XML.
	 */
	public NorbeRaElement DecodeContactElement(InputStream is)
	{
		try
		{
			// Any failure while parsing, such as text that is not XML or a broken stream, is
			// caught below and gives null.
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			return new NorbeRaElement(d.getDocumentElement());
		}
		catch (Exception e)
		{
			if (ApplicationData.EP_DEBUG) Log.i("ContactsXml", "DecodeContactElement: " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * A card holds the names and the fields Title, Org, Phone, Email and URL.
	 */
	public boolean ValidateContact(NorbeRaElement contact)
	{
		if (!contact.elem.getNodeName().equals("Contact") || !contact.elem.hasAttribute("first") || !contact.elem.hasAttribute("last"))
		{
			return false;
		}
		// Only Title, Org, Phone, Email and URL are required. A card without a Note still passes.
		for (int idx = 0; idx < 5; idx++)
		{
			if (contact.GetSubElement(FIELDS[idx]) == null)
			{
				return false;
			}
		}
		return true;
	}

	public boolean CheckIfContactExists(NorbeRaElement contact)
	{
		return CheckIfContactExists(contact.GetAttribute("first"), contact.GetAttribute("last"));
	}

	public boolean CheckIfContactExists(String first, String last)
	{
		for (int idx = 0, num = GetNumSubItems(0); idx < num; idx++)
		{
			if (GetFirstName(idx).equals(first) && GetLastName(idx).equals(last))
			{
				return true;
			}
		}
		return false;
	}
}
