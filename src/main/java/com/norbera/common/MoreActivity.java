/*
 * Shows the items under the first top-level element of the shared defines XML as a list screen,
 * starting baseIndex items in. Each row's icon and label come from that element's "img" and "s"
 * attributes. A tap builds an intent from "s", passes any non-empty "url" attribute as an extra,
 * and starts it for a result.
 */
package com.norbera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/*
 * MoreActivity
 * Implements the More screen
 */
public class MoreActivity extends NorbeRaActivity 
	implements DefinesBasicListViewHandler {
	
    private int baseIndex = 0;						// offset into the submenu items
    private DefinesXml definesXml = null;
	/*
	 * BuildActivityAfterViewsCreated
	 * @OVERRIDE
	 * See NorbeRaActivity
	 * Build the view after the subclasses have been created.
	 */	
	protected boolean BuildActivityAfterViewsCreated() {return true;}
	
	public void CallDidYouKnow(Context context,int pos) {
		// not used on this page
	}

	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {   

		definesXml = ApplicationData.GetDefinesXml(this.getBaseContext());
		bList = true;
		return true;
	}
	public int NumDefinesListViewItems() {
		// Returns -1 until BeforeActivityCreated has loaded the XML. Otherwise it returns the
		// child count less the offset; for example, 6 children with baseIndex 0 gives 6 rows.
		if (definesXml == null) return -1;
		return definesXml.GetNumSubItems(0)-baseIndex;
	}

	public String DefinesListViewIcon(int pos) {
		return "images/"+definesXml.GetElement(0,baseIndex+pos).GetAttribute("img")+"_sta_b.png";
	}

	public String DefinesListViewText(int pos) {
		String str = definesXml.GetElement(0,baseIndex+pos).GetAttribute("s");
		
		// The intent is built only to test the name: a row whose "s" yields no intent is labelled
		// "Invalid".
		Intent intent = NorbeRaActivity.CreateIntent(this.getBaseContext(), str);
		if (intent == null) {
			return "Invalid";
		}
		return definesXml.GetElement(0,baseIndex+pos).GetAttribute("s");
	}

	public void DefinesListViewOnItemClick(View v, int position) {
		String str = definesXml.GetElement(0,baseIndex+position).GetAttribute("s");
		if (ApplicationData.EP_DEBUG) {
    		Log.i("MoreActivity","DefinesListViewOnItemClick: "+definesXml.GetElement(position).GetAttribute("s"));
    	}
		Intent intent = NorbeRaActivity.CreateIntent(this.getBaseContext(), str);
		// Taps on such rows are ignored.
		if (intent == null) {
			return;
		}
		String url = definesXml.GetElement(0,baseIndex+position).GetAttribute("url");
		if (url != null) {
			if (!url.equals("")) {
				intent.putExtra("url",url);
			}
		}		
		startActivityForResult(intent,0);
	}
	
	protected boolean HasHandler() {return true;}
	
	protected DefinesView SetHandler(DefinesView dv) {
		((DefinesBasicListView) dv).SetHandler(this);
		return dv;
	}
	
}// end of class
