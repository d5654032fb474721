/*
 * Builds a full-size vertical layout in the view's bgColor and puts in it the single view that its
 * handler returns. SetHandler must be called before BuildView, which asks the handler once.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A plain screen area whose content view comes from its handler.
 */
public class DefinesBasicView extends DefinesView {

	private DefinesBasicViewHandler handler = null;

	public DefinesBasicView(Context context)
	{
		super(context);
	}

	public void SetHandler(DefinesBasicViewHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public View BuildView(Context context)
	{
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setBackgroundColor(bgColor);
		linLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view = linLayout;

		// Without a handler, or when the handler returns null, the screen area stays an empty
		// coloured layout.
		if (handler != null)
		{
			View content = handler.DefinesBasicViewItemView();
			if (content != null)
			{
				linLayout.addView(content);
			}
		}
		else
		{
			Log.e("DefinesBasicView", "handler == null");
		}

		return view;
	}
}
