package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Base for one row of table data, filled from a database cursor by Init.
 */
abstract public class TableData {

	abstract boolean Init(Cursor cr);

	protected ArrayList<String> GetFieldList()
	{
		return null;
	}

	protected ArrayList<String> GetValList()
	{
		return null;
	}

	// search a list of values for a one to many fk lookup
	// return corresponding fk val from lookupListVal and lookupListFK
	void TableLookup(String dataVal, String split, ArrayList<String> lookupListVal, ArrayList<String> lookupListFK, ArrayList<String> Fklist)
	{
		// A null value adds one empty entry, so the output still gets a slot.
		if (dataVal == null)
			Fklist.add("");

		else {
			
			// The separator is used as a regex. A value made only of separators yields no ids, and
			// nothing is added.
			String[] ids = dataVal.split(split);
			if (ids.length == 0)
				return;
			for (int i = 0; i< ids.length; ++i) {

				// Every matching position adds its FK, in id order. With ids "3,7", vals ["7","3"]
				// and FKs ["b","a"], the result is "a","b".
				for (int j = 0; j < lookupListVal.size(); ++j) {

					String val = lookupListVal.get(j);
					if (ids[i].equals(val))
						Fklist.add(lookupListFK.get(j));
				}
			}
		}
	}
	
	// expects HH:MM:SS, optionally preceded by a date and a space;
	// returns 0 when the time part does not have three elements
	int TimeSinceMidnight (String str)
	{
		int num_elems;
		int minutes_since = 0;
		String val;
		String elems[];
		String time_separator = ":";
		
		// handles this case: 03-21-2007 14:00:00
		elems = str.split(" ");
		num_elems = elems.length;
		
		// handles mysql time format 
		if (num_elems == 1) {
			// Seconds are ignored: "14:30:00" gives 14*60+30 = 870. A non-numeric part throws
			// NumberFormatException.
			elems = elems[0].split(time_separator);
			// ok: we have HH:MM:SS
			if (elems.length == 3) {
				// to get hours, convert to min
				minutes_since = Integer.parseInt(elems[0]) * 60;
				// to get minutes
				minutes_since += Integer.parseInt(elems[1]);
			}
			
		} else if (num_elems == 2) {
			elems = elems[1].split(time_separator);
			// ok: we have HH:MM:SS
			if (elems.length == 3) {
				// to get hours, convert to min
				minutes_since = Integer.parseInt(elems[0]) * 60;
				// to get minutes
				minutes_since += Integer.parseInt(elems[1]);
			}
			
		}
		return minutes_since;
	}
	
}
