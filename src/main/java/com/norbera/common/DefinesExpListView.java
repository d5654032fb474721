/*
 * Wraps an ExpandableListView in a full-size vertical layout and connects it to a
 * DefinesExpListViewHandler, which supplies the adapter, the group count and the response to child
 * clicks. The list exists only after BuildView. Before that, ExpandAll does nothing, while
 * ExpandGroup and CollapseGroup need the list to exist. notifyDataSetChanged needs only the
 * handler.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class DefinesExpListView extends DefinesView {
	private ExpandableListView lv = null;
	private DefinesExpListViewHandler handler;
	private boolean clickable = true;
	/**
	 * Remembered so that an indicator set before BuildView is still applied once the list exists.
	 */
	private String indicatorImgResource = "";
	public DefinesExpListView(Context context) {
		super(context);
	}
	public DefinesExpListView(NorbeRaElement elem, Context context, DefinesExpListViewHandler handler) {
		super(elem, context);
		this.handler = handler;
	}
	
	public void SetHandler(DefinesExpListViewHandler handler) {
		this.handler = handler;
	}
	
	public void SetClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public void notifyDataSetChanged(Activity activity) {
		handler.GetExpListViewAdapter().notifyDataSetChanged();
	}
	
	public void ExpandAll() {
		if(lv != null) {
			// Groups 0 to count minus 1 are expanded, and groups that are already open are left
			// alone.
			int num = handler.NumDefinesExpListViewGroupItems();
			
			for(int idx = 0; idx < num; idx++) {
				if(!lv.isGroupExpanded(idx))
					lv.expandGroup(idx);		
			}
		}
	}
		
	@Override
	public View BuildView(Context context) {
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setBackgroundColor(bgColor);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		lv = new ExpandableListView(context);
		lv.setBackgroundColor(bgColor);
		this.SetGroupIndicator(indicatorImgResource);
		
		// A zero cache color hint keeps the list from painting an opaque color behind rows while
		// scrolling, so bgColor stays visible.
		lv.setCacheColorHint(0);
		lv.setClickable(clickable);

		lv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)); 
		lv.setTag("ExpListView");

		if(handler != null) {
			lv.setAdapter(handler.GetExpListViewAdapter());
			lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if(ApplicationData.EP_DEBUG)
						Log.i("DefinesExpListView", "onChildClick(" + groupPosition + ", " + childPosition + ")");
						
					handler.DefinesExpListViewOnItemClick(v, groupPosition, childPosition);
					// Returning false reports the click as not consumed by this listener.
					return false;
				}
			});
		}
		else {
			// Without a handler the list is still added, but it has no adapter and no click
			// listener.
			Log.e("DefinesListView", "handler == null");
		}
		linLayout.addView(lv);
		
		return linLayout;
	}

	public ExpandableListView GetLv() {
		return lv;
	}
	
	public boolean ExpandGroup(int groupPos) {
		return lv.expandGroup(groupPos);
	}
	
	public boolean CollapseGroup(int groupPos) {
		return lv.collapseGroup(groupPos);
	}

	public void SetGroupIndicator(String imgResource){
		// An empty name is ignored and keeps any earlier choice; a name that resolves to resource
		// id 0 leaves the list's current indicator in place.
		if(imgResource.length() > 0){
			indicatorImgResource = imgResource;
			if(lv != null){
				int resID = ApplicationData.GetDrawableResource(imgResource, context);
				Resources res = context.getResources();
				if(resID!=0){
					Drawable drawable = res.getDrawable(resID);
					lv.setGroupIndicator(drawable);
				}
			}
		}
	}
}
