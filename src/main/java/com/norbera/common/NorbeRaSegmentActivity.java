package com.norbera.common;

import android.os.Bundle;

/**
 * The "Seg" screens: the layout item named by the extra "name" shown as segment tabs, one per
 * sub-layout, like the segments NorbeRaActivity.CreateSegmentIntent opens.
 */
public class NorbeRaSegmentActivity extends NorbeRaTabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		String name = getIntent().getStringExtra("name");
		DefinesLayout layout = ApplicationData.GetLayoutXml(this).GetLayout();
		for (int idx = 0; idx < layout.GetNumLayoutItems(); idx++) {
			if (layout.GetLayoutName(idx).equals(name))
				getIntent().putExtra("layoutIndex", idx);
		}
		super.onCreate(savedInstanceState);
	}
}
