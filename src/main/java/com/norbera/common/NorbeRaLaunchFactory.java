/*
 * Turns URNs, http links, media records and screen requests into Android Intents, and either
 * returns them or starts them. Most Create* methods build an explicit Intent for one screen, with
 * a "define" flag, an "activityName" extra and extras for that screen. The matching Launch*
 * methods build the same kind of Intent and start it with startActivityForResult using request
 * code 0. CreateIntent and LaunchURN ask EPUtility to split a URN into an activity word, a type
 * word and a list of values, then pick a screen from them. Media launches go through
 * CreateMediaIntent, which picks a viewer by media type. The only shared state is the static
 * CURRENTID, which SetLaunchHashCodes stores and LaunchMediaItem substitutes into media URLs.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.bumptech.bumpapi.BumpAPI;
import com.norbera.unittest.UnitTestActivity;

import java.util.ArrayList;

/**
 * Every member is static, so the class keeps no per-instance state and its helpers are called
 * directly on the class.
 */
public class NorbeRaLaunchFactory {
	
	/**
	 * Value put in place of the ##CURRENTID## placeholder in media URLs by LaunchMediaItem. It is
	 * empty until SetLaunchHashCodes stores one and goes back to empty after ClearLaunchHashCodes.
	 * Because it is static, every caller in the process sees the same value.
	 */
	private static String CURRENTID = "";
	
	/**
	 * Only the key "CURRENTID" is recognised; any other id is ignored without error. id must be
	 * non-null because equals is called on it, and a later call overwrites the earlier code.
	 */
	public static void SetLaunchHashCodes(String id, String code) {
		if(id.equals("CURRENTID"))
			CURRENTID = code;
	}
	
	/**
	 * After clearing, LaunchMediaItem replaces ##CURRENTID## placeholders with an empty string.
	 */
	public static void ClearLaunchHashCodes() {
		CURRENTID = "";
	}

	/**
	 * Maps a web view URN to the handler that acts on it, passing the page contents to the
	 * handler's constructor. Matching is exact string equality, tried top to bottom, and the
	 * result is null when nothing matches. Several URNs share one handler class; for example, the
	 * later and nothanks actions both yield a UPKickoffWebAction.
	 */
	public static EPWebActionHandler CreateEPWebActionHandler(String urn,
			String contents) {
		EPWebActionHandler actionHandler = null;
		
		if (urn.equals("urn:norbera:all:webview:link:login_nothanks.html")) {
			actionHandler = new UPKickoffWebAction(contents);
		}
		else if (urn.equals("urn:norbera:all:webview:action:ep_up_login_no_cancel")) {
			actionHandler = new UPLoginNoCancelWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:about.html")) {
			actionHandler = new AboutWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_login.html") && contents.contains("hide_cancel")) {
			actionHandler = new UPLoginNoCancelWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:page_nointernet_nocancel.html")) {
			actionHandler = new UPLoginNoCancelWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_login")) {
			actionHandler = new UPLoginWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_login.html")) {
			actionHandler = new UPLoginWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_later")) {
			actionHandler = new UPKickoffWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_nothanks")) {
			actionHandler = new UPKickoffWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_registration")) {
			actionHandler = new UPRegistrationWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_registration.html")) {
			actionHandler = new UPRegistrationWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_regconfirm.html")) {
			actionHandler = new UPRegConfirmWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync")) {
			actionHandler = new UPLogoutWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_logout")) {
			actionHandler = new UPLogoutWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_logout.html")) {
			actionHandler = new UPLogoutWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_switch")) {
			actionHandler = new UPSwitchUserWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:login_switchuser.html")) {
			actionHandler = new UPSwitchUserWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_switchuser")) {
			actionHandler = new UPSwitchUserWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_twitter_settings")) {
			actionHandler = new SettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_ics_settings")) {
			actionHandler = new SettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_slide_settings")) {
			actionHandler = new SettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_pdf_settings")) {
			actionHandler = new SettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_up_settings")) {
			actionHandler = new SettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:oso_settings.html")) {
			actionHandler = new EPOSOSettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:action:ep_oso_settings")) {
			actionHandler = new EPOSOSettingsWebAction(contents);
		}
		else if(urn.equals("urn:norbera:all:webview:link:page_settings.html")) {
			actionHandler = new SettingsWebAction(contents);
		}
		
		// A null result means the URN is not one of the listed web view links or actions.
		return actionHandler;
	}
	
