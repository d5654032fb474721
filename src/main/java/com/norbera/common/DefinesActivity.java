package com.norbera.common;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Node;

/**
 * One activity definition of the activity XML: attribute "s" is its name, "activity" names its
 * base definition and "url" its page; its first child element names the view that the screen
 * gets (ListView, ExpListView, GalleryView, BasicView, BasicListView, ScrollView, WebView).
 */
public class DefinesActivity extends NorbeRaXml {

	private Context context;
	private DefinesView definesView = null;

	public DefinesActivity(NorbeRaElement elem, Context context)
	{
		super(elem, "Activity");
		this.context = context;
	}

	public String GetName()
	{
		return GetAttr("s");
	}

	/**
	 * The screen's root view, made once per definition object; null when the definition names no
	 * known view.
	 */
	public DefinesView GetDefinesView()
	{
		if (definesView == null && elem != null)
		{
			for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					definesView = NorbeRaViewFactory.CreateDefinesView(context, n.getNodeName());
					break;
				}
			}
			if (definesView == null)
			{
				Log.e("DefinesActivity", "No view defined for activity: " + GetName());
			}
		}
		return definesView;
	}
}
