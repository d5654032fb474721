/*
 * Wraps a DefinesCustomListView in a vertical LinearLayout and connects it to a
 * DefinesListViewHandler, which supplies the adapter and receives item clicks. Most setters only
 * store flags that BuildView reads, so they must be called before it. SetVisible and
 * SetStackFromBottom store their value and also apply it at once when the list exists.
 * SetScrollFromBottom and ScrollToBottom do nothing before the list is built, and InvalidateViews
 * requires it. Each BuildView call creates a new list and layout and replaces lv and linLayout.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DefinesListView extends DefinesView {


    private boolean clickable    = true;
    private boolean scrollFast   = false;
    private boolean separator    = true;
    private boolean visible      = true;
    private boolean stackFromBottom = false;
    
    private DefinesListViewHandler  handler;
    private DefinesCustomListView	lv = null;
    private LinearLayout			linLayout = null;
    
    /**
     * weightSet and heightSet record that the setters were called, so a weight or height of 0 is
     * still applied. When both are set, the weight wins.
     */
    private boolean	weightSet= false;
    private int		weight = 0;
    private boolean heightSet = false;
    private int		height = 0;
    
    public DefinesListView(Context context) {
		super(context);
	}

    public DefinesListView(NorbeRaElement elem, Context context, DefinesListViewHandler handler)
    {
    	super(elem, context);
    	this.handler = handler;
    }

    /**
     * The value is not stored, so a call before BuildView has no lasting effect.
     */
    public void SetScrollFromBottom(boolean scrollFromBottom)
    {
		if (this.lv != null)
		{
			this.lv.SetScrollFromBottom(scrollFromBottom);
		}
    }
    
    public void SetWeight(int val)
    {
    	weightSet = true;
    	this.weight = val;
    }
    
    public void SetHeight(int val)
    {
    	heightSet = true;
    	this.height = val;
    }
    
    /**
     * Returns null until BuildView has run.
     */
    public ListView	GetLv()
    {
    	return lv;
    }
    
    public void	SetVisible(boolean val)
    {
    	visible = val;
    	// Before BuildView only the flag is stored. Hiding uses INVISIBLE, so a hidden list keeps
    	// its space in the layout.
    	if (linLayout != null)
    	{
    		if (visible)
    		{
    			linLayout.setVisibility(View.VISIBLE);
    			lv.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			linLayout.setVisibility(View.INVISIBLE);
    			lv.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    public void SetStackFromBottom(boolean val)
    {
    	stackFromBottom = val;
    	if (lv != null)
    	{
    		if (stackFromBottom) 
    		{
    			lv.setStackFromBottom(true);
    	    }
    		else
    		{
    			lv.setStackFromBottom(false);
    		}
    	}
    }
    
    public void		SetHandler(DefinesListViewHandler handler)
    {
    	this.handler = handler;
    }
    
    public void		SetSeparator(boolean val)
    {
    	this.separator = val;
    }
    
    public void SetClickable(boolean clickable)
    {
    	this.clickable = clickable;
    }
    
    public void SetScrollFast(boolean val)
    {
    	this.scrollFast = val;
    }
    
    public void	ScrollToBottom()
    {
    	if (lv != null)
    	{
    		// Selects position getCount(), one past the last index, to reach the end of the list.
    		int count = lv.getCount();
    		lv.setSelection(count);
    	}

    }
    
    /**
     * Called when the data source changes.
     */
    public void notifyDataSetChanged(Activity activity)
    {
    	// Refreshes through the handler's adapter, so handler must be non-null here.
    	handler.GetListViewAdapter().notifyDataSetChanged();
    }
    
    @Override
    public View BuildView(Context context)
    {
    	linLayout = new LinearLayout(context);
        linLayout.setBackgroundColor(bgColor);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        // With a weight, for example 1, the layout shares its parent's space by that weight.
        // Otherwise a set height gives a fixed height, and with neither the layout fills its
        // parent.
        if (weightSet)
        {
    		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight));
        }
        else
        if (heightSet)
        {
    		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        else
        {
        	linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
           
        lv = new DefinesCustomListView(context);
        // The cache colour hint matches the background colour, so the list draws its scrolling
        // background in the same colour.
        lv.setCacheColorHint(bgColor);
        lv.setClickable(clickable);
        lv.setFastScrollEnabled(scrollFast);
        // Without separators, both the divider drawable and its height are removed.
        if (!separator)
        {
        	lv.setDivider(null);
        	lv.setDividerHeight(0);
        }
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setTag("ListView");
        
        // The adapter is taken from the handler only here. A later SetHandler changes where clicks
        // go, because the listener reads the handler field at click time, but it does not change
        // the adapter.
        if (handler != null)
        {
	        lv.setAdapter(handler.GetListViewAdapter());
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
					public void onItemClick(AdapterView<?> arg0, View v, final int pos, long arg3)
			        {
			    		if(ApplicationData.EP_DEBUG)Log.i("NorbeRaActivity", "onItemClick()");
			        	handler.DefinesListViewOnItemClick(v, pos);
			        }
		        } );
        }
        else
        {
        	// Without a handler the list gets no adapter and no click listener, so it stays empty.
        	Log.e("DefinesListView", "handler == null");
        }
        
        linLayout.addView(lv);
        if (visible)
        {
			linLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
        }
        else
        {
			linLayout.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.INVISIBLE);
        }
        if (stackFromBottom) 
        {
			lv.setStackFromBottom(true);
	    }
		else
		{
			lv.setStackFromBottom(false);
		}

        return linLayout;
    }
    
    public	DefinesListView GetDefinesListView()
    {
    	return this;
    }

    public void InvalidateViews()
    {
        // Requires BuildView to have run first, because lv is dereferenced without a check.
        lv.invalidateViews();

    }
}
