/*
 * Builds an HTML email body by appending markup to one string. InitEmail resets it with the
 * document head and a title, InitTable and FinishTable bracket each table, and the Push and column
 * methods add rows and cells in between. One FinishEmail overload closes the document and returns
 * it. Because each call appends raw markup in call order, StartColumn must come before column
 * cells and EndColumn after them. Text arguments are inserted as given, without escaping.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

// Email class defines tags and methods to construct an email message

public class Email {

	/**
	 * Character reference written by PushTableRow when star is true and by PushColumnThumb and
	 * PushColumnStar.
	 */
	public final static String EMAIL_STAR_CHAR = "&#9733";
	
	/**
	 * Accumulated markup; InitEmail replaces it, GetEmail only reads it, and every other builder
	 * method appends to it.
	 */
	String body;
	
	public Email() {
		body = "";
	}
	
	/**
	 * Adds two full-width rows: the title in a colored heading, then the sub-header.
	 */
	void PushTableHeader(String title, String titleUrl, String subHeader) {

		body = body + "<tr>\n";
		body = body + "  <td colspan=\"3\" bgcolor=\"#3399CC\" class=\"ItemTitle\">\n";
		body = body + "<h3><color=\"#3399CC\">";
		body = body + title;
		body = body + "</color></h3></td>\n";
		body = body + "</tr>\n";
		body = body + "<tr>\n";
		body = body + "  <td colspan=\"3\" class=\"subheader\">\n";
		body = body + subHeader;
		body = body + "  <br/>\n";
		body = body + "  </td>\n";
		body = body + "</tr>\n";
	}
	
	void PushTableContact(String org, String title, String email, String phone, String url, String note) {

		body = body + "<tr>\n";
		body = body + "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		
		if (org != null) {
			body = body + org;
		}
		
		body = body + "  <br/></td>\n";
		body = body + "</tr>\n";

		body = body + "<tr>\n";
		body = body + "  <td colspan=\"3\" class=\"subheader\"><b>\n";
		
		if (title != null) {
			body = body + title;
		}
		
		body = body + "  <br/></td>\n";
		body = body + "</tr>\n";
		
		body = body + "<tr>\n";
		body = body + "  <td colspan=\"3\" class=\"subheader\"><b>\n";

		if (phone != null) {
			
			body = body + "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body = body + "    <a href=\"";
			body = body + "tel://";
			body = body + phone;
			body = body + "\">";
			body = body + phone;
			body = body + "\n";
			body = body + "    </a>";
			body = body + "  </div>";
		}
		
		if (email != null) {
			
			body = body + "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body = body + "    <a href=\"";
			body = body + "mailto:";
			body = body + email;
			body = body + "\">";
			body = body + email;
			body = body + "\n";
			body = body + "    </a>";
			body = body + "  </div>";
		}
		
		if (url != null) {
			
			body = body + "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body = body + "    <a href=\"";
			body = body + "http://";
			body = body + url;
			body = body + "\">";
			body = body + url;
			body = body + "\n";
			body = body + "    </a>";
			body = body + "  </div>";
		}
		
		if (note != null) {
			body = body + "  <div style=\"color:#505050;font-style:italic;text-decoration:none;\">";
			body = body + note;
			body = body + "\n";
			body = body + "  </div>";
		}
		
		body = body + "  </b></td>\n";
		body = body + "</tr>\n";
	}
	
	void PushRow(String str) {
		body = body + "<tr colspan=\"3\">\n";
		body = body + "  <td>";
		body = body + str;
		body = body + "  </td>\n";
		body = body + "</tr>\n";
	}
	
 	/**
 	 * link must not be null, because its length is read. When it is empty, the anchor and the cell
 	 * opening after it are skipped, and the text follows the leading cell directly. alt, when
 	 * present, is the anchor's visible text.
 	 */
 	void PushTableRow(String leading, String link, String img, String alt, String text, boolean star) {
 		
		body = body + "  <tr>\n";
		body = body + "  <td width=\"20\" align=\"left\">";
		body = body + leading;
		body = body + "  </td>\n";
		if (link.length() > 0) {
			body = body + "  <td width=\"90\"><p><a href=\"";
			body = body + link;
			body = body + "\">";
			if (alt != null) {
				body = body + alt;
			}
			body = body + "</a></p>";
			body = body + "  <td >\n";
		}
		if (star) {
			body = body + EMAIL_STAR_CHAR + " \n";
		}
		body = body + text;
		body = body + "  </td>\n";
		body = body + "</tr>\n";
	}
	
	 void Break() {
	  	body = body + "<br/>\n";
	}
	
	void BreakWithLine() {
	  	body = body + "------------------------------------<br/>";	
	}
	
	void StartColumn() {
	  	body = body + "<tr>\n";	    		
	}

	void PushColumnString(String text) {
		body = body + "  <td align=\"left\" valign=\"top\">\n";
		body = body + text;			
	   	body = body + "  </td>\n";	    		
	}
	
	/**
	 * The link's visible text is alt, followed by a line break inside the cell.
	 */
	void PushColumnImg(String link, String img, String alt) {
	 	body = body + "  <td width=\"90\" valign=\"top\"><a href=\"";
		body = body + link;
		body = body + "\">";						
	    body = body + alt;
	    body = body + "</a><br/>";	    		
	}	

	
	/**
	 * Uses the same 30-pixel width as PushColumnNoThumb, so rows line up whether or not a star is
	 * shown.
	 */
	void PushColumnThumb() {
	   	body = body + "  <td width=\"30\" valign=\"top\">\n";
	    body = body + EMAIL_STAR_CHAR + " \n";							    	
	   	body = body + "  </td>\n";
	}
	
	void PushColumnNoThumb() {
	    body = body + "  <td width=\"30\" valign=\"top\">\n";
	    body = body + "  </td>\n";
	}	

	void PushColumnStar() {
	   	body = body + "  <td valign=\"top\">\n";
	    body = body + EMAIL_STAR_CHAR + " \n";														    		
	   	body = body + "  </td>\n";
	}
	
	void EndColumn() {
	   	body = body + "</tr>\n";														    		
	}
	
	/**
	 * Discards anything built before, so it must be the first call for each message.
	 */
	void InitEmail(String title) {

		body = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		body = body + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
		body = body + "<head>\n";
		body = body + "<style type=\"text/css\">\n";
		
		body = body + "</style>\n";
		body = body + "</head>\n";

		body = body + "<body>\n";
		
		body = body + "<br />\n";
		body = body + " <h1 style=\"color:#3399CC;\">";
		body = body + title;
		body = body + "</h1>\n";	
	}
	

	
	/**
	 * Writes an italic heading and a dashed rule, then opens the table; FinishTable must close it
	 * before the next InitTable or FinishEmail.
	 */
	void InitTable(String title) {
		body = body + "<br/><h1 style=\"color:#505050;font-style:italic;\">";
		body = body + title;
		body = body + "</h1>\n";	
	  	body = body + "------------------------------------<br/>";
		body = body + "<table width=\"100%\" border=\"0\" cellspacing=\"2\">\n";
	}
	
	void FinishTable() {
		body = body + "</table>\n";
		body = body + "<hr style=\"color:#c00;background-color:#c00;height:1px;border:none;\" /><br />\n";
	}
	
	/**
	 * Closes the document with a right-aligned footer link whose text is the EP_ABOUT_SUB_TITLE
	 * define, logs the body in debug builds and returns it.
	 */
	String FinishEmail(Context context) {

		body = body + "<p align=\"right\"><font color=\"gray\">";
		body = body + "<a href=\"http://www.vendor.example\">";
		body = body + ApplicationData.GetDefine(context, "EP_ABOUT_SUB_TITLE");
		body = body + "</a></font></p>\n";
		body = body + "</body>\n";
		body = body + "</html>\n";
		
		if (ApplicationData.EP_DEBUG) Log.i("Email", body);
		
		return body;
	}
	
	/**
	 * The attribution line and closing tags are appended only when who and link are both non-null;
	 * otherwise body is returned unchanged and the document stays open.
	 */
	String FinishEmail(String who, String link) {

		if (who != null && link != null) {
			
			body = body + "<p align=\"right\"><font color=\"gray\">";
			body = body + EPLocal.GetString(96);
			body = body + " <a href=\"";
			body = body + link;
			body = body + "\">";
			body = body + who;
			body = body + "</a></font></p>\n";
			
			body = body + "</body>\n";
			body = body + "</html>\n";
		}
		
		return body;
	}
	
	/**
	 * Returns the markup so far without closing the document.
	 */
	String GetEmail() {
		return body;
	}
	
}
