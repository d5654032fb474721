/*
 * Filter popover for a table listing, built on parallel lists of filter names, labels, icons and
 * on/off states that share one index. Each filter's stored setting is a user-profile item named
 * "<name>_f" under the table's name. FillFilters fills these lists before construction and
 * reapplies a stored primary filter. The first numPrimaryFilters entries are primary filters;
 * ButtonPress clears the other primary filters before applying one, and a primary filter limits
 * the table to a list of ids. Secondary filters come from a configured URN of label|name|third
 * triples and are applied by launching a selector URN. GetCurrentFilterString and
 * UpdateFilterState read the same stored items back for display.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class EPPopoverView extends PopoverView implements NorbeRaLaunchFactoryHandler {
	 			
	/**
	 * When false, SetState leaves the user profile untouched and UpdateFilterState keeps the
	 * in-memory states.
	 */
	boolean bStoreSettings = true; 
	String tableName;
	
    public EPPopoverView(Context context,Activity activity, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, int numPrimaryFilters, int heightOffset, String tableName, PopoverViewHandler handler) {

    	super(context,activity,nameList,labelList,iconList,stateList,"Filter by",numPrimaryFilters,heightOffset,handler);
    	
    	this.tableName = tableName;
    }
	
	public void SetStoreSettings(boolean val)
	{
		bStoreSettings = val;
	}
	
	/**
	 * The define name is built from the table: "agenda" gives "EP_SESSION_FILTER_URN", and
	 * "speaker" gives "EP_SPEAKER_FILTER_URN". urn is an out parameter of length at least one.
	 * urn[0] gets the value, or "" when the define is null or empty, and the return value tells
	 * which case happened.
	 */
	public static boolean FILTER_URN(Context context, String tableName, String []urn)
	{
		boolean found = false;
		
		String filterUrnDefineName = "EP_";
		
		if (tableName.equals("agenda")) {
			filterUrnDefineName += "SESSION";
		}
		else {
			filterUrnDefineName += tableName.toUpperCase();
		}
				
		filterUrnDefineName += "_FILTER_URN";		
		
		String val = ApplicationData.GetDefine(context,filterUrnDefineName);
		
	    if (val!=null && !val.equals("")) {
	    	urn[0] = val;
	    	found =  true;
	    }
	    else {	    	
	    	urn[0] = "";
	    }
		
		return found;
	}
	
	/**
	 * Uses the same table naming as FILTER_URN, for example "EP_ENABLE_SESSION_FILTERING" for
	 * "agenda", and only the exact value "true" enables filtering.
	 */
	public static boolean FILTERING_ENABLED(Context context, String tableName)
	{
		String filterUrnDefineName = "EP_ENABLE_";
		
		if (tableName.equals("agenda")) {
			filterUrnDefineName += "SESSION";
		}
		else {
			filterUrnDefineName += tableName.toUpperCase();
		}
				
		filterUrnDefineName += "_FILTERING";			
		
		String val = ApplicationData.GetDefine(context,filterUrnDefineName);
		
		return val!=null && val.equals("true");
	}
	
	/**
	 * Same as the full overload, with secondary filters included.
	 */
	public static void FillFilters(Context context, String table, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList)
	{
		FillFilters(context,table,nameList,labelList,iconList,stateList,true);
	}
	
	/**
	 * One state is appended for each existing name, so stateList must start empty for the indexes
	 * to line up. Stored primary filters among "like", "note" and "schedule" are then tried in
	 * list order. The first one with a non-empty id list restricts the table, while an empty list
	 * clears the restriction and the search goes on. Secondary filters are appended last. For
	 * example, [Track, track, x, Room, room, y] adds the names "track" and "room" with the labels
	 * "Track" and "Room".
	 */
	public static void FillFilters(Context context, String table, ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList,boolean showSecondaryFilters)
	{
		int idx;
		
		for (idx = 0; idx < nameList.size(); idx++)
		{
			String type = nameList.get(idx);
			type += "_f";
			boolean bFilter = false;
			
			if (ApplicationData.GetUserProfile(context).ItemExists(table, type, "")) {
				bFilter = true;								
			} 
			
			stateList.add(bFilter);
		}
		
		NorbeRaTable epTable = ApplicationData.GetTable(context, table);
		
		for (idx = 0; idx < nameList.size(); idx++)
		{
			if (stateList.get(idx)) {
				
				String name = nameList.get(idx);

				if (name.equals("like") || name.equals("note") || name.equals("schedule")) {

					ArrayList<String> idList = new ArrayList<String>();
					ApplicationData.GetUserProfile(context).GetFieldArrayFromType(table,nameList.get(idx),idList);

					if (idList.size() != 0) {
						epTable.SetWhereIn(idList);
						break; // only allow one type of filtering (primary) at a time
					}
					else {
						epTable.ClearWhereIn();
					}
				}				
			}			
		}

		if (FILTERING_ENABLED(context, table) && showSecondaryFilters) {
			
			ArrayList<String> filterList = new ArrayList<String>();

			String[] urn = new String[1];				
			
			if (FILTER_URN(context, table, urn)) {				

				EPUtility.ParseURN(urn[0],"selections",table,filterList);

				// The triple list must be non-empty and a multiple of 3; otherwise the error is
				// logged and no secondary filter is added.
				if (filterList.size() % 3 == 0 && filterList.size() > 0) {
				
					for (idx = 0; idx < filterList.size(); idx += 3) {
						
						nameList.add(filterList.get(idx + 1));
						iconList.add("menu_filter");
						labelList.add(filterList.get(idx));
						
						String type = filterList.get(idx+1);
						type += "_f";
						boolean bFilter = false;
						
						if (ApplicationData.GetUserProfile(context).ItemExists(table, type, "")) {
							bFilter = true;								
						}

						stateList.add(bFilter);						
					}										
				}
				else {

					Log.e("EPPopoverView","Invalid URN, incorrect number of values should be mulitple of 3");
				}
			}			
		}		
	}
	
	/**
	 * Out parameter: name[0] gets the first active primary filter and is left unchanged when none
	 * is active.
	 */
	boolean GetActivePrimaryFilter(String name[])
	{
		boolean bFound = false;
		
		for (int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++) {
			
			if (stateList.get(idx)) {
				
				// only one active primary filter can be active
				
				bFound = true;
				name[0] = nameList.get(idx);
				break;
			}			
		}
		
		return bFound;
	}
	
	boolean PrimaryFilterActive()
	{
		boolean bFound = false;
		
		for (int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++) {
			
			if (stateList.get(idx)) {
				
				bFound = true;
				break;
			}			
		}				
		
		return bFound;
	}
	
	/**
	 * Checks every filter, primary and secondary, in list order.
	 */
	boolean FilterActive() // all filters
	{
		for (int idx = 0; idx < nameList.size(); idx++) {
			
			if (stateList.get(idx)) {
				
				return true;
			}			
		}				
		
		return false;
	}
	
	/**
	 * Appends a label for each active filter to the given prefix. Built-in names get fixed words.
	 * A selector filter appends the table's selector value, split on ";" and joined with ", ". For
	 * example, "A;B" adds "A, B ". When the table is missing, selector filters add nothing.
	 */
	protected String GetCurrentFilterString(String filterString)
	{
		int idx;
		NorbeRaTable epTable = ApplicationData.GetTable(context, tableName);
				
		for (idx = 0; idx < nameList.size(); idx++)
		{
			String name = nameList.get(idx);
			
			String type = name;
			type += "_f";
						
			if (stateList.get(idx)) {
												
				boolean tmp;

				// When the table exists, the stored profile item decides whether the label is
				// shown; without it, the in-memory state does.
				if (epTable != null) {
					tmp = ApplicationData.GetUserProfile(context).ItemExists(tableName,type,"");
				}
				else {
					tmp = stateList.get(idx);
				}

				if (name.equals("like")) {
					if (tmp) {
						filterString += "Starred ";
					}
				}
				else if (name.equals("note")) {
					if (tmp) {
						filterString += "Note ";
					}
				}
				else if (name.equals("msg")) {
					if (tmp) {
						filterString += "Messages ";
					}
				}
				else if (name.equals("newmsg")) {
					if (tmp) {
						filterString += "New Messages ";
					}
				}
				else if (name.equals("schedule")) {
					if (tmp) {
						filterString += "Schedule ";
					}
				}				
				else {

					String elemList[] = new String[0];
					
					String fieldVal = (epTable != null) ? epTable.GetSelectorValue(name) : null;
					
					if ( fieldVal != null) {
						elemList = fieldVal.split(";");
					}
					
					for (int i = 0;i < elemList.length; i++) {
						
						if (i != 0) {
							
							filterString += ", ";
						}
						
						filterString += elemList[i];
					}
					
					if (elemList.length > 0) {
						filterString += " ";
					}
				}
			}			
		}

		// Caps the summary: a 50-character string keeps its first 42 characters and gets " ..."
		// added, for 46 characters in all.
		if (filterString.length() > 42) {
			
			filterString = filterString.substring(0,42);
			filterString += " ...";
		}
		
		return filterString;
	}
	
	/**
	 * When storing is on, each state is reloaded from its stored item before the check. The result
	 * is true if any state ends up set.
	 */
	boolean UpdateFilterState()
	{
		int idx;
		boolean bFound = false;
		
		for (idx = 0; idx < nameList.size(); idx++)
		{
			if (bStoreSettings) {

				String filterName = nameList.get(idx);
				filterName += "_f";

				boolean tmp = ApplicationData.GetUserProfile(context).ItemExists(tableName,filterName,"");

				SetStateByIndex(context,idx,tmp); 
			}

			if (stateList.get(idx)) {
				bFound = true;
			}
		}

		return bFound;
	}
	
	boolean IsPrimaryFilter(String name)
	{
		int idx;
		
		for (idx = 0; idx < nameList.size(); idx++) {
			
			// A name counts as primary only when it is found among the first numPrimaryFilters
			// entries.
			if (nameList.get(idx).equals(name) && idx < numPrimaryFilters) {
				
				return true;
			}
		}
		
		return false;
	}
	
	public void NoMatchingItemsDialog(Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("No matching items for your filter criteria, please select a different set of filters.")
		       .setCancelable(false)
		       .setTitle("No Matching Items")
		       .setPositiveButton(EPLocal.GetString(82), null);
		
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * type is the "<name>_f" profile item, which is added or removed here before the base SetState
	 * updates the visible state.
	 */
	void SetState(Activity activity, String type, String name, boolean state) {
	
		if (bStoreSettings) {

			if (state) {

				ApplicationData.GetUserProfile().Add(tableName, type, "", "0","store", "true");
			}
			else {

				ApplicationData.GetUserProfile().Remove(tableName, type, "");			
			}	
		}
				
		SetState(activity,name,state);
	}
	
	/**
	 * Only primary filters with a stored item are switched off and have their selector and item
	 * removed. The id restriction is cleared in every case. Returns whether any stored primary
	 * filter was found.
	 */
	boolean ClearPrimaryFilters(Activity activity)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);
		
		boolean bFound = false;
				
		for (int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++) { 

			String filterName = nameList.get(idx);
			filterName += "_f";
			
			boolean tmp = ApplicationData.GetUserProfile(activity).ItemExists(tableName,filterName,""); 

			if (tmp) {
				
				stateList.set(idx, false);
				
				epTable.ClearSelector(nameList.get(idx));
								
				ApplicationData.GetUserProfile(activity).Remove(tableName, filterName, "");

				bFound = true;
			}
		}
		
		epTable.ClearWhereIn();
		
		return bFound;
	}
	
	/**
	 * An empty id list clears the restriction, turns the filter off, shows the no-match dialog and
	 * returns false. Otherwise the table is limited to the ids and true is returned, and callers
	 * pass that result on to SetState.
	 */
	public boolean ProcessIdList(Activity activity, ArrayList<String> idList,NorbeRaTable epTable, String type, String name)
	{
		boolean result = false;
		
		if (idList.size() == 0) {

			epTable.ClearWhereIn();
			SetState(activity,name,false);
			NoMatchingItemsDialog(activity);
		}
		else {

			epTable.SetWhereIn(idList);
			SetState(activity, name, true);
			result = true;
		}		
		
		return result;
	}
	
	/**
	 * Returns true when a built-in filter was toggled or a selector was launched. Returns false
	 * for a null name, a selector name not found in the URN, or a malformed URN. Every built-in
	 * filter clears the primary filters first, so at most one stays active.
	 */
	boolean ButtonPress(Activity activity, String name, boolean state)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);		

		if (name != null) 
		{
			String type = name;
			type += "_f";
						
			ArrayList<String> idList = new ArrayList<String>();
			
			if (name.equals("like") || name.equals("note") || name.equals("schedule")) {
				
				ClearPrimaryFilters(activity);
					
				if (state) {

					ApplicationData.GetUserProfile(activity).GetFieldArrayFromType(tableName,name,idList);
										
					SetState(activity, type, name, ProcessIdList(activity, idList, epTable, type, name));					
				} 
				else {

					epTable.ClearWhereIn();
					SetState(activity, type, name, false);
				}								
				
				return true;
			}
			else if (name.equals("msg")) {
				
				ClearPrimaryFilters(activity);
					
				if (state) {

					// The "msg" filter uses the distinct "from" values of the profile's "message"
					// items as its id list.
					ApplicationData.GetUserProfile().GetDistinctFieldArrayFromType("message","from",idList);
				
					SetState(activity, type, name, ProcessIdList(activity, idList, epTable, type, name));
				}
				else {

					epTable.ClearWhereIn();
					SetState(activity, type, name, false);
				}								
				
				return true;				
			}
			else if (name.equals("newmsg")) {
				
				ClearPrimaryFilters(activity);
					
				if (state) {

					// The "newmsg" filter builds its ids from distinct "from" values of "message"
					// items, using the "nfrom" argument as well.
					ApplicationData.GetUserProfile().GetDistinctFieldArrayFromTypeAndPerm("message","from","nfrom",idList);

					SetState(activity, type, name, ProcessIdList(activity, idList, epTable, type, name)); 
				}
				else {

					epTable.ClearWhereIn();
					SetState(activity, type, name, false);
				}								
				
				return true;								
			}			
			else {  // NorbeRa Selectors        	

				ArrayList<String> filterList = new ArrayList<String>();

				String filterUrnDefineName = "EP_";

				if (tableName.equals("agenda")) {
					filterUrnDefineName += "SESSION";
				}
				else {
					filterUrnDefineName += tableName.toUpperCase();
				}

				filterUrnDefineName += "_FILTER_URN";			

				String urn = ApplicationData.GetDefine(activity, filterUrnDefineName);

				EPUtility.ParseURN(urn, "selections", tableName, filterList);

				if (filterList.size() % 3 == 0) {

					for (int idx = 0; idx < filterList.size(); idx += 3) {

						// The pressed name is matched against the middle value of each triple, and
						// the whole matching triple goes into the selector URN launched with this
						// popover as handler.
						if (filterList.get(idx+1).equals(name)) {

							// The result has the form
							// urn:norbera:all:selector:<table>:<label>|<name>|<third>.
							String tmp = "urn:norbera:all:selector:";

							tmp += tableName;
							tmp += ":";
							tmp += filterList.get(idx);	    					
							tmp += "|";
							tmp += filterList.get(idx+1);
							tmp += "|";
							tmp += filterList.get(idx+2);

							NorbeRaLaunchFactory.LaunchURN(activity, tmp, this);

							return true;
						}						
					}
				}
				else {

					Log.e("EPPopoverView","Invalid URN, incorrect number of values should be mulitple of 3");
				}


				return false;
			} 
		}	
		
		return false;
	}	

	/**
	 * Every state is set to false, whether or not a stored item exists, and stored items and their
	 * selectors are removed. A missing table is tolerated. Returns true if any stored setting was
	 * found.
	 */
	boolean ClearAllFilters()
	{
		NorbeRaTable epTable = ApplicationData.GetTable(context, tableName);

		boolean bFound = false;
				
		for (int idx = 0; idx < nameList.size(); idx++) { 

			String filterName = nameList.get(idx);
			filterName += "_f";
				
			boolean tmp = ApplicationData.GetUserProfile().ItemExists(tableName,filterName,""); 

			if (tmp) { // user has stored setting
				
				stateList.set(idx, false); // set instance state to clear
				
				if (epTable != null) epTable.ClearSelector(nameList.get(idx));
				
				ApplicationData.GetUserProfile().Remove(tableName, filterName, ""); // remove user settings
				
				bFound = true;
			}
			else {
				
				stateList.set(idx, false);
			}
		}

		if (epTable != null) {
			
			epTable.ClearWhereIn();
		}
		
		return bFound;		
	}	
}
