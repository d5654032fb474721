package com.norbera.common;

import java.util.Arrays;

/**
 * The exhibitor categories, in display order: "Category" elements under "ExhCategories", with
 * attributes "s" (the name, also the exhibitors' type value) and "type" ("preview" shows logo
 * cells, anything else text cells).
 */
public class ExhCategoriesXml extends NorbeRaXml
{
	public ExhCategoriesXml(String path)
	{
		super(path, "ExhCategories", Arrays.asList("Category"), true);
	}

	public int GetNumCategories()
	{
		return GetNumSubItems(0);
	}

	public String GetTypeName(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("s"));
	}

	public String GetType(int index)
	{
		NorbeRaElement elem = GetElement(index);
		return (elem == null ? "" : elem.GetAttribute("type"));
	}
}
