package com.norbera.common;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

/**
 * The schedule day view's items (scheduled sessions and personal meetings) as a BucketObject. It
 * wraps the caller's list without copying it, so an index is a position in that list.
 */
public class BucketSchedule implements BucketObject
{
	private ArrayList<DateTimeItem> items;
	private CategoriesXml categories;

	public BucketSchedule(ArrayList<DateTimeItem> items, CategoriesXml categories)
	{
		this.items = items;
		this.categories = categories;
	}

	public int GetCount()
	{
		return items.size();
	}

	public String GetDate(int index)
	{
		return items.get(index).GetDate();
	}

	public int GetIndex(String id)
	{
		for (int idx = 0; idx < items.size(); idx++) {
			if (items.get(idx).GetId().equals(id))
				return idx;
		}
		if (ApplicationData.EP_DEBUG) Log.i("BucketSchedule", "No item with id: " + id);
		return -1;
	}

	/**
	 * Each item lies on one day, so its times need nothing from the day being drawn.
	 */
	public void SetIndex(int index, String date)
	{
	}

	// "HH:MM:SS" as minutes since midnight
	static int Minutes(String time)
	{
		String[] parts = time.split(":");
		try {
			return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
		} catch (NumberFormatException e) {
			Log.e("BucketSchedule", "Invalid time: " + time);
			return 0;
		}
	}

	public int GetStart(int index)
	{
		return Minutes(items.get(index).GetStart());
	}

	public int GetEnd(int index)
	{
		return Minutes(items.get(index).GetStop());
	}

	public String GetId(int index)
	{
		return items.get(index).GetId();
	}

	/**
	 * The colour of the item's (first) category; gray when it has none or it does not parse.
	 */
	public int GetColor(int index)
	{
		int color = Color.GRAY;
		String category = items.get(index).GetCategory().split(",")[0].trim();
		if (categories != null && category.length() > 0) {
			String colorStr = categories.GetCategoryColor(category);
			try {
				color = Color.parseColor(colorStr);
			} catch (Exception ex) {
				Log.e("BucketSchedule", "Unable to parse color: " + colorStr);
			}
		}
		return color;
	}

	public String GetName(int index)
	{
		return items.get(index).GetTitle();
	}

	public String GetSubName(int index)
	{
		return items.get(index).GetLocation();
	}

	public boolean Gradient()
	{
		return false;
	}

	public String GetPersonal(int index)
	{
		return items.get(index).GetPersonal();
	}
}