	/**
	 * Opens the global search screen with a preset table and query text. Unlike
	 * CreateSearchIntentWithTable, it also sends a title and the text under "search".
	 */
	public static void LaunchGlobalSearchActivity(Activity activity, String table, String text) {
		Intent intent = new Intent(activity, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		intent.putExtra("title", "Search");
		intent.putExtra("table", table);
		intent.putExtra("search", text);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * Decides whether to show a login or kickoff page, and does nothing when the device is
	 * offline. The profile item system/uplogin/kickoff holds the choice stored earlier. With
	 * external auth enabled, the login page opens unless that choice is nothanks. Otherwise the
	 * kickoff page opens when no choice is stored, and a stored later choice brings it back
	 * through a counter kept in the profile.
	 */
	public static void LaunchUserProfileLogin(Activity activity) {
		if (ApplicationData.isOnline(activity)) {
			UserProfile up = ApplicationData.GetUserProfile();
			
			// The define is compared with the literal "true"; any other value, including other
			// casing, takes the kickoff path below.
			String authEnabled = ApplicationData.GetDefine(activity,"EP_CONNECT_EXTERNAL_AUTH_ENABLED");
			if(authEnabled.equals("true")) {
				boolean bNoThanks = false;					
				// A missing item and any value other than nothanks both count as not declined, so
				// the login page opens.
				UserProfileItem upKickoff = up.GetItem("system","uplogin","kickoff");
				if(upKickoff != null && upKickoff.GetVal().equals("nothanks"))
					bNoThanks = true;
				
				if(!bNoThanks)
					NorbeRaLaunchFactory.LaunchEPWebActivity(activity,"urn:norbera:all:webview:link:login_login.html","");
			}
			else {
				// Same profile item as above, read again for the path without external auth.
				UserProfileItem upKickoff = up.GetItem("system","uplogin","kickoff");
				if(upKickoff == null || upKickoff.GetVal().equals("")) {
					
					// No stored choice yet (the item is missing or its value is empty), so the
					// kickoff page opens on this call.
					NorbeRaLaunchFactory.LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
				}
				else {
					// An explicit nothanks suppresses the prompt. Any value other than nothanks or
					// later also falls through with no action.
					if(upKickoff.GetVal().equals("nothanks")) {
					}
					else if(upKickoff.GetVal().equals("later")) {
						// later_cnt counts calls since the kickoff page was last shown for a later
						// choice.
						UserProfileItem upLaterCnt = up.GetItem("system", "uplogin", "later_cnt");
						if(upLaterCnt != null) {
							int cnt = 0;
							// An empty counter is set to "0" without counting this call.
							if(!upLaterCnt.GetVal().equals("")) {
								// parseInt throws NumberFormatException if the stored value is not
								// a decimal integer. Example: a stored "5" becomes 6, which
								// exceeds 5, so the kickoff page opens and "0" is written back. A
								// stored "2" becomes 3, and "3" is stored.
								cnt = Integer.parseInt(upLaterCnt.GetVal());
								cnt++;
								// Starting from "0", the page therefore reappears on the sixth
								// call, after which the count starts over.
								if(cnt > 5) {
									cnt = 0;
									NorbeRaLaunchFactory.LaunchWebActivity(activity, activity, "urn:norbera:all:webview:link:login_kickoff.html");
								}
								// The counter is written back on this path, so the next call
								// continues the count from the stored value.
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0","store", "" + cnt);
							}
							else {
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0","store", "0");
							}
						}
						else {
							// When the counter item does not exist it is created with "0", so
							// counting starts on the next call.
							Log.e("NorbeRaLaunchFactory","LaunchUserProfileLogin: Unable to get UserProfileData");
							up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0","store", "0");
						}
					}
				}
			}
		}	
	}
		
	/**
	 * The table argument is sent under the "date" key, heading under "title" and bDeletable under
	 * "delete". Returns true once the request is made.
	 */
	public static boolean LaunchDateTimeActivity(Activity activity, String table, 
			String startDate, String stopDate, String start, 
			String stop, String heading,boolean bDeletable) {	
		
		Intent intent = new Intent(activity, DateTimeActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("date", table);
		intent.putExtra("startDate", startDate);
		intent.putExtra("stopDate", stopDate);
		intent.putExtra("start", start);
		intent.putExtra("stop", stop);
		intent.putExtra("title", heading);
		intent.putExtra("delete",bDeletable);
		activity.startActivityForResult(intent, 0);

		return true;
	}
	
	/**
	 * Overload that sends an empty hint and delegates to the four-argument form.
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table,
			boolean bPost) {	
		return LaunchSearchOverlay(activity, table, "", bPost);
	}
	
	/**
	 * Overload with an empty hint and bPost false.
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table) {	
		return LaunchSearchOverlay(activity, table, "", false);
	}
	

	/**
	 * Overload with bPost false.
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table, String hint) {
		return LaunchSearchOverlay(activity, table, hint, false);
	}

	
	/**
	 * A null or empty hint is left out of the extras rather than sent as an empty string, so the
	 * receiver sees no "hint" key at all. Returns true whenever it is reached.
	 */
	public static boolean LaunchSearchOverlay(Activity activity, String table, String hint, boolean bPost) {
		Intent intent = new Intent(activity, SearchOverlayActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "SearchOverlay");
		intent.putExtra("table", table);
		intent.putExtra("bPost", bPost);
		if(hint != null && !hint.equals(""))
			intent.putExtra("hint", hint);
		activity.startActivityForResult(intent, 0);

		return true;		
	}
	
	/**
	 * Builds the same intent as LaunchEventDetailActivity, with the URN under "url".
	 */
	public static boolean LaunchEventDetail(Activity activity, String urn) {
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}
	
	/**
	 * The user id travels under the lowercase key "userid".
	 */
	public static boolean LaunchMessagingActivity(Activity activity, String userId) {
		Intent intent = new Intent(activity, MessagingActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("userid", userId);
		intent.putExtra("activityName", "Messaging");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	public static boolean LaunchSelector(Activity activity, String urn) {
		Intent intent = new Intent(activity, SelectorActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "Selector");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	public static boolean LaunchSelections(Activity activity, String urn) {
		Intent intent = new Intent(activity, SelectionsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "Selections");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}
	
	public static boolean LaunchEventSelectionActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventSelection");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	public static boolean LaunchEventDetailActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	public static boolean LaunchEventFindActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventFind");
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	/**
	 * Unlike the Launch* methods, these Create* builders only return the Intent; the caller
	 * decides whether and how to start it.
	 */
	public static Intent CreateSelectorIntent(Context context, String urn) {
		Intent intent = new Intent(context, SelectorActivity.class);
		intent.putExtra("define", true);		
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "Selector");
		
		return intent;
	}

	/**
	 * Sets the "define" flag and the URN, but no activityName extra, unlike CreateSelectorIntent.
	 */
	public static Intent CreateSelectionsIntent(Context context, String urn) {
		Intent intent = new Intent(context, SelectionsActivity.class);
		intent.putExtra("define", true);		
		intent.putExtra("url", urn);
		
		return intent;
	}
	
	public static Intent CreateResultsIntent(Context context, String urn) {
		Intent intent = new Intent(context, ResultsActivity.class);
		intent.putExtra("define", true);		
		intent.putExtra("url", urn);
		
		return intent;
	}
	
	public static Intent CreateDetailIntent(Context context, String urn) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("define", true);		
		intent.putExtra("url", urn);
		
		return intent;
	}
	
	/**
	 * The session id goes under "uid", the key SessionViewActivity is also given by
	 * LaunchSessionViewActivity.
	 */
	public static Intent CreateSessionViewIntent(Context context, String id) {
		Intent intent = new Intent(context, SessionViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Session");
		intent.putExtra("uid", id);
		
		return intent;
	}

	public static Intent CreateAgendaCategoriesIntent(Context context) {
		Intent intent = new Intent(context, AgendaCategoriesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategories");
		
		return intent;
	}

	/**
	 * Filter form: the full URN goes under "url" alongside an empty "type".
	 */
	public static Intent CreateAgendaDayIntent(Context context, String urn) {
		Intent intent = new Intent(context, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("type", "");
		intent.putExtra("url", urn);
		
		return intent;
	}
	
	/**
	 * Day form: same screen and empty "type", but with no "url" extra at all.
	 */
	public static Intent CreateAgendaDayIntent(Context context) {
		Intent intent = new Intent(context, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("type", "");
		
		return intent;
	}
	
	public static Intent CreateScheduleIntent(Context context) {
		Intent intent = new Intent(context, DayScheduleActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Schedule");
		
		return intent;
	}
	
	public static Intent CreateMapsIntent(Context context) {
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Maps");
		
		return intent;
	}

	public static Intent CreateExhibitorViewIntent(Context context, String id) {
		Intent intent = new Intent(context, ExhibitorViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Exhibitor");
		intent.putExtra("exhibitorUID", id);
		
		return intent;
	}
	
	public static Intent CreateExhibitorListIntent(Context context) {
		Intent intent = new Intent(context, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		
		return intent;
	}

	public static Intent CreateMembersIntent(Context context) {
		Intent intent = new Intent(context, MemberListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Members");
		
		return intent;
	}

	/**
	 * The table name decides which data the speaker view shows; CreateIntent passes "members" or
	 * "speakers" here.
	 */
	public static Intent CreateSpeakerIntent(Context context, String tableName, String id) {
		Intent intent = new Intent(context, SpeakerViewActivity.class);
		intent.putExtra("speakerId", id);
		intent.putExtra("table", tableName);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		
		return intent;
	}
	
	public static Intent CreateSpeakerListIntent(Context context) {
		Intent intent = new Intent(context, SpeakerListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speakers");
		
		return intent;
	}

	/**
	 * The activityName is "AtivInfo", the same string LaunchAboutActivity uses.
	 */
	public static Intent CreateAboutIntent(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AtivInfo");
		
		return intent;
	}

	public static Intent CreateSettingsIntent(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Settings");
		
		return intent;
	}

	/**
	 * result is forwarded as the boolean "programUpdateResult" extra.
	 */
	public static Intent CreateProgramUpdatedIntent(Context context, boolean result) {
		Intent intent = new Intent(context, ProgramUpdatedActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ProgramUpdated");
		intent.putExtra("programUpdateResult",result);
		
		return intent;
	}

	public static Intent CreateTwitterIntent(Context context, String urn) {
		Intent intent = new Intent(context, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Twitter2");
		intent.putExtra("urn", urn);
		
		return intent;
	}
	
	public static Intent CreateShareContactIntent(Context context) {
		Intent intent = new Intent(context, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		
		return intent;
	}

	public static Intent CreateEmailNotesIntent(Context context) {
		Intent intent = new Intent(context, EmailNotesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "EmailNotes");
		
		return intent;
	}

	public static Intent CreateMediaListIntent(Context context, String urn) {
		Intent intent = new Intent(context, SlidesListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Media");
		intent.putExtra("url", urn);
		
		return intent;
	}

	public static Intent CreateNowIntent(Context context) {
		Intent intent = new Intent(context, NowActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Now");
		
		return intent;
	}

	public static Intent CreateSearchIntent(Context context) {
		Intent intent = new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		
		return intent;
	}
	
	/**
	 * Same as CreateSearchIntent plus a preset table.
	 */
	public static Intent CreateSearchIntentWithTable(Context context, String table) {
		Intent intent = new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		intent.putExtra("table", table);
		
		return intent;
	}
	
	public static Intent CreateShareIntent(Context context, String urn) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ShareMedia");
		intent.putExtra("urn", urn);
		
		return intent;
	}

	public static Intent CreateQRIntent(Context context) {
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		
		return intent;
	}

	public static Intent CreateContactsIntent(Context context)  {
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contacts");
		
		return intent;
	}

	public static Intent CreateEventDetailIntent(Context context, String urn) {
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventDetail");
		
		return intent;		
	}
	
	public static Intent CreateEventFindIntent(Context context, String urn) {
		Intent intent = new Intent(context, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventFind");
		
		return intent;		
	}

	public static Intent CreateEventSelectionIntent(Context context, String urn) {
		Intent intent = new Intent(context, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", urn);
		intent.putExtra("activityName", "EventSelection");
		
		return intent;		
	}
	
	/**
	 * Builds, without starting, the Intent a URN or http link should open, or returns null. An
	 * http link ending in .pdf gets a PDF viewer intent and any other link the in-app WebActivity.
	 * Any other string is split by EPUtility.ParseURNForTypeAndActivity, and the activity word
	 * picks the screen. The result is null for an empty string, a failed parse, an unknown
	 * activity word or type, or an id that is not found in its table.
	 */
	public static Intent CreateIntent(Context context, String urn) {
		Intent intent = null;
		
		
		// urn must not be null, since equals is called on it.
		if (!urn.equals("")) {
			boolean bFound = false;
		
			
			// The .pdf test is case sensitive and looks only at the end of the string, so a link
			// with a query after .pdf goes to the web view.
			if(EPUtility.IsHTTP(urn)) {
				bFound = true;
				if(urn.endsWith(".pdf"))
					intent = CreatePdfIntent(context, urn, false);
				else
					intent = CreateWebIntent(context, urn);
			}
			else {
				// One-element arrays act as out-parameters that the parser fills with the activity
				// word and the type word; valueList receives the trailing values.
				String [] activity = new String[1];
				String [] type = new String[1];				
				ArrayList<String> valueList = new ArrayList<String>();

				// bFound records only whether parsing succeeded; branches below can still leave
				// intent null.
				bFound = EPUtility.ParseURNForTypeAndActivity(urn,activity,type,valueList);
				if (bFound) {
					if(activity[0].equals("selector")) {
						intent = CreateSelectorIntent(context, urn);
					}
					else if(activity[0].equals("selections")) {
						intent = CreateSelectionsIntent(context, urn);
					}
					else if(activity[0].equals("results")) {
						intent = CreateResultsIntent(context, urn);
					}
					else if(activity[0].equals("detail")) {
						intent = CreateDetailIntent(context, urn);
					}
					else if (activity[0].equals("agenda") && type[0].equals("id")) {
						intent = CreateSessionViewIntent(context, valueList.get(0));
					}
					else if(activity[0].equals("agenda") && type[0].equals("track")) {
						intent = CreateAgendaCategoriesIntent(context);
					}
					else if(activity[0].equals("agenda") && type[0].equals("filter")) {
						// The filter form forwards the whole URN as "url", while the day form
						// below sends none.
						intent = CreateAgendaDayIntent(context, urn);
					}
					else if(activity[0].equals("agenda") && type[0].equals("day")) {
						intent = CreateAgendaDayIntent(context);
					}
					else if(activity[0].equals("schedule")) {
						intent = CreateScheduleIntent(context);
					}
					else if(activity[0].equals("maps")) {
						intent = CreateMapsIntent(context);
					}
					else if(activity[0].equals("twitter")) {
						intent = CreateTwitterIntent(context, urn);
					}
					else if(activity[0].equals("expo")) {
						// An id URN needs exactly one value and a matching exhibitors row;
						// otherwise intent stays null and null is returned. Any other type opens
						// the exhibitor list.
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								ExhibitorData expoData = new ExhibitorData();
								// The cast relies on GetTable returning an ExhibitorsTable for the
								// name "exhibitors".
								ExhibitorsTable expoTable = (ExhibitorsTable)ApplicationData.GetTable(context,"exhibitors");
								if(expoTable.GetTableData(valueList.get(0),expoData)) {
									// Uses the id read back from the row, not the raw URN value,
									// as the exhibitor UID.
									intent = CreateExhibitorViewIntent(context, expoData.GetId());
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find media item to launch: " + valueList.get(0));
								}			
							}
						}
						else
							return CreateExhibitorListIntent(context);
					}
					else if(activity[0].equals("members")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								MembersData membersData = new MembersData();
								MembersTable membersTable = (MembersTable)ApplicationData.GetTable(context,"members");
								if(membersTable.GetTableData(valueList.get(0),membersData)) {
									// Members open in the speaker view with the "members" table
									// name, so one detail screen serves both tables.
									return CreateSpeakerIntent(context, "members", membersData.GetId());
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find member item to launch: " + valueList.get(0));
								}			
							}
						}
						else
							return CreateMembersIntent(context);
					}
					else if(activity[0].equals("speakers")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								SpeakerData speakerData = new SpeakerData();
								SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(context,"speakers");
								if(speakerTable.GetTableData(valueList.get(0),speakerData)) {
									// As with members, the id comes from the looked-up row; a
									// lookup miss only logs, leaving the method to return null.
									return CreateSpeakerIntent(context, "speakers", speakerData.GetId());
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find speaker to launch: " + valueList.get(0));
								}			
							}
							else {
								Log.e("NorbeRaLaunchFactory","Launching speaker failed, incorrect number of parameters");
							}
						}
						else
							return CreateSpeakerListIntent(context);
					}
					else if(activity[0].equals("about")) {
						return CreateAboutIntent(context);
					}
					else if(activity[0].equals("settings")) {
						// Settings opens a bundled web page in full-screen form. The one-sign-on
						// page is chosen when EP_ONE_SIGN_ON_ENABLED is exactly "true", otherwise
						// the plain settings page.
						String useOso = ApplicationData.GetDefine(context,"EP_ONE_SIGN_ON_ENABLED");
						if(useOso.equals("true"))
							return CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:oso_settings.html","");
						else
							return CreateEPWebIntentFullScreen(context,"urn:norbera:all:webview:link:page_settings.html","");
					}
					else if(activity[0].equals("sharecontact")) {
						return CreateShareContactIntent(context);
					}
					else if(activity[0].equals("emailnotes")) {
						return CreateEmailNotesIntent(context);
					}
					else if(activity[0].equals("media")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								MediaData mediaData = new MediaData();
								MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context,"media");
								if(mediaTable.GetTableData(valueList.get(0),mediaData)) {
									// The media row's own type, name, description, URL and id pick
									// the viewer through CreateMediaIntent.
									return CreateMediaIntent(context,mediaData.GetType(),mediaData.GetName(),mediaData.GetDesc(),mediaData.GetURL(),mediaData.GetId());
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find media item to launch: " + valueList.get(0));
								}			
							}
							else {
								Log.e("NorbeRaLaunchFactory","Launching media item failed, incorrect number of parameters");
							}
						}
						else
							return CreateMediaListIntent(context,urn);
					}
					else if(activity[0].equals("now")) {
						return CreateNowIntent(context);
					}
					else if(activity[0].equals("search")) {
						return CreateSearchIntent(context);
					}
					else if(activity[0].equals("share")) {
						return CreateShareIntent(context, urn);
					}
					else if(activity[0].equals("qr")) {
						return CreateQRIntent(context);
					}
					else if(activity[0].equals("contacts")) {
						return CreateContactsIntent(context);
					}
					else if(activity[0].equals("pdf")) {
						return CreatePdfIntent(context, urn, false);
					}
					else if(activity[0].equals("history")) {
						return CreateHistoryIntent(context, urn);
					}
					else if(activity[0].equals("external")) {
						if(type[0].equals("launch")) {
							// Builds a launcher-category ACTION_MAIN intent and then replaces its
							// action with the first URN value, so the URN names the action string
							// of another app. External URNs with any other type leave intent null.
							intent = new Intent(Intent.ACTION_MAIN);
							intent.setAction(valueList.get(0));
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
					}
					else if(activity[0].equals("event")) {
						// The list is cleared before reuse, so the size checks below count only
						// what these ParseURN calls add. The types id, start, empty, nosearch and
						// find are tried in that order, and the first that parses decides, even if
						// its value count check then fails and nothing is returned.
						valueList.clear();
						if (EPUtility.ParseURN(urn,"event","id",valueList)) {
							if(valueList.size() == 1) {
								return CreateEventDetailIntent(context,urn);
							}
						}
						else if (EPUtility.ParseURN(urn,"event","start",valueList)) {
							if(valueList.size() == 1) {
								return CreateEventDetailIntent(context,urn);
							}
						}
						else if (EPUtility.ParseURN(urn,"event","",valueList)) {
							return CreateEventSelectionIntent(context,urn);
						}
						else if (EPUtility.ParseURN(urn,"event","nosearch",valueList)) {
							return CreateEventSelectionIntent(context,urn);
						}
						else if (EPUtility.ParseURN(urn,"event","find",valueList)) {
							return CreateEventFindIntent(context,urn);
						}
					}
										
					//Unsupported activity
					else {
						if(ApplicationData.EP_DEBUG)
							Log.i("NorbeRaLaunchFactory","Invalid URN context: " + urn);
						return null;
					}
				}
			}
			
			// A failed parse only logs when ApplicationData.EP_DEBUG is set; null is returned
			// either way.
			if(!bFound) {
				if(ApplicationData.EP_DEBUG)
					Log.i("NorbeRaLaunchFactory","Invalid URN: " + urn);
			}
		}
		
		return intent;
	}
	
	/**
	 * Starts the screen that a URN or http link names and reports whether it was recognised. Http
	 * links open a PDF viewer or an external ACTION_VIEW intent, not the in-app WebActivity that
	 * CreateIntent uses. The result is true whenever parsing succeeded and the activity word is
	 * known, even if the branch then starts nothing. For example, an expo id with no matching row
	 * logs and still returns true. Unknown words return false.
	 */
	public static boolean LaunchURN(Activity activity, String urn, NorbeRaLaunchFactoryHandler callback) {
		boolean bFound = false;
		
		// urn must be non-null; an empty string returns false without parsing.
		if (!urn.equals("")) {
			if(EPUtility.IsHTTP(urn)) {
				bFound = true;
				if(urn.endsWith(".pdf"))
					return LaunchPdfActivity(activity,urn);
				else
					return LaunchExternalWebActivity(activity, activity, urn);
			}
			else {
				String [] activityStr = new String[1];
				String [] type = new String[1];				
				ArrayList<String> valueList = new ArrayList<String>();

				// From here on, bFound is the value returned unless a branch returns its own
				// result.
				bFound = EPUtility.ParseURNForTypeAndActivity(urn,activityStr,type,valueList);
				if (bFound) {
					if(activityStr[0].equals("selector")) {
						LaunchSelector(activity, urn);
					}
					else if(activityStr[0].equals("selections")) {
						LaunchSelections(activity, urn);
					}
					else if (activityStr[0].equals("agenda") && type[0].equals("id")) {
						LaunchSessionViewActivity(activity, activity, valueList.get(0), callback);
					}
					else if(activityStr[0].equals("agenda") && type[0].equals("track")) {
						LaunchAgendaCategoriesActivity(activity,activity);
					}
					else if(activityStr[0].equals("agenda") && type[0].equals("day")) {
						// The day form passes an empty url, the filter form the full URN.
						LaunchAgendaDayActivity(activity,activity,"");
					}
					else if(activityStr[0].equals("agenda") && type[0].equals("filter")) {
						LaunchAgendaDayActivity(activity,activity,urn);
					}
					else if(activityStr[0].equals("agenda") && type[0].equals("id")) {
						LaunchSessionViewActivity(activity, activity, valueList.get(0), callback);
					}
					else if(activityStr[0].equals("schedule")) {
						LaunchScheduleActivity(activity,activity);
					}
					else if(activityStr[0].equals("maps")) {
						LaunchMapsActivity(activity, activity, callback);
					}
					else if(activityStr[0].equals("twitter")) {
						LaunchTwitterActivity(activity, urn);
					}
					else if(activityStr[0].equals("expo")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								ExhibitorData expoData = new ExhibitorData();
								ExhibitorsTable expoTable = (ExhibitorsTable)ApplicationData.GetTable(activity,"exhibitors");
								if(expoTable.GetTableData(valueList.get(0),expoData)) {
									// The exhibitor branch returns the launcher's own result; most
									// other branches fall through to return bFound.
									return LaunchExhibitorViewActivity(activity, activity,expoData.GetId(),callback);
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find media item to launch: " + valueList.get(0));
								}			
							}
						}
						else
							return LaunchExhibitorListActivity(activity, callback);
					}
					else if(activityStr[0].equals("members")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								// Unlike the expo branch, members and speakers pass the raw URN
								// value straight through as the id, without a table lookup.
								LaunchSpeakerViewActivity(activity, activity, valueList.get(0), "members", callback);																
							}
						}
						else
							return LaunchMembersActivity(activity, callback);
					}
					else if(activityStr[0].equals("speakers")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								LaunchSpeakerViewActivity(activity, activity, valueList.get(0), "speakers", callback);																
							}
						}
						else
							return LaunchSpeakerListActivity(activity, callback);
					}
					else if(activityStr[0].equals("about")) {
						return LaunchAboutActivity(activity, callback);
					}
					else if(activityStr[0].equals("settings")) {
						// Opens SettingsActivity directly, whereas CreateIntent maps the same word
						// to a bundled settings web page.
						return LaunchSettingsActivity(activity, callback);
					}
					else if(activityStr[0].equals("sharecontact")) {
						return LaunchShareContactActivity(activity, activity);
					}
					else if(activityStr[0].equals("emailnotes")) {
						return LaunchEmailNotesActivity(activity, activity);
					}
					else if(activityStr[0].equals("media")) {
						if(type[0].equals("id")) {
							if(valueList.size() == 1) {
								MediaData mediaData = new MediaData();
								MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity,"media");
								if(mediaTable.GetTableData(valueList.get(0),mediaData)) {
									// A found media row is launched through its stored type, so an
									// ad row here becomes another LaunchURN call.
									LaunchMediaItem(activity,mediaData,callback);
								}
								else {
									Log.e("NorbeRaLaunchFactory","Unable to find media item to launch: " + valueList.get(0));
								}			
							}
							else {
								Log.e("NorbeRaLaunchFactory","Launching media item failed, incorrect number of parameters");
							}
						}
						else
							LaunchMediaListActivity(activity, activity, urn);
					}
					else if(activityStr[0].equals("now")) {
						LaunchNowActivity(activity);
					}
					else if(activityStr[0].equals("search")) {
						LaunchSearchActivity(activity, activity);
					}
					else if(activityStr[0].equals("share")) {
						LaunchShareActivity(activity, urn);
					}
					else if(activityStr[0].equals("qr")) {
						// Only type "type" with the single value "receive" opens the receive
						// variant; every other qr URN opens the default QR screen.
						if(type[0].equals("type") && valueList.size() == 1 && valueList.get(0).equals("receive"))
							LaunchQRReceiveActivity(activity, activity);
						else
							LaunchQRActivity(activity, activity);
					}
					else if(activityStr[0].equals("contacts")) {
						LaunchContactsActivity(activity);
					}
					else if(activityStr[0].equals("unittest")) {
						LaunchUnitTestActivity(activity);
					}
					else if(activityStr[0].equals("pdf")) {
						LaunchPdfActivity(activity, urn);
					}
					else if(activityStr[0].equals("history")) {
						LaunchHistoryActivity(activity, urn);
					}
					else if(activityStr[0].equals("external")) {
						if(type[0].equals("launch")) {
							// Same external launch intent as in CreateIntent, started at once with
							// startActivity, so no result comes back. If no installed activity
							// answers the action, startActivity throws ActivityNotFoundException.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setAction(valueList.get(0));
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							activity.startActivity(intent);
						}
					}
					else if(activityStr[0].equals("event")) {
						// Same re-parse order as in CreateIntent: id, start, empty, nosearch, then
						// find. The first type that parses decides.
						valueList.clear();
						if (EPUtility.ParseURN(urn,"event","id",valueList)) {
							if(valueList.size() == 1) {
								LaunchEventDetailActivity(activity,urn);
							}
						}
						else if (EPUtility.ParseURN(urn,"event","start",valueList)) {
							if(valueList.size() == 1) {
								LaunchEventDetailActivity(activity,urn);
							}
						}
						else if (EPUtility.ParseURN(urn,"event","",valueList)) {
							LaunchEventSelectionActivity(activity,urn);
						}
						else if (EPUtility.ParseURN(urn,"event","nosearch",valueList)) {
							LaunchEventSelectionActivity(activity,urn);
						}
						else if (EPUtility.ParseURN(urn,"event","find",valueList)) {
							LaunchEventFindActivity(activity,urn);
						}
					}
					//Unsupported activity
					else {
						if(ApplicationData.EP_DEBUG)
							Log.i("NorbeRaLaunchFactory","Invalid URN Activity: " + urn);
						return false;
					}
				}
				else {
					if(ApplicationData.EP_DEBUG)
						Log.i("NorbeRaLaunchFactory","Invalid URN: " + urn);
				}
			}
		}
		
		// bFound is false only for an empty urn or a failed parse.
		return bFound;	
	}
	
	/**
	 * The location is sent under the short key "loc"; day, start and stop keep their names.
	 */
	public static boolean LaunchSessionsNearMeActivity(Activity activity, Context context, String day,
            String start, String stop, String location) {
		Intent intent = new Intent(context, AgendaNearMeActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaNearMe");
		intent.putExtra("loc", location);
		intent.putExtra("day", day);
		intent.putExtra("start", start);
		intent.putExtra("stop", stop);
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	public static boolean LaunchAgendaCategoriesActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, AgendaCategoriesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategories");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	/**
	 * url is always present here, empty for the day form, unlike CreateAgendaDayIntent, which has
	 * a form without it.
	 */
	public static boolean LaunchAgendaDayActivity(Activity activity, Context context, String urn) {
		Intent intent = new Intent(context, AgendaCategoryViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaCategory");
		intent.putExtra("url", urn);
		intent.putExtra("type", "");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	public static boolean LaunchScheduleActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, DayScheduleActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Schedule");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * Adds a "title" extra that LaunchContactsActivity does not send.
	 */
	public static boolean LaunchContactListActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("title", "Contacts");
		intent.putExtra("activityName", "Contacts");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * index is forwarded unchanged as an int extra.
	 */
	public static boolean LaunchContactActivity(Activity activity, Context context, int index) {
		Intent intent = new Intent(context, ContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contact");
		intent.putExtra("index", index);
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchShareContactActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchEmailNotesActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, EmailNotesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "EmailNotes");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchMediaListActivity(Activity activity, Context context, String urn) {
		Intent intent = new Intent(context, SlidesListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Media");
		intent.putExtra("url", urn);
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * Starts the BumpAPI activity with the caller's request code, so its result comes back under
	 * bumpRequestCode instead of the 0 used elsewhere. The user name and action message go under
	 * the library's extra keys.
	 */
	public static boolean LaunchBumpActivity(Activity activity, Context context, int bumpRequestCode, String actionMsg,
			String userName) {
		Intent bumpIntent = new Intent(activity, BumpAPI.class);
		bumpIntent.putExtra("EXTRA_API_KEY", "YOUR_BUMP_API_KEY");
		bumpIntent.putExtra("EXTRA_USER_NAME", userName);
		bumpIntent.putExtra("EXTRA_ACTION_MSG", actionMsg);
		activity.startActivityForResult(bumpIntent, bumpRequestCode);
			
		return true;
	}
	
	public static boolean LaunchQRActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * Same screen as LaunchQRActivity, plus the receive URN under "urn".
	 */
	public static boolean LaunchQRReceiveActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		intent.putExtra("urn","urn:norbera:all:qr:type:receive");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchQRSendActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, QRSendActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QRSend");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchTweetActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * The text is sent under the "urn" key.
	 */
	public static boolean LaunchTweetActivity(Activity activity, String text) {
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", text);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * Same as LaunchTweetActivity(Activity, String) with the noHttp flag set to true.
	 */
	public static boolean LaunchTweetActivity2(Activity activity, String text) {
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", text);
		intent.putExtra("noHttp",true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. Any
	 * exception from building or starting the intent is logged, and the method returns false.
	 */
	public static boolean LaunchPhone(Activity activity, String phone) {
		boolean bOk = false;
		
		try {
			Intent command = new Intent(Intent.ACTION_DIAL);
			command.setData(Uri.parse("tel:" + phone));
			activity.startActivity(command);
			bOk = true;
		}
		catch (Exception e){
			Log.e("NorbeRaLaunchFactory","Exception: " + e.getLocalizedMessage());			
		}
			
		return bOk;
	}
	
	/**
	 * -1 as the request code selects the plain startActivity path in the overload below.
	 */
	public static boolean LaunchEmailActivity(Activity activity, Context context, String emailTo, String subject, String message) {
		return LaunchEmailActivity(activity, context, emailTo, subject, message, -1);
	}

	/**
	 * The message is converted with Html.fromHtml, so tags in it become styled text in the email
	 * body. A negative ret starts the chooser without expecting a result; 0 or more is used as the
	 * request code. Returns true once it is reached.
	 */
	public static boolean LaunchEmailActivity(Activity activity, Context context, String emailTo, String subject, String message, int ret) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/html");
		it.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		
		// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
		// one-element array.
		String emailStr[] = {emailTo};                                
		it.putExtra(android.content.Intent.EXTRA_EMAIL, emailStr);
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	
		if(ret >= 0)
			activity.startActivityForResult(Intent.createChooser(it, "Email:"),ret);
		else
			activity.startActivity(Intent.createChooser(it, "Email:"));
		return true;
	}
	

	public static Intent CreateEPWebIntent(Context context, String urn) {
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", urn);
		
		return intent;
	}
	
	/**
	 * The second argument goes under "url" and the contents under "error".
	 */
	public static Intent CreateEPWebIntent(Context context, String type, String contents) {
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", type);
		intent.putExtra("error", contents);
		
		return intent;
	}
	
	/**
	 * Same as the three-argument CreateEPWebIntent plus the nodialog flag.
	 */
	public static Intent CreateEPWebIntentFullScreen(Context context, String url, String contents) {
		Intent intent = new Intent(context, EPWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("error", contents);
		intent.putExtra("nodialog", true);
		
		return intent;
	}
	
	public static Intent CreateWebIntent(Context context, String urn) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", urn);
		
		return intent;
	}

	/**
	 * Only strings EPUtility.IsURN accepts are launched; anything else returns false with nothing
	 * started.
	 */
	public static boolean LaunchEPWebActivity(Activity activity, String urn, String contents) {
		boolean bOk = false;

		if(EPUtility.IsURN(urn)) {
			Intent intent = CreateEPWebIntent(activity, urn, contents);
		
			activity.startActivityForResult(intent,0);
			
			bOk = true;
		}
		return bOk;
	}
	
	/**
	 * Http links go to WebActivity and URNs to EPWebActivity; a string that is neither returns
	 * false. The URN path sends no contents, unlike LaunchEPWebActivity.
	 */
	public static boolean LaunchWebActivity(Activity activity, Context context, String urn) {
		boolean bOk = false;

		if(EPUtility.IsHTTP(urn)) {
			Intent intent = CreateWebIntent(activity, urn);
		
			activity.startActivityForResult(intent,0);
			
			bOk = true;
		}
		else if(EPUtility.IsURN(urn)) {
			Intent intent = CreateEPWebIntent(activity, urn);
			
			activity.startActivityForResult(intent,0);
			
			bOk = true;
		}

		return bOk;
	}
	
	/**
	 * A generic ACTION_VIEW intent lets the system pick any installed app for the URL.
	 */
	public static Intent CreateExternalWebIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		return intent;
	}
	
	/**
	 * Returns true once startActivityForResult is called. If no app can view the URI, that call
	 * throws ActivityNotFoundException, which is not caught here.
	 */
	public static boolean LaunchExternalWebActivity(Activity activity, Context context, String urn) {
		Intent intent = CreateExternalWebIntent(activity, urn);
		activity.startActivityForResult(intent,0);
		
		return true;
	}

	public static boolean LaunchTwitterActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Twitter2");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchTwitterActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, TwitterWebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		intent.putExtra("activityName", "Twitter2");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	public static boolean LaunchSearchActivity(Activity activity, Context context) {
		Intent intent = new Intent(context, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	/**
	 * time is sent under the "type" key; tsi and tei pass through unchanged.
	 */
	public static boolean LaunchAgendaTimeBlockActivity(Activity activity, Context context, String day, 
			String time, String tsi, String tei) {
		Intent intent = new Intent(context, AgendaDayTimeViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaDayTime");
		intent.putExtra("day", day);
		intent.putExtra("type", time);
		intent.putExtra("tsi", tsi);
		intent.putExtra("tei", tei);
		
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}
	
	public static boolean LaunchSessionViewActivity(Activity activity, Context context, String id, NorbeRaLaunchFactoryHandler callback) {

		Intent intent = new Intent(context, SessionViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Session");
		intent.putExtra("uid", id);
		
		activity.startActivityForResult(intent, 0);
	
		return true;
	}
	
	public static boolean LaunchIssueActivity(Activity activity, Context context, int vol, int issue, NorbeRaLaunchFactoryHandler callback) {

		Intent intent = new Intent(context, IssueActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Issue");
		intent.putExtra("vol", vol);
		intent.putExtra("issue",issue);
		
		activity.startActivityForResult(intent, 0);
	
		return true;
	}

	public static boolean LaunchSpeakerViewActivity(Activity activity, Context context, String id, String table,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, SpeakerViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		intent.putExtra("speakerId", id);
		intent.putExtra("table", table);
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	/**
	 * Defaults the table to "speakers".
	 */
	public static boolean LaunchSpeakerViewActivity(Activity activity, Context context, String id,
			NorbeRaLaunchFactoryHandler callback) {

		//Default only for speakers
		return LaunchSpeakerViewActivity(activity, context,
				id, "speakers", callback);
	}
	
	public static boolean LaunchUserProfileActivity(Activity activity, Context context, String id, String table,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UserProfile");
		intent.putExtra("userid", id);
		intent.putExtra("table", table);
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	/**
	 * Also defaults the table to "speakers".
	 */
	public static boolean LaunchUserProfileActivity(Activity activity, Context context, String id,
			NorbeRaLaunchFactoryHandler callback) {

		//Default only for speakers
		return LaunchUserProfileActivity(activity, context,
				id, "speakers", callback);
	}
	

	/**
	 * Delegates with bPost false.
	 */
	public static boolean LaunchDetailViewActivity(Activity activity, Context context, String id,
			ArrayList<String> idList, String table, NorbeRaLaunchFactoryHandler callback) {

		return LaunchDetailViewActivity(activity,context,id,idList,table,false,callback);
	}
	
	/**
	 * Sends a row id to the detail screen for its table and returns that launcher's result. An
	 * unknown table returns false with nothing started. Members reuse the speaker view under their
	 * own table name. For the two media tables, the row is read into a fresh MediaData before it
	 * is launched.
	 */
	public static boolean LaunchDetailViewActivity(Activity activity, Context context, String id,
			ArrayList<String> idList, String table, boolean bPost, NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		if(table.equals("exhibitors")) {
			bOk = LaunchExhibitorViewActivity(activity, context, id, callback);
		}
		else if(table.equals("speakers")) {
			bOk = LaunchSpeakerViewActivity(activity, context, id, table,callback);
		}
		else if(table.equals("members")) {
			bOk = LaunchSpeakerViewActivity(activity, context, id, table,callback);
		}
		else if(table.equals("user")) {
			bOk = LaunchUserProfileActivity(activity, context, id, table,callback);
		}
		else if(table.equals("media")) {
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(id, mediaData);
			bOk = LaunchMediaItem(activity,mediaData,callback);
		}
		else if(table.equals("mediaext")) {
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, table);
			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(id, mediaData);
			
			String issueTitle = "";
			JournalManager jMgr = ApplicationData.Get(context).GetJournalManager(activity,null);
			int [] vol = new int[1];
			int[] issue = new int[1];
			// FindIssue fills vol and issue through one-element arrays, and GetIssue fills title,
			// url and img the same way.
			if(jMgr.FindIssue(mediaData.GetIcon(), vol, issue)) {
				
				String [] title = new String[1];
				String [] url = new String[1];
				String [] img = new String[1];					
				if(jMgr.GetIssue(vol[0], issue[0], title, url, img)) {
					issueTitle = title[0];
				}							
			}
			
			// LaunchMediaItemWithAssociatedIds then picks the viewer from the row's type; bPost is
			// passed through.
			bOk = LaunchMediaItemWithAssociatedIds(activity,table,issueTitle,mediaData,idList,bPost,null);
		}
		
		return bOk;		
	}
	
	/**
	 * Index-based form: sends speakerIndex instead of speakerId, and no table.
	 */
	public static boolean LaunchSpeakerViewActivity(Activity activity, Context context, int index,
			NorbeRaLaunchFactoryHandler callback) {

		Intent intent = new Intent(context, SpeakerViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speaker");
		intent.putExtra("speakerIndex", index);
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	public static boolean LaunchExhibitorViewActivity(Activity activity, Context context, String id,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, ExhibitorViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Exhibitor");
		intent.putExtra("exhibitorUID", id);
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	/**
	 * The zoom extra is sent as the string "50", not as a number.
	 */
	public static boolean LaunchWebViewActivity(Activity activity, Context context, String url,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("zoom", "50");
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	/**
	 * Defaults idx to "0".
	 */
	public static boolean LaunchNotesActivity(Activity activity, Context context,
			String table, String type, String tid, NorbeRaLaunchFactoryHandler callback) {
		return LaunchNotesActivity(activity,context,table,type,tid,"0",callback);
	}
	
	public static boolean LaunchNotesActivity(Activity activity, Context context,
			String table, String type, String tid, String idx, NorbeRaLaunchFactoryHandler callback) {
		
		Intent intent = new Intent(context, NotesViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Notes");
		intent.putExtra("table",table);
		intent.putExtra("type",type);
		intent.putExtra("uid", tid);
		intent.putExtra("idx", idx);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchLikeOperation(Activity activity, Context context, String title,
			NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		if (ApplicationData.isOnline(activity)) {
			
		}
		
		return bOk;
	}

	public static boolean LaunchUnLikeOperation(Activity activity, Context context, String title,
			NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		if (ApplicationData.isOnline(activity)) {
			
		}
		
		return bOk;
	}

	/**
	 * When online, asks the server script count_add.php to add one to the session's count. It
	 * sends projectName, sessionID and countAdd as parallel name and value lists, and returns what
	 * RequestAsync reports, or false when offline.
	 */
	public static boolean LaunchSendScheduleOperation(Activity activity, Context context, String sessionId,
			NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		if (ApplicationData.isOnline(activity)) {
			PhpHelper php = new PhpHelper();
			// Names and values are paired by position, so each add to idList needs a matching add
			// to valList in the same order.
			ArrayList<String> idList = new ArrayList<String>();
			ArrayList<String> valList = new ArrayList<String>();
			
			idList.add("projectName");
			valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));
						
			idList.add("sessionID");
			valList.add(sessionId);
			
			idList.add("countAdd");
			valList.add("1");
			
			// The URL is plain concatenation, so any separating slashes must come from the domain
			// and the EP_RATING_URL value.
			String url = ApplicationData.Get(context).GetDomain(context);
			url += ApplicationData.GetDefine(context,"EP_RATING_URL");
			url += "count_add.php";
			bOk = php.RequestAsync(url,idList,valList);
		}
		
		return bOk;
	}

	/**
	 * Mirrors LaunchSendScheduleOperation but calls count_subtract.php with a countSubtract field.
	 */
	public static boolean LaunchSendUnScheduleOperation(Activity activity, Context context, String sessionId,
			NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		if (ApplicationData.isOnline(activity)) {
			PhpHelper php = new PhpHelper();
			ArrayList<String> idList = new ArrayList<String>();
			ArrayList<String> valList = new ArrayList<String>();
			
			idList.add("projectName");
			valList.add(ApplicationData.GetDefine(context, "EP_PROJECT_NAME"));
						
			idList.add("sessionID");
			valList.add(sessionId);
			
			idList.add("countSubtract");
			valList.add("1");
			
			String url = ApplicationData.Get(context).GetDomain(context);
			url += ApplicationData.GetDefine(context,"EP_RATING_URL");
			url += "count_subtract.php";
			bOk = php.RequestAsync(url,idList,valList);
		}
		
		return bOk;
	}
		
	public static boolean LaunchMapActivity(Activity activity, Context context, String location,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Map");
		intent.putExtra("location", location);
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	public static boolean LaunchMapsActivity(Activity activity, Context context,
			NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Maps");
		
		activity.startActivityForResult(intent,0);
		
		return true;		
	}

	/**
	 * The list title comes from EP_CAPTION_EXHIBITOR when EP_ENABLE_CAPTIONS is exactly "true".
	 * Otherwise it is the layout's title for the "Expo" screen, with a localized string when that
	 * title is empty.
	 */
	public static boolean LaunchExhibitorListActivity(Activity activity, NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(activity, ExhibitorListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		String title = "";
		String captions = ApplicationData.GetDefine(activity, "EP_ENABLE_CAPTIONS");
		if(captions.equals("true")) {
			title = ApplicationData.GetDefine(activity,"EP_CAPTION_EXHIBITOR");
		}
		else {
			LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
			title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Expo");
			if(title.equals(""))
				title = EPLocal.GetString(45);
		}
		intent.putExtra("title",title);
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	
	/**
	 * Same title rules as the exhibitor list, using EP_CAPTION_MEMBER and the "Members" layout
	 * entry.
	 */
	public static boolean LaunchMembersActivity(Activity activity, NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(activity, MemberListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Members");
		String title = "";
		String captions = ApplicationData.GetDefine(activity, "EP_ENABLE_CAPTIONS");
		if(captions.equals("true")) {
			title = ApplicationData.GetDefine(activity,"EP_CAPTION_MEMBER");
		}
		else {
			LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
			title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Members");
			if(title.equals(""))
				title = EPLocal.GetString(60);
		}
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	/**
	 * Same title rules again, using EP_CAPTION_SPEAKER and the "Speakers" layout entry.
	 */
	public static boolean LaunchSpeakerListActivity(Activity activity, NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(activity, SpeakerListViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Speakers");
		String title = "";
		String captions = ApplicationData.GetDefine(activity, "EP_ENABLE_CAPTIONS");
		if(captions.equals("true")) {
			title = ApplicationData.GetDefine(activity,"EP_CAPTION_SPEAKER");
		}
		else {
			LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
			title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Speakers");
			if(title.equals(""))
				title = EPLocal.GetString(115);
		}
		intent.putExtra("title",title);
		activity.startActivityForResult(intent, 0);
		
		return true;		
	}

	public static boolean LaunchAboutActivity(Activity activity, NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(activity, AboutActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AtivInfo");
		activity.startActivityForResult(intent, 0);

		return true;		
	}

	public static boolean LaunchSettingsActivity(Activity activity, NorbeRaLaunchFactoryHandler callback) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Settings");
		activity.startActivityForResult(intent, 0);

		return true;		
	}

	/**
	 * Starts with context.startActivity because only a Context is passed, so no result comes back
	 * to a caller.
	 */
	public static boolean LaunchProgramUpdatedActivity(Context context, boolean result) {
		Intent intent = new Intent(context, ProgramUpdatedActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ProgramUpdated");
		intent.putExtra("programUpdateResult",result);

		context.startActivity(intent);

		return true;
	}

	/**
	 * title and icon are inserted into the markup as given. desc only has &lt; and &gt; turned
	 * back into angle brackets.
	 */
	public static String BuildBasicHtml(String title, String desc, String icon) {
		// Builds a whole HTML page as one string: an image drawn 60 by 45, the title as a heading
		// and the description as a paragraph, with zero body margin.
		String contents = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body text=\"000000\">";
		contents += "<style type=\"text/css\">";
		contents += "body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";
		// icon is used as the image src URL; the alert and message builders pass images from the
		// app's bundled assets.
		contents += "<img width=\"60\" height=\"45\" src=\""+ icon + "\"/>";
		contents += "<h1>" + title + "</h1>";
		// Restores escaped tags so stored descriptions render as markup: "&lt;b&gt;Hi&lt;/b&gt;"
		// becomes "<b>Hi</b>". Other entities, such as &amp;, are left for the web view to decode.
		desc = desc.replace("&lt;", "<");
		desc = desc.replace("&gt;", ">");
		contents += "<p>" + desc + "</p>";
		contents += "</body></html>";
		
		return contents;
	}
	
	/**
	 * BuildBasicHtml with the bundled alert image as the icon.
	 */
	public static String BuildAlertHtml(String title, String desc) {
		return BuildBasicHtml(title,desc,"file:///android_asset/images/bg_cell_alert.png");
	}
	
	/**
	 * BuildBasicHtml with the bundled info image as the icon.
	 */
	public static String BuildMessageHtml(String title, String desc) {
		return BuildBasicHtml(title,desc,"file:///android_asset/images/bg_cell_info.png");
	}
	
	public static Intent CreateMediaIntent(Context context, String type, String title, 
			String description, String url, String id) {
		return CreateMediaIntent(context,type,title,description,url,id,false);
	}
	
	/**
	 * Returns an Intent for a media record chosen by its type string, or null for an unknown type.
	 * Before choosing, ##CONFID## in the URL is replaced with GetCurrentConfid's value and
	 * ##USERNAME## with the name from GetUsername. Types ad, youtube, ext/html and video open
	 * through ACTION_VIEW in whatever app claims them; the rest open in-app screens. ##CURRENTID##
	 * is not replaced here; LaunchMediaItem does that before calling.
	 */
	public static Intent CreateMediaIntent(Context context, String type, String title, 
			String description, String url, String id,boolean bPost) {
		
		String useOso = ApplicationData.GetUsername(context, "urn:norbera:udent:oso");
		
		Intent intent = null;
				
		// replace swaps every occurrence: "a/##CONFID##/b" with a confid of "c1" becomes "a/c1/b".
		url = url.replace("##CONFID##", ApplicationData.GetCurrentConfid(context));
		url = url.replace("##USERNAME##", useOso);
		
		String typeStr = type;
		
		//Advertisement
		if(typeStr.equals("ad")) {
			// Ads and youtube links both open their URL with a plain ACTION_VIEW. LaunchMediaItem
			// handles ads before they reach this method.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));					
		}
		//video
		else if(typeStr.equals("youtube")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));			
		}
		//PDF
		else if(typeStr.equals("pdf")) {
			intent = CreatePdfIntent(context,url,bPost);
		}
		//Alert
		else if(typeStr.equals("alert")) {
			// alert and message open WebActivity with generated HTML under "str" instead of a URL.
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			String contents = BuildAlertHtml(title, description);
			intent.putExtra("str", contents);
		}
		//Message
		else if(typeStr.equals("message")) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			String contents = BuildMessageHtml(title, description);
			intent.putExtra("str", contents);
		}
		//Amazon
		else if(typeStr.equals("amazon") ||
			typeStr.equals("book")) {
			
			// For amazon and book, the stored url is appended to the domain plus
			// EP_AMAZON_BOOK_LINK_GEN_URL, and the combined link opens in WebActivity.
			String linkgen_php = ApplicationData.Get(context).GetDomain(context);
			linkgen_php += ApplicationData.GetDefine(context,"EP_AMAZON_BOOK_LINK_GEN_URL");
			
			linkgen_php = linkgen_php + url;
			
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", linkgen_php);
		}
		//Xpub
		else if(typeStr.equals("xpub")) {
			// xpub opens SlidesActivity with both the URL and the media id.
			intent = new Intent(context, SlidesActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Slides");
			intent.putExtra("url", url);			
			intent.putExtra("uid",id);			
		}
		//Video
		else if(typeStr.equals("video")) {
			// Every .m4v in the URL becomes .mp4, and the intent is typed video/mp4, so only apps
			// registered for that MIME type are offered.
			String containerName = url.replace(".m4v", ".mp4");
			intent = new Intent(Intent.ACTION_VIEW);
									
			intent.setDataAndType(Uri.parse(containerName), "video/mp4");			
		}
		//Html
		else if(typeStr.equals("html")) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", url);
		}
		//External HTML
		else if(typeStr.equals("ext/html")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		//Internal HTML with internal journal cache
		else if(typeStr.equals("int/html")||
				typeStr.equals("cache/html")||
				typeStr.equals("int/xpub")) {			
			// These three types open the internal viewer, which reads the media table by id;
			// int/pdf below differs only in using the mediaext table.
			intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", "media");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid",id);
		}
		//Internal PDF
		else if(typeStr.equals("int/pdf")) {
			intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", "mediaext");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid",id);
		}
		else {
			// Unknown types leave intent null, which LaunchMediaItem reports as false.
			if(ApplicationData.EP_DEBUG)
				Log.i("NorbeRaLaunchFactory","No media type found to create intent: " + typeStr);
		}
		
		return intent;
	}
	
	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, 
			String parent, MediaData mediaData, ArrayList<String> idList, NorbeRaLaunchFactoryHandler callback) {
		return LaunchMediaItemWithAssociatedIds(activity,table,parent,mediaData,idList,false,callback);
	}

	/**
	 * Chooses between the in-app viewers that can page through idList and the general launcher.
	 * cache/html, int/html and int/pdf get the id list, the parent title and bPost. int/xpub opens
	 * the internal viewer without them. xpub goes to LaunchXpubView, and every other type goes
	 * through LaunchMediaItem.
	 */
	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, 
			String parent, MediaData mediaData, ArrayList<String> idList, boolean bPost, NorbeRaLaunchFactoryHandler callback) {
		
		if(mediaData.GetType().equals("xpub")) {
			return LaunchXpubView(activity, mediaData.GetId());
		}
		else if(mediaData.GetType().equals("cache/html")||
				mediaData.GetType().equals("int/html")||
				mediaData.GetType().equals("int/pdf")) {			
			return LaunchIntHtmlViewWithAssociatedIds(activity, activity, table, parent, mediaData.GetId(), idList,bPost);
		}
		else if(mediaData.GetType().equals("int/xpub")) {
			return LaunchIntHtmlView(activity, activity, table, mediaData.GetId());
		}
		else {
			return LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(),
					mediaData.GetURL(),mediaData.GetId(),callback);
		}
	}
	
	public static boolean LaunchMediaItem(Activity activity, String type, String title, 
			String description, String url, String id, NorbeRaLaunchFactoryHandler callback) {
		return LaunchMediaItem(activity,type,title,description,url,id,false,callback);
	}
	
	/**
	 * Replaces ##USERNAME##, ##CONFID## and ##CURRENTID## in the URL, then starts the intent from
	 * CreateMediaIntent. An ad's URL is handed to LaunchURN instead, so an ad can point at any
	 * link or screen that LaunchURN knows. Returns false when the type yields no intent.
	 */
	public static boolean LaunchMediaItem(Activity activity, String type, String title, 
			String description, String url, String id, boolean bPost, NorbeRaLaunchFactoryHandler callback) {		
		boolean bOk = false;
		String useOso = ApplicationData.GetUsername(activity, "urn:norbera:udent:oso");
		
		url = url.replace("##USERNAME##", useOso);
		url = url.replace("##CONFID##", ApplicationData.GetCurrentConfid(activity));
		// CURRENTID holds whatever SetLaunchHashCodes last stored, or an empty string.
		url = url.replace("##CURRENTID##", CURRENTID);
			
		String typeStr = type;
		
		//Advertisement
		if(typeStr.equals("ad")) {
			// The three-argument LaunchURN is used here, with the callback passed through.
			bOk = LaunchURN(activity, url, callback);
		}
		else {
			Intent intent = CreateMediaIntent(activity,type,title,description,url,id,bPost);
			
			if(intent != null) {
				activity.startActivityForResult(intent, 0);
				bOk = true;
			}
		}
		
		return bOk;
	}

	public static boolean LaunchMediaItem(Activity activity, MediaData media, NorbeRaLaunchFactoryHandler callback) {
		return LaunchMediaItem(activity,media.GetType(),media.GetName(),
				media.GetDesc(),media.GetURL(),media.GetId(),callback);		
	}

	/**
	 * Reads the media element at index and launches it; returns false when there is no element
	 * there. The Type sub-element must exist, because its attribute is read straight from
	 * GetSubElement's result. URL, Name and Desc default to empty strings when missing.
	 */
	public static boolean LaunchMediaItem(Activity activity, MediaXml media, int index, NorbeRaLaunchFactoryHandler callback) {
		boolean bOk = false;
		
		NorbeRaElement mediaElem = media.GetElement(index);
		
		if(mediaElem != null) {
			String type = mediaElem.GetSubElement("Type").GetAttribute("s");
			String url = "";
			NorbeRaElement urlElem = mediaElem.GetSubElement("URL");
			if(urlElem != null) {
				url = urlElem.GetAttribute("s");
			}
			String title = "";
			NorbeRaElement nameElem = mediaElem.GetSubElement("Name");
			if(nameElem != null) {
				title = nameElem.GetAttribute("s");
			}	
			// alert and message pages are built here from the Desc element's text and started
			// directly, skipping the URL placeholders and the type dispatch in LaunchMediaItem.
			if(type.equals("alert")) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("define", true);
				intent.putExtra("activityName", "Web");
				NorbeRaElement alertDescElem = mediaElem.GetSubElement("Desc");
				String contents = BuildAlertHtml(title,alertDescElem != null ? alertDescElem.GetText() : "");
				intent.putExtra("str", contents);
				
				activity.startActivityForResult(intent, 0);
				return true;
			}
			else if(type.equals("message")) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("define", true);
				intent.putExtra("activityName", "Web");
				NorbeRaElement messageDescElem = mediaElem.GetSubElement("Desc");
				String contents = BuildMessageHtml(title,messageDescElem != null ? messageDescElem.GetText() : "");
				intent.putExtra("str", contents);
				
				activity.startActivityForResult(intent, 0);
				return true;
			}
			
			String desc = "";
			NorbeRaElement descElem = mediaElem.GetSubElement("Desc");
			if(descElem != null) {
				desc = descElem.GetText();
			}
			// The media id is an attribute of the element itself, not of a sub-element.
			String id = mediaElem.GetAttribute("id");
			
			bOk = LaunchMediaItem(activity,type,title,desc,url,id,callback);
		}
		
		return bOk;
	}
	
	public static boolean LaunchShareActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ShareMedia");
		intent.putExtra("urn", urn);
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	public static boolean LaunchNowActivity(Activity activity) {
		Intent intent = new Intent(activity, NowActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Now");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	/**
	 * Same search screen as LaunchSearchActivity(Activity, Context), plus the URN under "urn".
	 */
	public static boolean LaunchSearchActivity(Activity activity, String urn) {
		Intent intent = new Intent(activity, GlobalSearchActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Search");
		intent.putExtra("urn", urn);
		activity.startActivityForResult(intent, 0);
			
		return true;
	}
	
	public static boolean LaunchContactsActivity(Activity activity) {
		Intent intent = new Intent(activity, ContactListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contacts");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	public static boolean LaunchUnitTestActivity(Activity activity) {
		Intent intent = new Intent(activity, UnitTestActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UnitTest");
		activity.startActivityForResult(intent, 0);
			
		return true;
	}

	
	/**
	 * Uses IntPdfActivity when EP_INT_PDF_VIEWER_ANDROID is exactly "true", else PdfActivity, then
	 * adds the shared extras. An http link is sent as "url" and anything else as "urn", so the two
	 * forms arrive under different keys.
	 */
	public static Intent CreatePdfIntent(Context context, String url, boolean bPost) {
		
		Intent intent = null;
		String defValue = ApplicationData.GetDefine(context,"EP_INT_PDF_VIEWER_ANDROID");
		if(defValue.equals("true")) {
			intent = new Intent(context, IntPdfActivity.class);
			intent.putExtra("activityName", "IntPdfActivity");
		}
		else {
			intent = new Intent(context, PdfActivity.class);
			intent.putExtra("activityName", "PdfActivity");
		}
		
	
		intent.putExtra("define", true);
		intent.putExtra("bPost",bPost);
		if(EPUtility.IsHTTP(url))
			intent.putExtra("url", url);
		else
			intent.putExtra("urn", url);
	
		return intent;
	}
	
	
	public static boolean LaunchPdfActivity(Activity activity, String url) {
		Intent intent = CreatePdfIntent(activity, url, false);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Uses the same url-or-urn key rule as CreatePdfIntent.
	 */
	public static Intent CreateHistoryIntent(Context context, String url) {
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "HistoryActivity");
		
		if(EPUtility.IsHTTP(url))
			intent.putExtra("url", url);
		else
			intent.putExtra("urn", url);
	
		return intent;
	}
	
	
	public static boolean LaunchHistoryActivity(Activity activity, String url) {
		Intent intent = CreateHistoryIntent(activity, url);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Narrower resolver than CreateIntent. Http links become WebActivity intents, and of the URNs
	 * only media ones are handled: a media id gives the viewer intent for that row, and a media
	 * type URN gives the media list. Anything else, including null or empty input, returns null,
	 * logging where a reason is known.
	 */
	public static Intent CreateURNIntent(Context context, String urn) {
		if(urn != null && !urn.equals("")) {
			if(EPUtility.IsHTTP(urn)) 
				return CreateWebIntent(context, urn);
			else {
				String [] activity = new String[1];
				String [] type = new String [1];
				ArrayList<String> valueArray = new ArrayList<String>();
				
				if(EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueArray)) {
					if(activity[0].equals("media")) {
						if(type[0].equals("id")) {
							if(valueArray.size() == 1) {
								MediaData mediaData=new MediaData();
								MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(context, "media");
								if(mediaTable.GetTableData(valueArray.get(0),mediaData)) {
									// The URN's own value, not the row's GetId, is passed as the
									// media id.
									return CreateMediaIntent(context,mediaData.GetType()
											,mediaData.GetName()
											,mediaData.GetDesc()
											,mediaData.GetURL()
											,valueArray.get(0));
								} 		
								else {
									Log.e("NorbeRaLaunchFactory","Unable to get media data from table for: " + urn);
								}	
							}
							else {
								Log.e("NorbeRaLaunchFactory","Incorrect number of id's specified for: " + urn);
							}
						}
						else if(type[0].equals("type")) {
							return CreateMediaListIntent(context, urn);
						}
						else {
							Log.e("NorbeRaLaunchFactory","Invalid type specified: " + urn);
						}
					}
					else {
						Log.e("NorbeRaLaunchFactory","Invalid activity specified: " + urn);
					}
					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Reduced LaunchURN: http links open WebActivity and return its result, and of the URNs only
	 * share and twitter are started. Any other activity word returns false, and a null, empty or
	 * unparseable urn also returns false.
	 */
	public static boolean LaunchURN(Activity activity, String urn) {
		
		boolean bFound = false;
		 
		if (urn != null && !urn.equals("")) {
			if(EPUtility.IsHTTP(urn)) {
				bFound = true;
				return LaunchWebActivity(activity, activity, urn);
			}
			else {
				String [] activityStr = new String[1];
				String [] type = new String[1];				
				ArrayList<String> valueList = new ArrayList<String>();

				bFound = EPUtility.ParseURNForTypeAndActivity(urn,activityStr,type,valueList);
				if (bFound) {
					if(activityStr[0].equals("share")) {
						LaunchShareActivity(activity, urn);
					}
					else if(activityStr[0].equals("twitter")) {
						LaunchTwitterActivity(activity, urn);
					}

					//Unsupported activity
					else {
						if(ApplicationData.EP_DEBUG)
							Log.i("NorbeRaLaunchFactory","Invalid URN Activity: " + urn);
						return false;
					}
				}
				else {
					if(ApplicationData.EP_DEBUG)
						Log.i("NorbeRaLaunchFactory","Invalid URN: " + urn);
				}
			}
		}
		
		return bFound;		
	}

	
	/**
	 * Looks up a value that a URN refers to. Only a URN whose activity word is session, with type
	 * title and a single value, is handled, and it returns that agenda row's title. Any other URN,
	 * another value count or a missing row gives an empty string. The parser's result is not
	 * checked; the value count alone gates the lookup.
	 */
	public static String RetrieveValueFromURN(Context context, String urn) {
		String result = "";
		
		ArrayList<String> valueList = new ArrayList<String>();		
		String [] context1 = new String[1];
		String [] context2 = new String[1];
		EPUtility.ParseURNForTypeAndActivity(urn,context1,context2,valueList);
		
		if(valueList.size() == 1) {
			if(context1[0].equals("session")) {
				AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");

				if(context2[0].equals("title")) {
					AgendaData agendaData = new AgendaData();
					if(agendaTable.GetTableData(valueList.get(0),agendaData))
						result = agendaData.GetTitle();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Any exception while building or starting the intent is logged and not rethrown, and the
	 * method returns true either way.
	 */
	public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, Context context, String table,
			String parent, String id, ArrayList<String> idList, boolean bPost) {
		try {

			Intent intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", table);
			intent.putExtra("title", parent);
			intent.putExtra("uid", id);
			// An ArrayList<String> matches the Serializable overload of putExtra, so the receiver
			// reads it back with getSerializableExtra.
			intent.putExtra("idList", idList);
			intent.putExtra("bPost",bPost);
			
			activity.startActivityForResult(intent, 0);
		}
		catch(Exception ex) {
			Log.e("Exception:",ex.getLocalizedMessage());
		}
		return true;		
	}
	
	/**
	 * Single-item form with no id list, title or bPost; exceptions are logged and true is returned
	 * either way.
	 */
	public static boolean LaunchIntHtmlView(Activity activity, Context context, String table, String id) {
		try {

			Intent intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", table);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", id);
			activity.startActivityForResult(intent, 0);
		}
		catch(Exception ex) {
			Log.e("Exception:",ex.getLocalizedMessage());
		}
				
		return true;		
	}

	public static boolean LaunchXpubView(Activity activity, String id) {
		return true;
	}
	
	/**
	 * True when at least one installed activity answers ACTION_VIEW for the type application/pdf.
	 * The parameter is named activity, but any Context works.
	 */
	public static boolean IsPdfCapable(Context activity) {
	   PackageManager packageManager = activity.getPackageManager();
	   
	   Intent testIntent = new Intent(Intent.ACTION_VIEW);
	   testIntent.setType("application/pdf");
	   
	   // MATCH_DEFAULT_ONLY counts only activities that declare the default category, which are
	   // the ones an implicit startActivity can pick.
	   return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	/**
	 * Compares the device manufacturer with "Amazon" exactly, case sensitive.
	 */
	public static boolean IsAmazonDevice() {
		return Build.MANUFACTURER.equals("Amazon"); 
	}
	
	
	public static void LaunchMarketplace(final Activity activity, String title, final String packageName) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String message = "No installed application can complete this task. " + title + " is the recommended application. Click Ok to be directed to the ";
		
		if(NorbeRaLaunchFactory.IsAmazonDevice()) {
			message += "Kindle App store.";
		}
		else {
			message += "Google Play store.";
		}
		
		final String packageUrl = "market://details?id=" + packageName;
		final Activity factivity = activity;
		
		// setCancelable(false) stops the back key from closing the dialog, so the user must press
		// one of the two buttons.
		builder.setMessage(message)
       .setCancelable(false)
       .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
        	   Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
        	   factivity.startActivity(marketIntent);
           }
       })
       .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
           }
       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
		
}
