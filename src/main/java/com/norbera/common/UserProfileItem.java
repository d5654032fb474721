/*
 * Holds one user-profile record of ten string fields and converts it to and from database rows.
 * Init(Cursor) reads columns 0 to 9 in the same order that GetFieldList names them and GetValList
 * emits the values, so all three must stay aligned; the table field maps to the "eptable" column.
 */
package com.norbera.common;

import android.database.Cursor;

import java.util.ArrayList;

public class UserProfileItem  extends TableData {
	String confid = ""; 
	String user = "";
	String perm = "";
	String table = "";
	String type = "";
	String tid = "";
	String idx = "";
	String ts = "";
	String oper = "";
	String val = "";
	
	@Override
	public boolean Init(Cursor cursor) {
		this.confid = cursor.getString(0);
		this.user = cursor.getString(1);
		this.perm = cursor.getString(2);
		this.table = cursor.getString(3);
		this.type = cursor.getString(4);
		this.tid = cursor.getString(5);
		this.idx = cursor.getString(6);
		this.ts = cursor.getString(7);
		this.oper = cursor.getString(8);
		this.val = cursor.getString(9);
		
		return( (this.confid != null) && !this.confid.equals(""));
	} // Init 

	/**
	 * Sets all ten fields as given, without the confid check that the cursor version applies.
	 */
	public void Init(String confid, String user, String perm, String table, String type, String tid,  String idx, String ts, String oper, String val)
	{
		this.confid = confid;
		this.user = user;
		this.perm = perm;
		this.table = table;
		this.type = type;
		this.tid = tid;
		this.idx = idx;
		this.ts = ts;
		this.oper = oper;
		this.val = val;
	}
	
	public String GetConfid ()		{ return this.confid; 	}
	public String GetUser () 		{ return this.user;	}
	public String GetPerm ()		{ return this.perm;	}
	public String GetTable ()		{ return this.table;	}
	public String GetType ()		{ return this.type;	}
	public String GetTid ()		{ return this.tid;	}
	public String GetIdx ()		{ return this.idx;	}
	public String GetTS ()			{ return this.ts;	}
	public String GetOper ()		{ return this.oper;	}
	public String GetVal ()		{ return this.val;	}

	public void SetConfid (String confid)	{ this.confid = confid;	}	
	public void SetUser   (String user)		{
		this.user = user;
		}	
	public void SetPerm   (String perm)	{
		this.perm = perm;
		}	
	public void SetTS     (String ts)		{ this.ts = ts;	}	


    // Must override to initialize field list.
    @Override
    public ArrayList<String> GetFieldList() {
	    	ArrayList<String> fieldList = new ArrayList<String>();
		// This order defines the positional mapping used by Init(Cursor) and GetValList.
		fieldList.add("confid");
		fieldList.add("user");
		fieldList.add("perm");
		// The column is named eptable while the field it holds is table.
		fieldList.add("eptable");
		fieldList.add("type");
		fieldList.add("tid");
		fieldList.add("idx");
		fieldList.add("ts");
		fieldList.add("oper");
		fieldList.add("val");

		return(fieldList);
	} // GetFieldList

	@Override
	public ArrayList<String> GetValList() {
		ArrayList<String> valList = new ArrayList<String>();

		// Values follow GetFieldList's order, so index i of each list describes the same column.
		valList.add(this.confid);
		valList.add(this.user);
		valList.add(this.perm);
		valList.add(this.table);
		valList.add(this.type);
		valList.add(this.tid);
		valList.add(this.idx);
		valList.add(this.ts);
		valList.add(this.oper);
		valList.add(this.val);

		return(valList);
	}
}
