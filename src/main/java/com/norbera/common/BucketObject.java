package com.norbera.common;

/**
 * Items that BucketAlgorithm groups into buckets of overlapping times and that the schedule day
 * view draws. An index is a position in the object's item list.
 */
public interface BucketObject
{
	int GetCount();
	String GetDate(int index);
	int GetIndex(String id);
	void SetIndex(int index, String date);
	int GetStart(int index);
	int GetEnd(int index);
	String GetId(int index);
	int GetColor(int index);
	String GetName(int index);
	String GetSubName(int index);
	boolean Gradient();
	String GetPersonal(int index);
}
