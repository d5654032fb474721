/*
 * Holds seven contact fields and converts them to and from MECARD text; the setters store null as
 * empty, so no field is ever null. Encode escapes each value with Escape and joins the fields.
 * Decode cuts the text at each unescaped ';' with SplitFields, which keeps the escapes. It then
 * unescapes each value with Split, which for the name also cuts last and first at the unescaped
 * ','. Decode sets only the fields it finds, and the others keep their values.
 */
package com.norbera.common;

import java.util.ArrayList;

/**
 * A contact card as MECARD text ("MECARD:N:Last,First;ORG:...;TITLE:...;TEL:...;EMAIL:...;URL:...;;"),
 * the form the QR screens send and scan. Values escape "\", ";", ":" and "," with a backslash.
 */
public class MECard
{
	private String firstName = "";
	private String lastName = "";
	private String title = "";
	private String org = "";
	private String phone = "";
	private String email = "";
	private String url = "";

	public String GetFirstName() { return firstName; }
	public String GetLastName() { return lastName; }
	public String GetTitle() { return title; }
	public String GetOrg() { return org; }
	public String GetPhone() { return phone; }
	public String GetEmail() { return email; }
	public String GetURL() { return url; }

	public void SetFirstName(String val) { firstName = (val == null ? "" : val); }
	public void SetLastName(String val) { lastName = (val == null ? "" : val); }
	public void SetTitle(String val) { title = (val == null ? "" : val); }
	public void SetOrg(String val) { org = (val == null ? "" : val); }
	public void SetPhone(String val) { phone = (val == null ? "" : val); }
	public void SetEmail(String val) { email = (val == null ? "" : val); }
	public void SetURL(String val) { url = (val == null ? "" : val); }

	/**
	 * Each of \, ;, : and , gets a backslash before it, so x;y becomes x\;y.
	 */
	private static String Escape(String val)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : val.toCharArray())
		{
			if (c == '\\' || c == ';' || c == ':' || c == ',')
			{
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Splits at each unescaped separator and removes the escapes.
	 */
	private static ArrayList<String> Split(String text, char separator)
	{
		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int idx = 0; idx < text.length(); idx++)
		{
			char c = text.charAt(idx);
			// A backslash takes the next character as it is, so an escaped separator doesn't
			// split. A lone backslash at the end is kept as an ordinary character.
			if (c == '\\' && idx + 1 < text.length())
			{
				sb.append(text.charAt(++idx));
			}
			else if (c == separator)
			{
				parts.add(sb.toString());
				sb.setLength(0);
			}
			else
			{
				sb.append(c);
			}
		}
		parts.add(sb.toString());
		return parts;
	}

	/**
	 * Splits at each unescaped ';', keeping the escapes for the field values.
	 */
	private static ArrayList<String> SplitFields(String text)
	{
		ArrayList<String> fields = new ArrayList<String>();
		int start = 0;
		for (int idx = 0; idx < text.length(); idx++)
		{
			char c = text.charAt(idx);
			// Skipping the escaped character keeps an escaped ';' inside its field. The escapes
			// stay so that the N value can still be cut at its unescaped ','.
			if (c == '\\')
			{
				idx++;
			}
			else if (c == ';')
			{
				fields.add(text.substring(start, idx));
				start = idx + 1;
			}
		}
		fields.add(text.substring(start));
		return fields;
	}

	/**
	 * Reads MECARD text; false (fields unchanged) for any other text.
	 */
	public boolean Decode(String text)
	{
		if (text == null || !text.startsWith("MECARD:"))
		{
			return false;
		}
		// Example: with lastName B, firstName A and org x;y, Encode gives MECARD:N:B,A;ORG:x\;y;;
		// and the text after the prefix splits into N:B,A, ORG:x\;y and two empty fields.
		for (String field : SplitFields(text.substring(7)))
		{
			int colon = field.indexOf(':');
			// This skips empty fields, such as the two from the closing ;;, and any field with no
			// key before its colon. Unknown keys are ignored further down.
			if (colon <= 0)
			{
				continue;
			}
			String key = field.substring(0, colon);
			String value = field.substring(colon + 1);
			if (key.equals("N"))
			{
				ArrayList<String> names = Split(value, ',');
				// Parts after the second are dropped, and with no ',' the first name is empty.
				lastName = names.get(0);
				firstName = (names.size() > 1 ? names.get(1) : "");
			}
			else
			{
				// No unescaped ';' is left in a field: this only removes the escapes.
				value = Split(value, ';').get(0);
				if (key.equals("ORG")) org = value;
				else if (key.equals("TITLE")) title = value;
				else if (key.equals("TEL")) phone = value;
				else if (key.equals("EMAIL")) email = value;
				else if (key.equals("URL")) url = value;
			}
		}
		return true;
	}

	public String Encode()
	{
		StringBuilder sb = new StringBuilder("MECARD:N:");
		sb.append(Escape(lastName)).append(',').append(Escape(firstName)).append(';');
		String[] keys = {"ORG", "TITLE", "TEL", "EMAIL", "URL"};
		String[] values = {org, title, phone, email, url};
		for (int idx = 0; idx < keys.length; idx++)
		{
			// Empty fields are left out, but N is always written, even as N:,; when both names are
			// empty.
			if (values[idx].length() > 0)
			{
				sb.append(keys[idx]).append(':').append(Escape(values[idx])).append(';');
			}
		}
		return sb.append(';').toString();
	}
}
