/*
 * Shows one map image below a header with the map's name. When a location is given, its name sits
 * above the image and a red dot marks it. BeforeActivityCreated reads the extras, and when there
 * is a location it replaces the map name with the name of the map that holds it. SetHandler stacks
 * the header over the basic view. DefinesBasicViewItemView builds that view's content in a scroll
 * view from MapBitmap.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One map of the maps XML: the map that holds the location in the extra "location" (marked on
 * it), or the map named by the extra "map".
 */
public class MapActivity extends NorbeRaActivity implements DefinesBasicViewHandler
{
	private DefinesTitleButtonHeaderView resultsHeaderView = null;
	private MapsXml mapsXml = null;
	String location = "";
	String mapName = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		mapsXml = ApplicationData.GetMapsXml(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("location") != null)
				location = extras.getString("location");
			if (extras.getString("map") != null)
				mapName = extras.getString("map");
		}
		// A location overrides the map extra. When no map holds it, the name becomes empty and the
		// header falls back to string 127.
		if (mapsXml != null && location.length() > 0)
			mapName = mapsXml.FindMapNameForLocation(location);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view)
	{
		Context context = getBaseContext();
		DefinesBasicView basicView = (view != null ? (DefinesBasicView) view : new DefinesBasicView(context));
		basicView.SetHandler(this);

		DefinesLinearView mainLayout = new DefinesLinearView(context, false);
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// The header shows the name decided in BeforeActivityCreated, so that step must run before
		// this one.
		resultsHeaderView.SetText(mapName.length() > 0 ? mapName : EPLocal.GetString(127));
		mainLayout.AddDefinesView(resultsHeaderView, context);
		mainLayout.AddDefinesView(basicView, context);
		return mainLayout;
	}

	// The map's image with the location, when given, marked by a red dot
	Bitmap MapBitmap()
	{
		// Level 0 holds the Map elements and level 1 the Loc elements of all maps. An unknown or
		// empty map name finds no map and gives null.
		for (int idx = 0; mapsXml != null && idx < mapsXml.GetNumSubItems(0); idx++) {
			NorbeRaElement map = mapsXml.GetElement(0, idx);
			if (map.GetAttribute("s").equals(mapName)) {
				Bitmap bmp = ApplicationData.GetBitmap(map.GetAttribute("img"), this);
				if (bmp == null || location.length() == 0)
					return bmp;
				// Canvas can draw only on a mutable bitmap, so the dot goes on a mutable ARGB_8888
				// copy.
				bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				// Every Loc named like the location gets a dot of radius 8 at its x and y, in the
				// image's pixels.
				for (int loc = 0; loc < mapsXml.GetNumSubItems(1); loc++) {
					NorbeRaElement elem = mapsXml.GetElement(1, loc);
					if (elem.GetAttribute("s").equals(location)) {
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.RED);
						new Canvas(bmp).drawCircle(Float.parseFloat(elem.GetAttribute("x")), Float.parseFloat(elem.GetAttribute("y")), 8, paint);
					}
				}
				return bmp;
			}
		}
		return null;
	}

	public View DefinesBasicViewItemView()
	{
		Context context = getBaseContext();
		ScrollView scrollView = new ScrollView(context);
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setOrientation(LinearLayout.VERTICAL);

		if (location.length() > 0) {
			DefinesTextView locView = new DefinesTextView(context);
			locView.SetText(location);
			locView.SetBold(true);
			locView.SetTextSize(18);
			locView.SetPadding(10, 10, 10, 10);
			verLayout.addView(locView.BuildView(context));
		}

		// Without a bitmap, only the location's name is shown, if one was given.
		Bitmap bmp = MapBitmap();
		if (bmp != null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(bmp);
			imageView.setAdjustViewBounds(true);
			verLayout.addView(imageView);
		}
		scrollView.addView(verLayout);
		return scrollView;
	}

	@Override
	public void CallDidYouKnow(Context context, int tab)
	{
	}
}
