/*
 * Builds a horizontally scrolling bar of menu buttons, one for each top-level layout item after
 * the first. Each button is an icon above a one-line, ellipsized title, on the banner color. Each
 * button's view id is its layout index, which onClick uses to build the launch intent and read the
 * item's "url". GetView rebuilds the whole bar on every call and carries the previous bar's scroll
 * offset over through a static field. The feed reports a single item and ignores selection, timer
 * ticks and search terms.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreFeed extends	NowFeedClass
								 implements NowFeedInterface, NorbeRaLaunchFactoryHandler, View.OnClickListener {
 
	/**
	 * Horizontal scroll position saved from the previous MenuScrollView. It is static, so it is
	 * also kept across MoreFeed instances.
	 */
	private static int sv_offset = 0;
									 private MenuScrollView sv = null;
									 MoreFeed(Context context, NowFeedHandler handler) {
		super(context,handler);
	}
	protected void TimerUpdate() {}                               // do nothing
	 
    public void setHandler(NowFeedHandler handler) {nowFeedHandler = handler;}
    
 
	public int GetNumItems() {return 1;}
 
	public void Selected(Activity parent, Context context, int offset, String searchStr)

	{
	}
	public View GetView(NowActivity parent, 
                        Context context, 
                        int offset, 
                        String searchStr) {
		int size70 = EPUtility.PixelWidth(70);
		int size32 = EPUtility.PixelWidth(32);
		int size10 = EPUtility.PixelSize10();
		int size5 = EPUtility.PixelSize5();
		activity = parent;
		LayoutXml appLayoutXml = ApplicationData.GetLayoutXml(context);
		DefinesLayout definesLayout = appLayoutXml.GetLayout();
		
		ImageButton ib = null;
		LinearLayout hl = null;
		// This must be read before sv is replaced below. On the first call there is no old bar,
		// and the stored offset is kept.
		if (sv != null) {
			sv_offset = sv.GetXOffset();
		}
		
		sv = new MenuScrollView(context);
		
		sv.setHorizontalScrollBarEnabled(false);
		sv.setVerticalScrollBarEnabled(false);
		int bgColor = ApplicationData.Get(context).BANNER_COLOR;
		sv.setBackgroundColor(bgColor);	

		hl = new LinearLayout(context);		
		hl.setOrientation(LinearLayout.HORIZONTAL);
		// skip the now item
		int numMenus = appLayoutXml.GetNumSubItems(0);
		// Starts at 1 to skip item 0, the Now entry; with 5 layout items this makes 4 columns with
		// ids 1 to 4.
		for(int ii=1;ii<numMenus;ii++) {
			LinearLayout vl = new LinearLayout(context);
			vl.setOrientation(LinearLayout.VERTICAL);
			vl.setGravity(Gravity.BOTTOM);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			vl.setLayoutParams(params);
			 ib = null;
			// Loading the icon can fail, including running out of memory; the column then gets
			// only its title and no clickable button.
			try {                              
				ib = new ImageButton(context);                  
				int image = ApplicationData.GetDrawableResource(appLayoutXml.GetElement(ii).GetAttribute("img")+"_sta_w_xml", context);
				ib.setImageResource(image); 
			} catch (OutOfMemoryError err) {   
				Log.e("MoreFeed","OutOfMemoryError: "+err.getLocalizedMessage());
			} catch (Exception err) {        
				Log.e("MoreFeed","Exception: "+err.getLocalizedMessage());
			}                                  
			if (ib != null) {
				// The id is the layout index, read back in onClick to choose the menu item.
				ib.setId(ii); // first one is NOW              				
				ib.setPadding(size10,size10,size10,size5);
				// resize the image                     
				ib.setMinimumWidth(size32);
				ib.setMinimumHeight(size32);
				// cap the size
				ib.setMaxWidth(size32);
				ib.setMaxHeight(size32);
				ib.setBackgroundColor(Color.TRANSPARENT);
				ib.setOnClickListener(this);
				vl.addView(ib);
			}                        
			TextView tv = new TextView(context);
			tv.setText(definesLayout.GetLayoutTitle(ii));
			tv.setPadding(size5, 0, size5, size5);
			tv.setLines(1);
			tv.setSingleLine(true);
			tv.setMinimumHeight(14);
			tv.setMinimumWidth(size70);
			tv.setMaxWidth(size70);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10.0f);
			tv.setGravity(Gravity.CENTER);
			vl.addView(tv);				
			hl.addView(vl);
		}// for

		sv.addView(hl);
		// Restores the scroll position saved before the rebuild.
		sv.SetScrollX(sv_offset);
		return sv;
	}

	public void onClick(View v) {
		// The button id is the layout index set in GetView.
		int pos = v.getId();
		// preload an intent for the menu item
		Intent intent = NorbeRaActivity.CreateIntent(context, pos);
		if (intent != null) {
			// add the url if present		
			LayoutXml appLayoutXml = ApplicationData.GetLayoutXml(context);
			String url = appLayoutXml.GetElement(pos).GetAttribute("url");
			if (url != null) {
				if (!url.equals("")) {
					intent.putExtra("url",url);
				}
			}
			try {
				// An HTTP url opens through ACTION_VIEW instead of the built intent. Otherwise the
				// intent, with any url extra, starts for a result. If no activity can handle it,
				// the error is only logged.
				if (EPUtility.IsHTTP(url)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));				
				} else {
					activity.startActivityForResult(intent,0);
				}
			} catch (ActivityNotFoundException e) {
				Log.e("MoreFeed","ActivityNotFoundException: "+e);
			}
		}
	}
	
	/*
	 * RespondsToQueryType
	 * See interface NowFeedInterface
	 * Check input queryType to see if the data from the feed 
	 * needs to be resorted
	 */
	public boolean RespondsToQueryType (NowFeedQueryType queryType) {
		// Only the date-time query type is reported as handled.
		return (queryType == NowFeedQueryType.NowFeedQueryDateTime);
	}

	/*
	 * SetSearchTerm
	 * See interface NowFeedInterface
	 * Set the search term.
	 * The More feed does not actually do anything with it.
	 */
	public void SetSearchTerm(String inputTerm) {}

}// end of class
