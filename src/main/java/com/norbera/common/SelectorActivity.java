/*
 * Lets the user pick one or more values of a table field as a filter, stores the pick in the user
 * profile and applies it as the table's selector. BeforeActivityCreated reads a "url" extra, and
 * initWithURN parses it into a table, header/field/icon triplets and the initial selection state;
 * without a table the screen finishes at once. The list shows an "All" row at position 0 and one
 * row per value after it, so list row n maps to index n-1 of selectedList and of the value list.
 * Row taps only toggle flags, and the header's Done or Clear button writes the result and
 * finishes.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectorActivity extends NorbeRaActivity implements DefinesListViewHandler
{
	DefinesListView definesListView = null;
    private BaseAdapter listViewAdapter = null;

	String header;
	String field;
	String icon;
	NorbeRaTable table;
	
	/**
	 * Parallel lists with one entry per URN triplet; fieldList is later extended with the table's
	 * other selector fields.
	 */
	ArrayList<String> headerList = new ArrayList<String>();
	ArrayList<String> fieldList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();

	int rowCount = 0;
	/**
	 * One "true"/"false" string per value, in value-list order.
	 */
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Per-value item counts; -1 means not yet counted, and the count is filled in when the row is
	 * first drawn.
	 */
	ArrayList<Integer> numItemPerSelectionList = new ArrayList<Integer>();

    boolean initWithURN(String urn)
    {
		// Never set to true, so initWithURN returns false on every path.
		boolean fromServer = false;
		if (ApplicationData.EP_DEBUG) Log.i("SelectorActivity", "initWithURN(" + urn + ")");

		Context context = getBaseContext();

		String activity_table[] = new String[1];
	    String table_type[] = new String[1];
	    ArrayList<String> other_params = new ArrayList<String>();

	    if (EPUtility.ParseURNForTypeAndActivity(urn, activity_table, table_type, other_params))
		{
			table = ApplicationData.GetTable(this, table_type[0]);
			// other_params holds triplets of header, field and icon, and the first triplet becomes
			// the active header and field; for params a,b,c,d,e,f the three lists receive a and d,
			// b and e, and c and f.
			if (table != null && other_params.size()%3 == 0)
			{
				// Must be divisible by 3
				header = other_params.get(0);
				field = other_params.get(1);
				icon = other_params.get(2);
				for (int index = 0; index < other_params.size(); index += 3)
				{
					headerList.add(other_params.get(index));
					fieldList.add(other_params.get(index + 1));
					iconList.add(other_params.get(index + 2));
				}
			}
		}

		// Either the URN did not parse or no table matched its type; the caller finishes in that
		// case.
		if (table == null)
		{
			return fromServer;
		}

		//Get user profile
		String storedValueString = "";
		// The earlier choice is stored under the key field+"_f" as values joined by ";", the same
		// format that onClick writes.
		UserProfileItem findProfileItem = ApplicationData.GetUserProfile(context).GetItem(table.GetTableName(), field+"_f", "");
		if(findProfileItem != null)
		{
			storedValueString = findProfileItem.GetVal();
		}
		String[] storedValueStringArray = storedValueString.split(";");
		
		// Drops this field's own selector so that its value list is not narrowed by the previous
		// choice.
		table.ClearSelector(field);
		// Adds each of the table's selector fields that is not already in fieldList, except
		// "date", so that each field appears once.
		for (int index = 0; index < table.GetNumSelectors(); index++)
		{
			String localField = table.GetSelectorFieldName(index);
			// Skip fields that are already listed
			boolean found = false;
			for (int index2 = 0; index2 < fieldList.size(); index2++)
			{
				if (fieldList.get(index2).equals(localField))
				{
					found = true;
				}
			}
			if (!found && !localField.equals("date"))
			{
				fieldList.add(localField);
			}
		}

		ArrayList<String> valueList = new ArrayList<String>();
		// The same branch recurs wherever the value list is needed; row indexes stay aligned with
		// selectedList only while it returns the same values in the same order.
		if (fieldList.size() > 0)
		{
			valueList = table.GetValueListFromCurrentSelectors(field, fieldList);
		}
		else
		{
			valueList = table.GetValueListFromCurrentSelectors(field);
		}

		// One unselected row per value, item counts not yet known
		rowCount = valueList.size();
		for (int index = 0; index < valueList.size(); index++)
		{
			selectedList.add("false");
			numItemPerSelectionList.add(-1);
		}

		// Select preselected fields...
		for (int index = 0; index < valueList.size(); index++)
		{
			for (int index2 = 0; index2 < storedValueStringArray.length; index2++)
			{
				if (storedValueStringArray[index2].equals(valueList.get(index)))
				{
					selectedList.set(index, "true");
				}
			}
		}

		return fromServer;
	}

    @Override
    protected boolean BuildActivityAfterViewsCreated()
    {
    	return true;
    }

    @Override
	public void CallDidYouKnow(Context context, int dayViewIndex)
	{
	}
    
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
    	Bundle bundle = this.getIntent().getExtras();
		String url = "";
		if (bundle != null)
		{
			url = bundle.getString("url");
		}
		if (initWithURN(url))
		{
			// Will never happen
		}
		// Returning false after finish stops the activity from being built when no table was
		// resolved.
		if (table == null)
		{
			finish();
			return false;
		}
		
    	return true;
    }
    
    @Override
    public void DefinesListViewOnItemClick(View view, int position)
    {
    	// Row 0 is "All": it clears this field's selector and unselects every value.
    	if (position == 0)
    	{
    		table.ClearSelector(field);
    		for (int index = 0; index < selectedList.size(); index++)
    		{
    			selectedList.set(index, "false");
    		}
    	    GetListViewAdapter().notifyDataSetChanged();
    	}
    	else
    	{
    		// Other rows toggle only their own flag; nothing is saved until Done is pressed.
    		int sel = position - 1;
    		if (selectedList.get(sel).equals("true"))
    		{
    			selectedList.set(sel, "false");
    		}
    		else
    		{
    			selectedList.set(sel, "true");
    		}
    	    GetListViewAdapter().notifyDataSetChanged();
    	}
    }

    protected boolean HasHandler()
    {
    	return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
    	Context baseContext = getBaseContext();
    	
    	DefinesLinearView linLayout = new DefinesLinearView(baseContext, false);
    	
		com.norbera.common.DefinesButtonHeaderView definesButtonHeaderView = new com.norbera.common.DefinesButtonHeaderView(baseContext, this);
		definesButtonHeaderView.SetText(header);
		
		ArrayList<String> imgArray = new ArrayList<String>();
		ArrayList<String> tagArray = new ArrayList<String>();
		// These tags are the strings that onClick compares to route the Clear and Done buttons.
		imgArray.add("button_gray");
		tagArray.add("Clear");
		imgArray.add("button_gray");
		tagArray.add("Done");
		definesButtonHeaderView.SetImageArray(imgArray, tagArray);
    	linLayout.AddDefinesView(definesButtonHeaderView, baseContext);

    	((com.norbera.common.DefinesListView)definesView).SetHandler(this);
        linLayout.AddDefinesView(definesView, baseContext);
        
        return linLayout;
    }

    @Override
    public int NumDefinesListViewItems()
    {
		// Recomputed on every call; the count is one more than the number of values to leave room
		// for the "All" row, or 0 when the table returns null.
		ArrayList<String> valueList = new ArrayList<String>();
		if (fieldList.size() > 0)
		{
			valueList = table.GetValueListFromCurrentSelectors(field, fieldList);
		}
		else
		{
			valueList = table.GetValueListFromCurrentSelectors(field);
		}

		int ret = 0;
		if (valueList != null)
		{
			ret = valueList.size() + 1;
		}
    	return ret;
    }

    @Override
	public void onClick(View v)
    {
    	Context context = getBaseContext();
    	
    	Object tag = v.getTag();

    	if(tag.equals("Done"))
		{
			int numSelected = 0;
			String val = "";
			ArrayList<String> valueList = new ArrayList<String>();
			if (fieldList.size() > 0)
			{
				valueList = table.GetValueListFromCurrentSelectors(field, fieldList);
			}
			else
			{
				valueList = table.GetValueListFromCurrentSelectors(field);
			}
			
			// Joins the selected values in list order with ";": with values A, B and C and indexes
			// 0 and 2 selected, val becomes "A;C" and numSelected 2.
			for (int index = 0; index < selectedList.size(); index++)
			{
				if (selectedList.get(index).equals("true"))
				{
					if (numSelected != 0)
					{
						// Add seperator between names...
						val += ";";
					}
					val += valueList.get(index);
					numSelected++;
				}
			}

			String type = field;
			type += "_f";

			// No selection means no filter, so the selector and the stored profile entry are both
			// removed, as Clear does.
			if (val.length() == 0)
			{
        		table.ClearSelector(field);
        		ApplicationData.GetUserProfile(context).Remove(table.GetTableName(), type, "");
			}
			else
			{
				// Otherwise the joined string becomes the field's selector and is saved under
				// field+"_f", where initWithURN reads it back next time.
				table.AddSelector(field, val);
				ApplicationData.GetUserProfile(context).Add(table.GetTableName(), type, "", "0", "store", val);
			}

    		finish();
		}
		else if (tag.equals("Clear"))
		{
			// Clear Selection
			String type = field;
			type += "_f";

    		table.ClearSelector(field);
			ApplicationData.GetUserProfile(context).Remove(table.GetTableName(), type, "");

    		finish();
		}
    }

    @Override
    public View DefinesListViewItemView(View convertView, int position)
    {
    	Context context = getBaseContext();
    	
		RelativeLayout linLayout = new RelativeLayout(context);

		TextView tv = new TextView(context);
		tv.setTextSize(18);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
		
		TextView tvNum = new TextView(context);
		tvNum.setPadding(10, 10, 10, 10);
		tvNum.setMinimumWidth(80);
		tvNum.setText("Test");
		tvNum.setTextSize(14);
		tvNum.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvNum.setGravity(Gravity.RIGHT);
		tvNum.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));

		if (position == 0)
		{
			tv.setText("All");
			tvNum.setText("");

			boolean found = false;
			for (int index = 0; index < selectedList.size(); index++)
			{
				if (selectedList.get(index).equals("true"))
				{
					found = true;
				}
			}
		
			// The All row is gray only when no value is selected, which is the unfiltered state.
			if (found)
			{
				linLayout.setBackgroundColor(Color.WHITE);
			}
			else
			{
				linLayout.setBackgroundColor(Color.GRAY);
			}
		}
		else
		{
			int pos = position - 1;
			tv.setText("");
			// Clears any date selector before the value list for this row is read.
			table.ClearSelector("date");

			ArrayList<String> valueList = new ArrayList<String>();
			if (fieldList.size() > 0)
			{
				valueList = table.GetValueListFromCurrentSelectors(field, fieldList);
			}
			else
			{
				valueList = table.GetValueListFromCurrentSelectors(field);
			}
			if (valueList != null)
			{
				if (valueList.get(pos) != null)
				{
					String tmp = table.GetFullNameFromFieldItem(field, valueList.get(pos));
					tv.setText(tmp);
					// Each count is fetched once and cached, so redrawing the row does not repeat
					// the lookup.
					if (numItemPerSelectionList.get(pos) == -1)
					{
						numItemPerSelectionList.set(pos, table.GetNumItemIdsFromSelector(field, valueList.get(pos)));
					}
					tvNum.setText("" + String.valueOf(numItemPerSelectionList.get(pos)));
				}
				else
				{
					tv.setText("");
					tvNum.setText("");
				}
			}
			
			// Selected value rows are gray and unselected ones white, the reverse of the All row's
			// colouring.
			if (selectedList.get(pos).equals("true"))
			{
				linLayout.setBackgroundColor(Color.GRAY);
			}
			else
			{
				linLayout.setBackgroundColor(Color.WHITE);
			}
		}
		linLayout.addView(tv);
		linLayout.addView(tvNum);
		return linLayout;
    }
    
    @Override
    public BaseAdapter GetListViewAdapter()
    {
    	if (listViewAdapter == null)
    	{
		    listViewAdapter = new CustomViewAdapter(this);
    	}
    	return listViewAdapter;
    }

    public void onPause()
    {
    	super.onPause();
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    }
}
