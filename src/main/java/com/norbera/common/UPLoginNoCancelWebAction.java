package com.norbera.common;

import android.app.Activity;

/**
 * Login with no way out: cancel reloads the login page, and a successful sync also marks the app
 * as authenticated.
 */
public class UPLoginNoCancelWebAction extends UPLoginWebAction implements UserProfileHandler {

    UPLoginNoCancelWebAction(String error){
        super(error);
    }

    protected String LoginUrl() {
        return "urn:norbera:all:webview:link:login_login.html";
    }

    protected String NoInternetUrl() {
        return "urn:norbera:all:webview:link:page_nointernet_nocancel.html";
    }

    protected String LoginUrn() {
        return "urn:norbera:all:webview:action:ep_up_login_no_cancel";
    }

    protected boolean DisplayCancel(){
        return false;
    }
    
    /**
     * Cancel is refused. The page reloads with "hide_cancel", because DisplayCancel is false.
     */
    public boolean CancelActionRequested(Activity activity){
        // Cancel is not allowed; stay on the login page.
        ((EPWebActivity)activity).RequestLoadURN(LoginUrl(), CreateErrorString(""));
        return false;
    }

    public void UserProfileSyncSuccess(){

        // Mark the app as authenticated.
        ApplicationData.SetSettingBool("urn:norbera:udent:app_auth", true, epWebActivity);
        // Give parent handler an opportunity to do logic in success.
        super.UserProfileSyncSuccess();
    }

}
