package com.norbera.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Groups the items of one day into buckets: each bucket holds the ids of items whose times overlap
 * (directly or through each other), which the day view draws side by side.
 */
public class BucketAlgorithm
{
	/**
	 * Fills out with the buckets of date's items, in start order. A bucket holds at most
	 * maxPerBucket ids; further overlapping items are left out. Returns the number of buckets.
	 */
	public int Run(final BucketObject obj, String date, ArrayList<ArrayList<String>> out, int maxPerBucket)
	{
		ArrayList<Integer> dayItems = new ArrayList<Integer>();
		for (int idx = 0; idx < obj.GetCount(); idx++) {
			if (obj.GetDate(idx).equals(date))
				dayItems.add(idx);
		}
		Collections.sort(dayItems, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int diff = obj.GetStart(a) - obj.GetStart(b);
				return diff != 0 ? diff : obj.GetEnd(a) - obj.GetEnd(b);
			}
		});

		ArrayList<String> bucket = null;
		int bucketEnd = 0;
		for (int idx : dayItems) {
			if (bucket == null || obj.GetStart(idx) >= bucketEnd) {
				bucket = new ArrayList<String>();
				out.add(bucket);
				bucketEnd = 0;
			}
			if (bucket.size() < maxPerBucket)
				bucket.add(obj.GetId(idx));
			bucketEnd = Math.max(bucketEnd, obj.GetEnd(idx));
		}
		return out.size();
	}
}
