package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the current user's profile data so another account can log in.
 */
public class UPSwitchUserWebAction extends EPWebActionHandler {

    String user = "";

    UPSwitchUserWebAction(String error){
        super(error);
    }

    public String GetRunningMessage(String urn){
        return "Deleting User Information ...";
    }

    // Replace the onreadycode of the page so it determines what to hide/show and what to present as valid.
    public String ReplaceInPage(Activity activity, String page){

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

        if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_switchuser")) {

            // Delete the current user's data
            UserProfile up = ApplicationData.GetUserProfile();      // Fetch stored user profile data
            // Timestamps and login items are reset only if deletion succeeded. The login page is
            // shown either way.
            if(up.DeleteAllUserData()) {
				// Reset the user profile last timestamps.
				up.SetLastTs("0"); 
				up.SetLastLocalTs("0"); 
				
                // Clear out the user profile settings
                up.AddWithPerm("priv", "system", "uplogin", "user", "0", "store", "");     // Clear username in user profile data
                // Clearing kickoff removes "nothanks", so the login cancel check treats the next
                // user as not having declined.
                up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "");     // Clear no thanks in user profile data
            } else {
                Log.e("UPSwitchUserWebAction", "DeleteAllUserData failed");
            }
            ((EPWebActivity) epWebActivity).RequestLoadURN("urn:norbera:all:webview:link:login_login.html", "display_deleted");
        }

        // Stop activity indicator
        epWebActivity.StopActivityIndicator();

        // The indicator is stopped and false returned for any urn.
        return false;
    }

}
