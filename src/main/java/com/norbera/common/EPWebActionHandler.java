/*
 * Base handler for actions raised by an EPWebActivity page. Most methods are defaults that
 * subclasses override, such as a blank running message, an unchanged page and no action. The
 * default ActionSubmitDict returns true only when the JSON has a "urn" string.
 */
package com.norbera.common;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EPWebActionHandler {
	
	protected String error;
	protected String[] errorList = null;
	protected EPWebActivity epWebActivity;
	
	EPWebActionHandler(String errorSpec)
	{
		// For example, "E1:detail" gives error "E1". A spec such as ":" splits to an empty array,
		// so error stays null.
		errorList = errorSpec.split(":");
		
		if (errorList.length > 0)
		{
			error = errorList[0];
		}		
	}
	
	public String GetRunningMessage(String urn)
	{
		return "";
	}
	
	
	public boolean CancelActionRequested(Activity activity)
	{
		// The default cancel closes the activity and returns false.
		activity.finish();
		
		return false;
	}
	
	public void OnCancel()
	{
		
	}
	
	public String ReplaceInPage(Activity activity,String htmlPage)
	{
		return htmlPage;
	}
	
	public boolean Action(String urn, EPWebActivity epWebView)
	{
		return false;
	}
	
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebActivity epWebView)
	{
		String urn=null;				
		
		try {
		
			urn = jsonObj.getString("urn");
				
		} catch (JSONException e) {

			Log.e("EPWebActionHandler","JSONException: "+e.getLocalizedMessage());
		}		

		if (urn != null) {
			
			return true;
		}
		
		return false;
	}
}
