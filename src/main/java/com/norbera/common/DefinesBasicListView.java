/*
 * Turns a handler's item count, labels and icon strings into a clickable, transparent ListView.
 * BuildView reads every item from DefinesBasicListViewHandler up front into two parallel lists and
 * hands them to CustomDownloadIconTextAdapter. Each row tap goes back to the same handler with the
 * row's view and position.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class DefinesBasicListView extends DefinesView {
	/**
	 * Supplies the items and receives the clicks; while it is null, BuildView returns null instead
	 * of a list.
	 */
	private DefinesBasicListViewHandler handler;
	public DefinesBasicListView(Context context) {
		super(context);
	}
	public DefinesBasicListView(NorbeRaElement elem, Context context) {
		super(elem, context);
	}
	
	public DefinesBasicListView(NorbeRaElement elem, Context context, DefinesBasicListViewHandler handler) {
		super(elem, context);
		this.handler = handler;
	}
	
	public void SetHandler(DefinesBasicListViewHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public View BuildView(Context context) {
		ListView lv;
		if(handler == null) {
			lv = null;
		}
		else {
			ArrayList<String> itemNames = new ArrayList<String>();
			ArrayList<String> itemUrls = new ArrayList<String>();

			// The count is read once here, so items the handler adds later appear only after
			// BuildView runs again.
			int num = handler.NumDefinesListViewItems();
			// Both lists get exactly one entry per index, so adapter position idx matches handler
			// index idx.
			for(int idx = 0; idx < num; idx++) {
				itemNames.add(handler.DefinesListViewText(idx));
				String baseUrl = handler.DefinesListViewIcon(idx);
				if (baseUrl.startsWith("http")) {
					itemUrls.add(baseUrl);
				} else if (baseUrl.length() > 0) {
					itemUrls.add(baseUrl);
				} else {
					itemUrls.add("");
				}
			}

			lv = new ListView(context);
			lv.setClickable(true);
			lv.setBackgroundColor(Color.TRANSPARENT);
			
			lv.setId(100);
			lv.setAdapter(new CustomDownloadIconTextAdapter(itemNames, itemUrls));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View v, int pos, long id) {
					if(ApplicationData.EP_DEBUG)
						Log.i("NorbeRaActivity", "onItemClick()");
					
					handler.DefinesListViewOnItemClick(v, pos);
				}

			});
		}
		return lv;
	}
}
