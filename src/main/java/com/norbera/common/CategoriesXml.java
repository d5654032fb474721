package com.norbera.common;

import java.util.Arrays;

/**
 * The agenda categories: "Category" elements under "Categories", with attributes "id", "s" (the
 * name, also the agenda's categoryid value) and "c" (its colour, "#RRGGBB").
 */
public class CategoriesXml extends NorbeRaXml
{
	public CategoriesXml(String path)
	{
		super(path, "Categories", Arrays.asList("Category"), true);
	}

	public String GetCategoryName(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("s"));
	}

	public String GetCategoryColor(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("c"));
	}

	/**
	 * The colour of the category with this name, "" when there is none.
	 */
	public String GetCategoryColor(String categoryName)
	{
		for (int idx = 0, num = GetNumItems(); idx < num; idx++)
		{
			if (GetCategoryName(idx).equals(categoryName))
			{
				return GetCategoryColor(idx);
			}
		}
		return "";
	}
}
