/*
 * Holds a comma-separated id string and splits it into ids on first access, caching the result;
 * Init replaces the string and drops the cache, so the next read splits again.
 */
package com.norbera.common;

public class TableDataListItem {

	private String ids = "";
	private String[] idList;
	private String idListStr;
	
	TableDataListItem()
	{
	}
	
	void Init(String initIds)
	{
		this.ids = initIds;
		this.idList = null;
		this.idListStr = "";
	}
	
	int GetNum()
	{
		Get(0);
		int num = 0;
		if (this.idList != null)
			num = this.idList.length;
		return num;
	}
	
	String Get(int i)
	{
		if (this.idList == null) {
			
			if (this.ids != null) {
				
				if (this.ids.length() == 0)
					this.idList = null;
				else
					this.idList = this.ids.split(",");
			}
		}
		
		if (this.idList == null)
			return "";
		
		if (i >= this.idList.length)
			return "";
		
		return this.idList[i];
	}
	
	/**
	 * Builds a quoted, comma-joined list, so "a,b" gives 'a','b' and an empty id string gives an
	 * empty result.
	 */
	String Get()
	{
		this.idListStr = "";
		
		for (int i = 0; i < GetNum(); ++i) {
			if (i > 0)
				this.idListStr += ",";
			this.idListStr += "'";
			this.idListStr += Get(i);
			this.idListStr += "'";
		}
		
		return this.idListStr;
	}
	
}
