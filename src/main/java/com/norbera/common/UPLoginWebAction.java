package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the login page. It fills the page placeholders, submits credentials to the user profile,
 * and turns the sync result into an error class for the page.
 */
public class UPLoginWebAction extends EPWebActionHandler implements UserProfileHandler {

    /**
     * Username from the last submit, saved into the profile when the sync succeeds.
     */
    String user = "";

    UPLoginWebAction(String error){
        super(error);
    }

    public String GetRunningMessage(String urn){
        return "Logging In ...";
    }
    
    protected String LoginUrl() {
        return "urn:norbera:all:webview:link:login_login.html";
    }

    protected String NoInternetUrl() {
        return "urn:norbera:all:webview:link:page_nointernet.html";
    }

    protected String LoginUrn() {
        return "urn:norbera:all:webview:action:ep_up_login";
    }

    protected String LoginNoThanks() {
        return "urn:norbera:all:webview:link:login_nothanks.html";
    }

    // Return true unless login is required.
    public boolean CancelActionRequested(Activity activity) {

        boolean bNoThanks = false;
        UserProfile up = ApplicationData.GetUserProfile();

        // Determine if user clicked "No Thanks."
        UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");    // Get login status from user profile data.
        if ( upData != null ) {
        	if ( upData.GetVal().equals("nothanks") ) {
        		bNoThanks = true;
        	}
        }

        // The User Profile is required -and- this is user select "No thanks."
        boolean allow;
        // With external auth on, the first cancel records "nothanks" and shows the no-thanks page
        // instead of closing. Any later cancel is allowed.
        if ( ApplicationData.GetDefine(epWebActivity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true") && !bNoThanks ) {
            up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
            ((EPWebActivity)activity).RequestLoadURN(LoginNoThanks(), "");
            allow = false;
        } else {
            allow = true;
        }
        return allow;
    }

    protected boolean DisplayCancel(){
        return true;
    }

    /**
     * When cancel is hidden, hide_cancel is added. For example, "" becomes "hide_cancel" and
     * "error_server" becomes "error_server:hide_cancel".
     */
    protected String CreateErrorString(String errorString) {

        if (!DisplayCancel()) {
            if (errorString.length() == 0) {
                errorString = "hide_cancel";
            } else {
                errorString += ":hide_cancel";
            }
        }

        return errorString;
    }

    //
    // Sync failed.
    /////////////////
    public void UserProfileSyncFailure(int status, String errMsg){

        // Unregistered first, so this handler reacts only to the sync it started.
        Log.i("UPLoginWebAction", "UserProfileSyncFailure: " + status + ", " + errMsg);

        UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
        up.UnRegister(this);      // Disassociate this handler from the item

        // Stop activity indicator
        epWebActivity.StopActivityIndicator();

        // Store login as the kickoff state.
        up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "login");

        // Each known status maps to an error class on the login page. Any other status goes to the
        // no-internet page with no error.
        if ( status == 1035 ) {     // Failure - Internal server error.
        	epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_server"));
        } else if ( status == 1001 ) {  // Failure - Invalid User
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_user"));
        } else if ( status == 1004 ) {   // Failure - Inactive user
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_inactive_user"));
        } else if ( status == 1011 ) {  // Failure - Invalid device time.
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_time"));
        } else if ( status == 1002 ) {   // Failure - Invalid Password
        	// With external auth, a bad password gets its own message only when external password
        	// reset is on. Otherwise a general invalid-login message is shown.
        	if ( ApplicationData.GetDefine(epWebActivity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true") ) {

        		if ( ApplicationData.GetDefine(epWebActivity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED").equals("true") ) {
                	epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"));
        		} else {
                	epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_login"));
        		}
        	} else {
            	epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_invalid_pass"));
        	}
        } else if ( status == 1003 ) {   // Failure - User/pass not set
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_userpass_not_set"));
        } else if ( status == 1010 ) {   // Failure - Timeout
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString("error_timeout"));
        } else {    // Generic message.
            epWebActivity.RequestLoadURN(NoInternetUrl(), "");
        }
    }

    //
    // Update events followed.
    //////////////////////////////
    public void UserProfileUpdate(UserProfileItem upData){
    }

    /**
     * Records the logged-in status and the username. It also stores "nothanks" so cancel no longer
     * redirects, then shows the success page.
     */
    public void UserProfileSyncSuccess(){

    	if ( ApplicationData.EP_DEBUG )
    		Log.i("UPLoginWebAction", "UserProfileSyncSuccess");

        UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
        // Unregistered so this handler reacts only to the sync it started.
        up.UnRegister(this);      // Disconnect this handler from the item


        // Set login status in user profile data
        up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");
        // Save username in user profile data
        up.AddWithPerm("priv", "system", "uplogin", "user", "0", "store", user);

        // Store no thanks so we don't kick off from here any more.
        up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");


        // Stop activity indicator
        epWebActivity.StopActivityIndicator();
        epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_success.html", CreateErrorString(""));
    }


    // Replace the onreadycode of the page so it determines what to hide/show and what to present as valid.
    public String ReplaceInPage(Activity activity, String page){

        // The placeholders are filled from the stored userprofile credentials.
        String username = ApplicationData.GetUsername(activity, "urn:norbera:udent:userprofile");
        String password = ApplicationData.GetPassword(activity, "urn:norbera:udent:userprofile");

        String EP_APP_NAME = ApplicationData.GetDefine(activity, "EP_APP_NAME");
        page = page.replace("##EP_APP_NAME##", EP_APP_NAME);
        page = page.replace("##USERNAME##", username);
        page = page.replace("##PASSWORD##", password);

        String onready = "";
        if (error.length() > 0) {
            // error names a class to reveal when the page is ready. For example, "error_timeout"
            // gives "$('.error_timeout').show();".
            onready = "$('." + error + "').show();";
        }

        // The register, reset and policy controls are handled only under external auth. Without
        // it, the script touches only the error and cancel classes.
        if (ApplicationData.GetDefine(activity, "EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {
            if (ApplicationData.GetDefine(activity, "EP_USERPROFILE_EXTERNAL_REGISTRATION_ENABLED").equals("true")) {
                String url = ApplicationData.GetDefine(activity, "EP_USERPROFILE_REGISTRATION_URL");
                page = page.replace("urn:norbera:all:webview:link:login_registration.html", url);
                page = page.replace("urn:norbera:all:webview:link:login_registration.html", url);

                onready += "$('.display_register').show();";
            } else {
                onready += "$('.display_register').hide();";
            }

            if (ApplicationData.GetDefine(activity, "EP_EXTERNAL_PASSWORD_RESET_ENABLED").equals("true")) {

                // Replace the reset link's javascript with the external reset URL.
                String resetPasswordUrl = ApplicationData.GetDefine(activity, "EP_EXTERNAL_PASSWORD_RESET_URL");

                // This must match the page's reset link exactly. If the markup differs, nothing is
                // replaced and the in-app reset stays.
                String originalAboutLink = "href=\"javascript:void(0)\" onclick=\"javascript:return SendResetEmail();\"";
                String newAboutLink = "href=\"";
                newAboutLink += resetPasswordUrl;
                newAboutLink += "\"";
                page = page.replace(originalAboutLink, newAboutLink);

            } else {
                onready += "$('.error_invalid_pass').hide();";
            }

            onready += "$('.display_acceptpolicy').show();";

        }

        if (DisplayCancel()) {
            onready += "$('.display_cancel').show();";
        } else {
            // Adjust action when no cancel involved.
            page = page.replace("urn:norbera:all:webview:action:ep_up_login", LoginUrn());
            onready += "$('.display_cancel').hide();";
        }

        // Replaced last, after every script piece has been appended.
        page = page.replace("##ONREADY##", onready);

        return page;

    }


    /**
     * Returns true only for an online submit carrying this handler's login URN. When offline, it
     * reloads the login page and returns false.
     */
    public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity webActivity){

        boolean handled = true;
        epWebActivity = webActivity;
        if (ApplicationData.isOnline(epWebActivity)){

            String urn = null;
            try {
                // A missing urn is logged and leads to handled being false.
                urn = jsonObj.getString("urn");
            } catch (JSONException jex){
                Log.e("UPLoginWebAction", "JSONException: " + jex.getLocalizedMessage());
            }

            if (urn != null) {
                if (urn.equals(LoginUrn())) {
                    String pass = null;
                    try {
                        // If username is missing, user keeps its previous value. If either field
                        // is missing, pass stays null and storing is skipped.
                        user = jsonObj.getString("username");
                        pass = jsonObj.getString("password");
                    }catch (JSONException jex){
                        Log.e("UPLoginWebAction", "JSONException: " + jex.getLocalizedMessage());
                    }
                    UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
                    UserProfileItem upData = up.GetItem("system", "uplogin", "user");    // Get username from user profile data.
                    // A stored profile user that differs from the submitted one means an account
                    // switch. Login is not started, and the switch-user page is shown instead. The
                    // page gets error_unsaved when local profile items exist.
                    if ((upData != null) && (!upData.GetVal().equals("")) && (!upData.GetVal().equals(user))) {
                        // Stop the activity indicator. We failed for switch user.
                        epWebActivity.StopActivityIndicator();

                        ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:userprofile", user);
                        ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:userprofile", pass);

                        // A different user is logging in; reuse the Switch User prompt and
                        // warn if user profile data is stored locally.
                        if (up.GetUserProfileItems() > 0) {
                            // There are User Profile items that already exist so we don't want user to swap accounts.
                            webActivity.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "error_unsaved");
                        } else {
                            // No user profile data exists so even though we can't login the user we will proceed to switch username.
                            webActivity.RequestLoadURN("urn:norbera:all:webview:link:login_switchuser.html", "");
                        }
                    } else {

                        // Store username and password.
                        if ((user != null) && (pass != null)) {
                            ApplicationData.SetUsername(epWebActivity, "urn:norbera:udent:userprofile", user);
                            ApplicationData.SetPassword(epWebActivity, "urn:norbera:udent:userprofile", pass);
                        }

                        // Registered before Login, so the sync callbacks reach this handler.
                        up.Register(this);    // Register callback when the item has been updated from the server.
                        up.Login(epWebActivity);

                        epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_loggingin.html", "");

                    }

                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }

        }else{
            // Alert and return to login.
            epWebActivity.RequestLoadURN(LoginUrl(), CreateErrorString(""));
            handled = false;
        }
        return handled;
    }

}
