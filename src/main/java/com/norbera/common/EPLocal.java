/*
 * Maps numeric text ids to fixed English strings through a single switch. The one-argument
 * GetString passes the static language set by SetLanguage to the two-argument form, but the switch
 * reads only id, so every language value gives the same text. Ids the switch does not list give
 * "".
 */
package com.norbera.common;

/**
 * The app's texts by id, in its one language (English).
 */
public class EPLocal
{
	/**
	 * Static, so it is shared by every caller. It stays 0 until SetLanguage runs.
	 */
	private static int language = 0;

	/**
	 * Any int is stored as given, with no range check.
	 */
	public static void SetLanguage(int lang)
	{
		language = lang;
	}

	/**
	 * Uses the stored language, so callers need not track it.
	 */
	public static String GetString(int id)
	{
		return GetString(id, language);
	}

	/** The text of id in language lang; "" for an id without text. */
	public static String GetString(int id, int lang)
	{
		// Ids are sparse (3, 4, 13, 15, …), and any gap falls to the default. Some texts depend on
		// their exact spacing: 160 ends with a space, 221 starts with one, and 161 is a lone "?".
		// Keep that spacing when editing, because callers that join these texts to other text rely
		// on it.
		switch (id)
		{
			case 3: return "The event content has been updated. Restart now to see it?";
			case 4: return "Alerts";
			case 13: return "Cancel";
			case 15: return "contact already exists";
			case 26: return "Done";
			case 30: return "Tap Notes to write a note on this session";
			case 40: return "Notes";
			case 45: return "Exhibitors";
			case 54: return "Offline";
			case 55: return "This page needs a network connection. Please try again when you are online.";
			case 59: return "Media";
			case 60: return "Members";
			case 73: return "More";
			case 74: return "No network connection available";
			case 82: return "OK";
			case 85: return "Password";
			case 86: return "Please enter your first and last name in your profile first";
			case 91: return "Program";
			case 96: return "Sent from";
			case 99: return "There is nothing to export";
			case 104: return "Send";
			case 105: return "Session";
			case 107: return "Sessions";
			case 109: return "Share";
			case 113: return "Speaker";
			case 115: return "Speakers";
			case 121: return "Twitter";
			case 127: return "Not found";
			case 129: return "Unknown QR code";
			case 133: return "Username";
			case 135: return "Sessions Near Me";
			case 137: return "My Contact Card";
			case 138: return "First";
			case 139: return "Last";
			case 140: return "Title";
			case 141: return "Phone";
			case 142: return "Organization";
			case 143: return "Email";
			case 144: return "URL";
			case 145: return "Note";
			case 153: return "Loading...";
			case 156: return "Twitter Login";
			case 157: return "Twitter login failed";
			case 158: return "Tap to edit your contact card";
			case 160: return "Delete ";
			case 161: return "?";
			case 162: return "Your own contact card cannot be deleted";
			case 168: return "Already Exists";
			case 177: return "Downloaded";
			case 179: return "Upcoming";
			case 180: return "Past";
			case 181: return "Events";
			case 182: return "Downloading the list of events...";
			case 183: return "Events are not available";
			case 184: return "Downloading";
			case 185: return "Ongoing";
			case 190: return "Active";
			case 191: return "Not Downloaded";
			case 192: return "Contact Card";
			case 193: return "Tap to edit this contact card";
			case 194: return "No contacts";
			case 195: return "Add contacts by sharing contact cards";
			case 196: return "Unable to delete the contact";
			case 198: return "Exit";
			case 200: return "Password accepted";
			case 201: return "Invalid password";
			case 202: return "Unable to check the password, please try again later";
			case 206: return "Add a note";
			case 207: return "Tap Filter to narrow the list";
			case 208: return "Parent Session";
			case 213: return "Choose how to share your contact card";
			case 214: return "You are offline";
			case 215: return "No profile available";
			case 219: return "A username and password are required";
			case 221: return " sent a contact card";
			case 222: return "Unable to save the contact";
			case 224: return "Exit the app?";
			// Unknown ids, negative ones included, give "" rather than null, so a caller can
			// concatenate the result without a check.
			default: return "";
		}
	}
}
