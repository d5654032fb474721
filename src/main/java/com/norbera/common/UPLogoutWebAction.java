package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the logout page. A sync action pushes profile data, and a logout action marks the profile
 * as logged out.
 */
public class UPLogoutWebAction extends EPWebActionHandler implements UserProfileHandler {

    String user = "";

    UPLogoutWebAction(String error){
        super(error);
    }

    /**
     * Only the sync action has a running message. Any other urn gets an empty one.
     */
    public String GetRunningMessage(String urn){

        String runningMsg = "";

        if (urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync")) {
            runningMsg = "Syncing ...";
        }

        return runningMsg;
    }

    //
    // Update events followed.
    //////////////////////////////
    public void UserProfileUpdate(UserProfileItem upData){
    }


    public void UserProfileSyncFailure(int status, String errMsg){

        if ( ApplicationData.EP_DEBUG )
            Log.i("UPLoginWebAction", "UserProfileSyncFailure: " + status + ", " + errMsg);

        UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
        up.UnRegister(this);      // Disconnect this handler from the item

        // Stop activity indicator
        epWebActivity.StopActivityIndicator();

        epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "error_sync");

    }

    public void UserProfileSyncSuccess(){

        if ( ApplicationData.EP_DEBUG )
            Log.i("UPLoginWebAction", "UserProfileSyncSuccess");

        UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
        up.UnRegister(this);      // Disconnect this handler from the item


        // Stop activity indicator
        epWebActivity.StopActivityIndicator();

        epWebActivity.RequestLoadURN("urn:norbera:all:webview:link:login_logout.html", "display_sync_success");
    }


    // Replace the onreadycode of the page so it determines what to hide/show and what to present as valid.
    public String ReplaceInPage(Activity activity, String page){

        // onready ends up holding the whole page. An empty error simply removes the placeholder.
        String onready = "";
        if (error.length() == 0) {
            onready = page.replace("##ONREADY##", "");
        } else {
            onready = page.replace("##ONREADY##", "$('." + error + "').show();");
        }


        return onready;
    }

    public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity webActivity) {

        epWebActivity = webActivity;

        String urn = null;
        try {
            urn = jsonObj.getString("urn");
        } catch (JSONException jex) {
            Log.e("UPLoginWebAction", "JSONException: " + jex.getLocalizedMessage());
        }

        // Sync starts only when online. Its callbacks unregister this handler and reload the
        // logout page with a result class.
        if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout_sync")) {

            // Perform sync
            if (ApplicationData.isOnline(epWebActivity)) {
                UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
                up.Register(this);    // Register callback when the item has been updated from the server.
                up.Sync(epWebActivity);
            } else {
                ((EPWebActivity) epWebActivity).RequestLoadURN("urn:norbera:all:webview:link:page_nointernet.html", "");
            }

        } else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout")) {
            // Perform logout
            UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
            // Logout only writes the status item here, then shows the login page with a logged-out
            // notice.
            up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedout");     // Set login status in user profile data
            ((EPWebActivity) epWebActivity).RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
        }


        // Always false, whichever action ran.
        return false;
    }

}
