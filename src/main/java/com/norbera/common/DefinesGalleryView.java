package com.norbera.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

/**
 * Horizontally swiped pages (days, contact cards) from the handler's adapter; the page that
 * becomes current is reported to the handler.
 */
public class DefinesGalleryView extends DefinesView {

	private DefinesGalleryViewHandler handler = null;
	private Gallery gallery = null;
	private int pos = 0;

	public DefinesGalleryView(Context context)
	{
		super(context);
	}

	public void SetHandler(DefinesGalleryViewHandler handler)
	{
		this.handler = handler;
	}

	public int GetPos()
	{
		if (gallery != null && gallery.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		{
			pos = gallery.getSelectedItemPosition();
		}
		return pos;
	}

	/**
	 * Shows page idx; before BuildView it becomes the first page shown.
	 */
	public void MoveTo(int idx)
	{
		pos = idx;
		if (gallery != null)
		{
			gallery.setSelection(idx, true);
		}
	}

	@Override
	public View BuildView(Context context)
	{
		gallery = new Gallery(context);
		gallery.setBackgroundColor(bgColor);
		// Takes the height the other children of a column leave over
		gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		gallery.setSpacing(0);
		view = gallery;

		if (handler != null)
		{
			gallery.setAdapter(handler.GetGalleryViewAdapter());
			if (pos > 0 && pos < gallery.getCount())
			{
				gallery.setSelection(pos);
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
				{
					pos = position;
					handler.OnItemSelected(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
		}
		else
		{
			Log.e("DefinesGalleryView", "handler == null");
		}

		return view;
	}
}
