package com.norbera.common;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling menu strip that can be put back at a saved offset.
 */
public class MenuScrollView extends HorizontalScrollView {

	private int pendingScrollX = -1;

	public MenuScrollView(Context context)
	{
		super(context);
	}

	public int GetXOffset()
	{
		return getScrollX();
	}

	/**
	 * Scrolls to x; before the first layout the strip has no width, so it is done after that layout.
	 */
	public void SetScrollX(int x)
	{
		if (getWidth() > 0)
		{
			scrollTo(x, 0);
		}
		else
		{
			pendingScrollX = x;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (pendingScrollX >= 0)
		{
			scrollTo(pendingScrollX, 0);
			pendingScrollX = -1;
		}
	}
}
