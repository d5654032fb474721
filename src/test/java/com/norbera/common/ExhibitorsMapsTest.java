/*
 * Drives the exhibitor and map screens of the sample event through the app harness and compares
 * their rows and text with the sample data. MapImage finds the map picture by collecting
 * ImageViews and returning the first visible one whose drawable is wider than 100 pixels.
 */
package com.norbera.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Exhibitors by category, an exhibitor with its locations, media and sessions; the maps and a map. */
public class ExhibitorsMapsTest extends AppHarness
{
	@Test
	public void exhibitorListAndExhibitorWithAllLocations() throws Exception
	{
		Activity list = MoreItem("Exhibitors");
		// Seven rows: two category headers and five exhibitors, each shown as name | locations.
		Until(() -> ListRows(list).size() == 7);
		List<String> rows = ListRows(list);
		assertEquals(Arrays.asList("Platinum Sponsors", "Northwind Labs | Booth 1", "Woodgrove Systems | Booth 2",
				"Exhibitors", "Contoso Data | Booth 3,Lounge", "Fabrikam Studio | Booth 4", "Tailspin Apps | Booth 4"), rows);

		// Row 4 is Contoso Data, the exhibitor with two locations.
		TapRow(list, 4);
		Activity exhibitor = Started(list);
		// Two locations: a Locations block; the media and session blocks after it are all there.
		rows = ListRows(exhibitor);
		// The first three rows are skipped; the rest must match exactly.
		assertEquals(Arrays.asList("Locations", "Booth 3", "Lounge", "Media", "Venue Guide | How to find your way around.",
				"Sessions", "Future Panel | 1:30 PM-2:30 PM  Mar 16 | Room B"), rows.subList(3, rows.size()));

		TapRow(exhibitor, rows.indexOf("Lounge"));
		Activity map = Started(exhibitor);
		assertEquals("Conference Level | Lounge | ", Text(map));
		assertTrue("the map's image shows", MapImage(map) != null);
	}

	@Test
	public void mapsAndMap() throws Exception
	{
		Activity list = MoreItem("Maps");
		assertEquals(Arrays.asList("Conference Level", "Expo Floor"), ListRows(list));

		TapRow(list, 1);
		Activity map = Started(list);
		assertEquals("Expo Floor | ", Text(map));
		assertTrue("the map's image shows", MapImage(map) != null);
	}

	static Object MapImage(Activity map)
	{
		List<ImageView> images = new ArrayList<>();
		Find(map.getWindow().getDecorView(), ImageView.class, images);
		// Only a shown drawable wider than 100 pixels counts; null means no such image is shown.
		for (ImageView iv : images)
			if (iv.isShown() && iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 100)
				return iv.getDrawable();
		return null;
	}
}
