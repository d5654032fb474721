/*
 * Shows the agenda categories as a list whose first row is a schedule-at-a-glance entry and whose
 * other rows each map to one element of the categories XML, and opens an "AgendaCategory" screen
 * with "type" and "title" extras when a row is tapped. BeforeActivityCreated loads the XML,
 * SetHandler stacks a title header above the list, and, when agenda filtering is enabled, it also
 * adds a filter popover. onResume and each popover button press update the filter button icon and
 * redraw the list through the single lazily built adapter. The popover field is set only on the
 * filtering path, and SetFilterButton, onClick and PopoverButtonPress all read it.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Acts as the item source for its own list view and as the receiver of popover button presses.
 */
public class AgendaCategoriesActivity extends NorbeRaActivity implements DefinesListViewHandler,PopoverViewHandler {

	//*****************************************************************************************************
	
	private CategoriesXml catXml = null;
	
    /**
     * Assigned in SetHandler from the view the base class passes in, then pointed back at this
     * activity as its handler.
     */
    DefinesListView definesListView = null;
	
    /**
     * Stays null unless agenda filtering is enabled when SetHandler runs.
     */
    private DefinesEPPopoverView popover = null;
	/**
	 * Holds the filter button; its height also sets the popover's vertical offset.
	 */
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	
	/**
	 * Created on first use by GetListViewAdapter and reused afterwards.
	 */
	private BaseAdapter listViewAdapter = null;
	
	//*****************************************************************************************************

