/*
 * Builds an Android LinearLayout from settings that come either from a parsed element or from the
 * setters, and nests the views of its child DefinesViews in the order they were added. The setters
 * only store values; nothing reaches a view until BuildView runs. Each BuildView call creates a
 * new layout, rebuilds every child and replaces the inherited view field.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DefinesLinearView extends DefinesView {
	
	boolean widthWrap = true;
	boolean heightWrap = true;
	float weight = 0;
	boolean horiz = false;
	boolean alignBottom = false;
	String tag = "";
	Drawable drawable = null;
	View.OnClickListener onClickListener = null;
	
	public DefinesLinearView(Context context, boolean horiz)
	{
		super(context);
		this.horiz = horiz;
	}
	
	public DefinesLinearView(NorbeRaElement elem, Context context) 
	{
		super(elem, context);
	}

	@Override
	protected boolean AddDefinesView(DefinesView definesView, Context context) 
	{
		// A null child is refused, and the refusal is reported by returning false.
		boolean bOK = false;
		if (definesView != null)
		{
			list.add(definesView);
			bOK = true;
		}
		
		return bOK;
	}
	
	public void SetBgDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}
	
	public void SetWidthWrap(boolean val)
	{
		this.widthWrap = val;
	}

	public void SetHeightWrap(boolean val)
	{
		this.heightWrap = val;
	}

	public void SetAlignBottom(boolean val)
	{
		this.alignBottom = val;
	}

	public void SetWeight(float val)
	{
		this.weight = val;
	}

	public void SetTag(String tag)
	{
		this.tag  = tag;
	}
	
	public void SetOnClickListener(View.OnClickListener val)
	{
		this.onClickListener = val;
	}

	@Override
	public View BuildView(Context context) 
	{
		view = new LinearLayout(context);
		
		// With an element, orientation comes from its orientation attribute: "vertical" gives
		// vertical, any other non-empty value gives horizontal, and an empty value keeps
		// LinearLayout's horizontal default. Gravity is applied only when there is no element.
		if (elem != null)
		{
			String attr = elem.getAttribute("orientation");
			if (attr.length() > 0)
			{
				if (attr.equals("vertical"))
				{
					((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
				}
				else
				{
					((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
				}
			}
		}
    	else
    	{
    		((LinearLayout)view).setGravity(gravity);
		    if (horiz)
		    {
                ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
		    }
		    else
		    {
                ((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
		    }
    	}
		// Each wrap flag picks WRAP_CONTENT instead of MATCH_PARENT for its own axis. The weight
		// only takes effect inside a LinearLayout parent.
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		if (widthWrap) w = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (heightWrap) h = ViewGroup.LayoutParams.WRAP_CONTENT;
		((LinearLayout)view).setLayoutParams(new LinearLayout.LayoutParams(w, h, weight));
    	
		// alignBottom replaces those params with wrap-content RelativeLayout params pinned to the
		// parent's bottom, so the wrap flags and the weight are dropped.
		if (alignBottom)
		{
			RelativeLayout.LayoutParams rprm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rprm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		((LinearLayout)view).setLayoutParams(rprm);
		}
		
        ((LinearLayout)view).setBackgroundColor(bgColor);
		// Each child's view is built now, in list order, so children added after BuildView appear
		// only when the view is built again.
		int num = list.size();
		
		for (int idx = 0; idx < num; idx++)
		{
			DefinesView dv = list.get(idx);
	        ((LinearLayout)view).addView(dv.BuildView(context));
		}
		
		// Because this is set after the colour, a drawable replaces bgColor as the background.
		if (drawable != null)
		{
	        ((LinearLayout)view).setBackgroundDrawable(drawable);
		}
		
		// An empty tag means that no tag is set on the view.
		if (!tag.equals(""))
		{
			view.setTag(tag);
		}
		
		if (onClickListener != null)
		{
			view.setOnClickListener(onClickListener);
		}
		
        return view;
	}

}