	@Override
    protected boolean BuildActivityAfterViewsCreated() 
	{
		return true;
	}
		
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) 
	{
		Context context = getBaseContext();
		// Loaded before the views exist so that NumDefinesListViewItems can count rows when the
		// list first asks.
		catXml = ApplicationData.GetCategoriesXml(context);
		
        return true;
	}
		
	//*****************************************************************************************************

	public void CallDidYouKnow(Context context,int position)
	{
	}
	
	//*****************************************************************************************************
	
	public int NumDefinesListViewItems() 
	{
    	// One extra row for the schedule-at-a-glance entry. For example, if GetNumSubItems(0)
    	// reports 5, the list shows 6 rows. -1 is returned while the XML is not loaded.
    	return (catXml == null ? -1 : (catXml.GetNumSubItems(0) + 1));
	}

	//*****************************************************************************************************
	
	public void DefinesListViewOnItemClick(View view, int position) 
	{
		Context context = getBaseContext();
		
		// Row 0 opens the whole schedule, so an empty "type" extra is sent and the title comes
		// from the EP_SCHEDULEGLANCE_TITLE define.
		if(position == 0)
		{
			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaCategoriesActivity", "DefinesListViewOnItemClick: Schedule at a glance");
			Intent intent = CreateIntent(getBaseContext(),"AgendaCategory"); 
			intent.putExtra("type","");
			intent.putExtra("title",ApplicationData.GetDefine(context, "EP_SCHEDULEGLANCE_TITLE"));
			startActivityForResult(intent, 0);
		}
		else
		{	
			// Removes the offset added by the glance row, so list row 1 reads category element 0.
			--position;
			if(ApplicationData.EP_DEBUG)
				Log.i("AgendaCategoriesActivity", "DefinesListViewOnItemClick: " + catXml.GetElement(position).GetAttribute("s"));
			Intent intent = CreateIntent(getBaseContext(),"AgendaCategory"); 
			// The element's "s" attribute serves as both the category filter value and the screen
			// title.
			intent.putExtra("type",catXml.GetElement(position).GetAttribute("s"));
			intent.putExtra("title",catXml.GetElement(position).GetAttribute("s"));
			startActivityForResult(intent, 0);
		}
	}



    protected boolean HasHandler() 
    {
		return true;
	}   

    //*****************************************************************************************************
			
	protected DefinesView SetHandler(DefinesView view)
	{		
		Context context = getBaseContext();
		DefinesRelativeView main = new DefinesRelativeView(context);
		DefinesLinearView mainLayout = new DefinesLinearView(context,false);
		mainLayout.SetWidthWrap(false);
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
    	resultsHeaderView.SetText(EPLocal.GetString(91));
    	mainLayout.AddDefinesView(resultsHeaderView,context);
		
        // The base class must hand in a DefinesListView here, or this cast throws.
        definesListView = (DefinesListView) view;
        definesListView.SetHandler(this);
        mainLayout.AddDefinesView(definesListView,context);
		main.AddDefinesView(mainLayout, context);
		
        if(EPPopoverView.FILTERING_ENABLED(context, "agenda") == true)
        {
	    	// The header height is used to place the popover below the title bar
    		ArrayList<String> filterList = new ArrayList<String>();
    		ArrayList<String> secondaryList = new ArrayList<String>();
    		ArrayList<String> filterImageList = new ArrayList<String>();
    		ArrayList<Boolean> filterStateList = new ArrayList<Boolean>();
    		
	    	EPPopoverView.FillFilters(this, "agenda", filterList, secondaryList, filterImageList, filterStateList);
			// The popover is built with five list-related arguments filled by FillFilters, an x
			// offset of 0, the header height as its y offset, the "agenda" key, and this activity
			// as its handler.
			popover = new DefinesEPPopoverView(this,filterList,secondaryList,filterImageList,filterStateList,0,resultsHeaderView.GetHeight(),"agenda",this);
	        main.AddDefinesView(popover,context);
	    	// Called only after the popover exists, because SetFilterButton reads the popover's
	    	// filter state.
	    	SetFilterButton();
        }        
       
		return main;
	}

	//*****************************************************************************************************

	public void onClick(View view) 
	{
		Context context = getBaseContext();
		
		// Dispatch is by view tag; a view with any other tag is ignored.
		if (view.getTag().equals("results:filter")) 
		{
			popover.GetPopover().Show();
			NorbeRaActivity.DidYouKnow(context, "FilterClick", "Use the filter to reduce the number of sessions to just those you are interested in.");
		} 
		
		else if (view.getTag().equals("HomeButton")) 
		{
			super.onClick(view);
		} 
	}

	//*****************************************************************************************************

	public void onResume() 
	{
		super.onResume();

		// Re-reads the popover's filter state and updates the icon, then notifies the adapter so
		// the rows are redrawn.
		if(EPPopoverView.FILTERING_ENABLED(getBaseContext(), "agenda"))
		{
			popover.GetPopover().UpdateFilterState();
			SetFilterButton();
		}
		GetListViewAdapter().notifyDataSetChanged();
	}

	//*****************************************************************************************************
		
	public BaseAdapter GetListViewAdapter() {
		
		if(listViewAdapter == null)
    		listViewAdapter = new CustomViewAdapter(this);

		return listViewAdapter;
	}
	
	//*****************************************************************************************************

	public View DefinesListViewItemView(View view, int position) 
	{
		// A new row view is created when there is none to recycle; otherwise the recycled view is
		// refilled for this position.
		View v = (view == null ? NorbeRaViewFactory.CreateAgendaCategoryView(this, position, true) : NorbeRaViewFactory.FillAgendaCategoryView(this, view, position,true));
		return v;
	}
			
	//*****************************************************************************************************


	void SetFilterButton()
	{
		Context context = getBaseContext();
		
		// Shows the "on" icon whenever any filter is active, so the user can see that the list is
		// narrowed.
		if(popover.GetPopover().FilterActive())
			resultsHeaderView.SetButton(context, "results:filter", "menuab_filteron_xml","R1");
		else
			resultsHeaderView.SetButton(context, "results:filter", "menuab_filter_xml","R1");
	}	

	//*****************************************************************************************************

	public boolean PopoverButtonPress(String buttonName, boolean pressed)
	{
		// The inner block is not conditional: the icon and the list are refreshed on every press,
		// whatever ButtonPress returns, and that value is passed back to the caller.
		boolean refresh = popover.GetPopover().ButtonPress(this, buttonName, pressed);
		{
			SetFilterButton();
	        GetListViewAdapter().notifyDataSetChanged();
		}	
		return refresh;
	}

	//*****************************************************************************************************

}
