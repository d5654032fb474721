/*
 * Keeps a per-conference SQLite store of user profile items, each addressed by table, type, tid
 * and idx, and keeps it in step with a server. Local writes go through AddItem, which stamps every
 * row with UTC seconds. Sync and Login gather rows changed since the saved local time stamp into
 * the shared itemList buffer, turn them into XML and post it. The HttpPostFile callbacks then
 * apply the server's reply (store, remove or discoverable items), notify registered handlers and
 * re-arm the Handler timer that calls Sync again. The static myid and bSync are shared by every
 * instance, and the current conference id from ApplicationData scopes nearly every query.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Of the AsyncTask hooks, doInBackground only logs. onPostExecute calls TimerUpdate, so running
 * the task leads into Sync on the UI thread.
 */
public class UserProfile extends AsyncTask<URL, Context, String> implements HttpPostFileHandler {
	
	/**
	 * The constructor loads this from the system item with table "user", type "id" and tid "". It
	 * is replaced whenever a server reply names a different user.
	 */
	private static String myid = "";
	
	/**
	 * Values of the perm column. PERM_SYSTEM rows are never uploaded and survive
	 * DeleteAllUserData. MarkMessagesAsRead turns PERM_FROM_NEW into PERM_FROM_OLD. Incoming
	 * PERM_DISC items are routed to ProcessDiscoverableData instead of the userprofile table.
	 */
	public final static String PERM_FROM_OLD  = "ofrom";
	public final static String PERM_FROM_NEW  = "nfrom";
	public final static String PERM_TO_OLD   = "oto";
	public final static String PERM_TO_NEW   = "nto";
	public final static String PERM_PRIVATE  = "privt";
	public final static String PERM_PUBLIC   = "pub";
	public final static String PERM_UNPUBLIC = "unpub";
	public final static String PERM_SYSTEM   = "priv";
	public final static String PERM_DISC     = "disc";

	/**
	 * Error codes handed to NotifyUserProfileSyncFailure. Only UP_ERRCODE_INVALID_SERVER_RESPONSE
	 * is raised locally; server failures arrive as the numeric err string parsed in
	 * HttpPostFileReceived.
	 */
	public final static int UP_ERRCODE_NO_USER_EXISTS           = 1001;
	public final static int UP_ERRCODE_INCORRECT_PASSWORD       = 1002;
	public final static int UP_ERRCODE_USER_PASS_NOT_SET        = 1003;
	public final static int UP_ERRCODE_INACTIVE_USER            = 1004;
	public final static int UP_ERRCODE_UNKNOWN_AUTH_ERR         = 1005;
	public final static int UP_ERRCODE_TIMEOUT                  = 1010;
	public final static int UP_ERRCODE_INVALID_TIME_ERR         = 1011;
	public final static int UP_ERRCODE_INVALID_SERVER_RESPONSE  = 1035;
	
	long ts = 0;
	/**
	 * Time stamp of the newest row gathered for the current upload. It is written to settings only
	 * after a successful server reply.
	 */
	private String lastLocalTs = "0";
	
	/**
	 * Seconds between syncs. TimerStart multiplies it by 1000, so the default 20 gives 20000 ms.
	 * It is also sent in the XML header.
	 */
	public final static int DEFAULT_USERPROFILE_QUERY_RATE = 20;
	int serverQueryRate = DEFAULT_USERPROFILE_QUERY_RATE;
	
	HttpPostFileUpload userProfilePostUpload = null;
	/**
	 * Listeners notified after each sync. Register keeps each instance in the list at most once,
	 * compared by identity.
	 */
	LinkedList<UserProfileHandler> handlerList = new LinkedList(); 
	/**
	 * Preallocated, reusable buffer of UserProfileItem rows for uploads. Its size (30) is passed
	 * to GetItemList, and BuildOutputXml reads the filled entries back by index.
	 */
	ArrayList<TableData> itemList = new ArrayList();
	NorbeRaDatabase db = null;
	Activity activity = null;
	
	private long mStartTime = 0;

    /**
     * When false, GetUserProfileItems leaves rows of type "schedule" out of the upload. The
     * constructor sets it to true.
     */
    boolean bEnableUserProfileScheduleSync;
    /**
     * Static switch flipped by HaltSync and ResumeSync. While false, Sync sends nothing, but the
     * timer keeps firing.
     */
    public static boolean bSync;

	// need handler for callbacks to the UI thread
    private Handler mHandler = new Handler();
	
    /**
     * Used by BuildOutputXml to build the path of the XML file under the app's private files
     * directory.
     */
    String packageName = "";
	
	/**
	 * The context is cast to Activity, so only an Activity may be passed. Construction fills the
	 * buffer, picks the query rate, opens the database (creating its tables on first use), then
	 * loads myid and enables syncing.
	 */
	public UserProfile(Context context) {
		activity = (Activity)context;

		for(int i=0; i<30; i++) {
			itemList.add(new UserProfileItem());
		}
					
		// In test mode the rate becomes 1000000 seconds, about 11.6 days, which keeps periodic
		// syncs from happening in practice. TimerStart's product, 1000000000 ms, still fits in an
		// int.
		if(ApplicationData.GetDefine(context, "EP_APP_TESTMODE").equals("true")) {
			serverQueryRate = 1000000; // Disable
		} else {
			serverQueryRate = UserProfile.DEFAULT_USERPROFILE_QUERY_RATE;
		}
	
		packageName = context.getPackageName();
		
		// Open or create the database for user profile
		db = new NorbeRaDatabase(null, "userprofile.db", false);
		if(db.OpenFile(context)) {
			// Tables are created only when the database file is new. An existing file keeps
			// whatever schema it already has.
			if(db.Created()) {
				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "UserProfile db created successfully");
			
			    // The six-column primary key leaves out user, perm, ts, oper and val, so one row
			    // exists per conference, table, type, tid, idx and user. ts is declared varchar,
			    // and the queries here compare it against quoted strings; SetLastTimeStampBack
			    // casts it to an integer to do arithmetic.
			    String create_table_query =
					"CREATE TABLE userprofile (" +
					"confid   varchar(20)  NOT NULL," +
					"user     varchar(10)  NOT NULL," +
					"perm     varchar(5)   NOT NULL," +
					"eptable  varchar(10)  NOT NULL," +
					"type     varchar(10)  NOT NULL," +
					"tid      varchar(20)  NOT NULL," +
					"idx      varchar(10)  NOT NULL DEFAULT 0," +
					"ts       varchar(10)  NOT NULL," +
					"oper     varchar(10)  NOT NULL," +
					"val      text         NOT NULL," +
				    "PRIMARY KEY (confid, user, eptable, type, tid, idx)" +
				    ")";
			    
			    // A failed CREATE is only logged, and construction continues.
			    if(db.ExecQuery(create_table_query)) {
			    	Log.e("UserProfile", "UserProfile userprofile table created successfully");
			    } else {
			    	Log.e("UserProfile", "UserProfile userprofile table create failed");
			    }
			    
			    // Display names and image per user and conference. AddUserName and AddUserPhoto
			    // fill it from discoverable items.
			    create_table_query =
				    	"CREATE TABLE user (" +
						"confid   varchar(20)  NOT NULL," +
				    	"userid   varchar(10)  NOT NULL," +
				    	"first    varchar(60)  NOT NULL," +
				    	"last     varchar(60)  NOT NULL," +
				    	"image    varchar(40)  NOT NULL," +
				    	"PRIMARY KEY (confid, userid)" +
				    	")";
			    
			    if(db.ExecQuery(create_table_query)) {
				    Log.e("UserProfile", "UserProfile user table created successfully");
			    } else {
				    Log.e("UserProfile", "UserProfile user table create failed");
				}
			    
			    // One title and company row per user and conference.
			    create_table_query =
			    	"CREATE TABLE user_info_index (" +
					"confid   varchar(20)  NOT NULL," +
			    	"userid   varchar(10)  NOT NULL," +
			    	"title    varchar(120)  NOT NULL," +
			    	"company  varchar(120)  NOT NULL," +
			    	"PRIMARY KEY (confid, userid)" +
			    	")";
				
			    
			    if(db.ExecQuery(create_table_query)) {
				    Log.e("UserProfile", "UserProfile userinfo table created successfully");
			    } else {
				    Log.e("UserProfile", "UserProfile userinfo table create failed");
				}
			    
			    // attr is part of the key, so a user may hold many attribute rows.
			    create_table_query =
			    	"CREATE TABLE user_meta_index (" +
					"confid   varchar(20)  NOT NULL," +
			    	"userid   varchar(10)  NOT NULL," +
			    	"attr     varchar(50)  NOT NULL," +
			    	"val      text         NOT NULL," +
			    	"PRIMARY KEY (confid, userid, attr)" +
			    	")";
				
			    
			    if(db.ExecQuery(create_table_query)) {
				    Log.e("UserProfile", "UserProfile usermeta table created successfully");
			    } else {
				    Log.e("UserProfile", "UserProfile usermeta table create failed");
				}
			}
		} else {
			Log.e("UserProfile", "UserProfile db failed to open successfully");
		}
		
		// Assigned after the field initializer of userTable has already run. Java runs field
		// initializers before the constructor body, whatever their position in the class, so this
		// value stays.
		userTable = new UserTable(db, "user");
		
		// Get my ID
		myid = "";
		// GetItem only matches rows with oper "store" and the current confid. myid therefore stays
		// empty until a server reply has stored the id for this conference.
		UserProfileItem userItem = GetItem("user", "id", "");
		if(userItem != null) {
			myid = userItem.GetVal();
		}
		
		bEnableUserProfileScheduleSync = true;
		bSync = true;
		
	
	}
		
	public String GetMyId() {
		return myid;
	}

	public void SetActivity(Activity activity) {
		this.activity = activity;
	}
	
	private UserTable userTable = null;
	
	/**
	 * Recreates the wrapper if the field has been set to null.
	 */
	public UserTable GetTable() {
		// Just in case the user table was cleared
		if(userTable == null) {
			userTable = new UserTable(db, "user");
		}
		return userTable;
	}

	/**
	 * Reads through the application-wide instance from ApplicationData rather than this one.
	 * Logged in means the system item "uplogin"/"status" exists as a stored row with value
	 * "loggedin".
	 */
	public boolean IsLoggedIn() {
		boolean bLoggedIn = false;
		UserProfileItem upItem = ApplicationData.GetUserProfile().GetItem("system", "uplogin", "status");
		if(upItem != null && upItem.GetVal().equals("loggedin")) {
			bLoggedIn = true;
		}
			
		return bLoggedIn;
	}


	/**
	 * Deletes every userprofile row of the current conference except PERM_SYSTEM rows, so the
	 * stored id and login status survive. The user table is left untouched.
	 */
	public boolean DeleteAllUserData() {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "DELETE FROM userprofile WHERE confid = '";
		query += confid;
		query += "' AND perm !='";
		query += UserProfile.PERM_SYSTEM;
		query += "'";
		
		return db.ExecQuery(query);
	}
	
	/**
	 * Changes the perm of messages from userid from PERM_FROM_NEW to PERM_FROM_OLD and gives them
	 * a fresh time stamp. Because uploads select rows whose ts is at least the saved local stamp,
	 * the change is included in the next sync.
	 */
	public void MarkMessagesAsRead( String userid, Context context) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "UPDATE userprofile SET perm='";
		query += UserProfile.PERM_FROM_OLD;
		query += "', ts='";
		query += String.valueOf(EPUtility.GetUTCTimeInSec(context));
		query += "' WHERE eptable = 'message' AND tid='";
		query += userid;
		query += "' AND confid='";
		query += confid;
		query += "' AND perm='";
		query += UserProfile.PERM_FROM_NEW;
		query += "'";
		
		if(db.ExecQuery(query)) {
			if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "New messages successfully marked as read.");
		} else {
			Log.e("UserProfile", "Failed to mark new  messages as read.");
		}
	}
	
	/**
	 * Fills four lists in parallel, one entry per stored message row for tid userid. It returns
	 * vals.size() when GetList succeeds and 0 otherwise.
	 */
	public int GetMessages( String userid, ArrayList<String> vals, ArrayList<String> types, ArrayList<String> ts, ArrayList<String> perm) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT val, type, ts, perm FROM userprofile WHERE eptable ='message' AND tid='";
		query += userid;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store' ORDER BY idx ASC";
		
		boolean ret = db.GetList( query, vals, types, ts, perm );
		int num_items = 0;
		
		if( ret ) {
			num_items = vals.size();
		}
		
		return num_items;
	}
	
	/**
	 * Rows that share a tid but differ in idx each add an entry, so the same tid can appear more
	 * than once.
	 */
	public int GetFieldArrayFromType( String table, String type, ArrayList<String> field ) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT tid FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";
		
		boolean ret = db.GetList( query, field );
		int num_items = 0;
		
		if( ret ) {
			num_items = field.size();
		}
		
		return num_items;
	}
	
	// Get all items, removing duplicates
	public int GetDistinctFieldArrayFromType( String table, String type, ArrayList<String> field ) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT DISTINCT tid FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";
		
		boolean ret = db.GetList( query, field );
		int num_items = 0;
		
		if( ret ) {
			num_items = field.size();
		}
		
		return num_items;
	}
	
	// Get all items, removing duplicates, ordered by time stamp (highest to lowest)
	public int GetDistinctFieldArrayFromTypeOrderedByTs( String table, String type, ArrayList<String> field, ArrayList<String> ts) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT DISTINCT tid, ts FROM userprofile WHERE eptable = '";
		query += table;
		query += "' AND type ='";
		query += type;
		query += "'";
		query += " AND confid='";
		query += confid;
		query += "' AND oper='store' ORDER BY ts DESC";
		
		boolean ret = db.GetTwoLists( query, field, ts ) > 0;
		int num_items = 0;
		
		if( ret ) {
			num_items = field.size();
		}
		
		return num_items;
	}
	
	// Get all items, removing duplicates
	public int GetDistinctFieldArrayFromTypeAndPerm( String table, String type, String perm, ArrayList<String> field ) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT DISTINCT tid FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND perm ='";
		query += perm;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";
		
		boolean ret = db.GetList( query, field );
		int num_items = 0;
		
		if( ret ) {
			num_items = field.size();
		}
		
		return num_items;
	}
	
	// Get items changed after the given time stamp, one per time stamp
	public int GetFieldArrayFromTypeWithOperAndTs( String table, String type, ArrayList<String> field, ArrayList<String> oper, ArrayList<String> ts, String ots ) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT tid, oper, ts FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "'";
		query += " AND confid='";
		query += confid;
		query += "' AND ts > '";
		query += ots;
		query += "' GROUP BY ts";
		query += " ORDER BY ts ASC";
				
		int num_items = db.GetThreeLists(query, field, oper, ts);
		
		return num_items;
	}
		
	/**
	 * The size of items is passed to GetItemList together with 0 and "type". Callers therefore
	 * hand in a list already filled with TableData objects, as GetUserProfileItems does with
	 * itemList.
	 */
	public int GetItemArrayFromTable(String table, ArrayList<TableData> items ) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT * FROM userprofile WHERE eptable = '";
		query += table;
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";
		
		return db.GetItemList(query, "type", 0, items.size(), items);
	}
	
	// Get the user profile item 
	public UserProfileItem GetItem(String table, String type, String tid) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT * FROM userprofile WHERE eptable ='";
		query += table;
		query += "'";
		query += " AND type='";
		query += type;
		query += "' AND tid='";
		query += tid;
		query += "' AND idx='0'";
		query += " AND confid='";
		query += confid;
		query += "' AND oper='store'";
						
		UserProfileItem item = new UserProfileItem();

		if(!db.GetItem(query, item)) {
			item = null;
		}
	
		return item;
	}
	
	// Note: any user data poroted to 'disc' permissions is available on this call
	public UserProfileItem GetItem(String table, String type, String tid, String idx) {
		String confid = ApplicationData.GetCurrentConfid(null);

		String query = "SELECT * FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND tid='";
		query += tid;
		query += "' AND idx='";
		query += idx;
		query += "' AND confid='";
		query += confid;
		query += "'";
						
		UserProfileItem item = new UserProfileItem();

		if(!db.GetItem(query, item)) {
			item = null;
		}
	
		return item;
	}
	
/**
 * Uses the field directly rather than GetTable, so it relies on the constructor having set
 * userTable.
 */
public boolean GetUserDataFromId(String userid, UserData user_data) {
		
		return userTable.GetItemFromId(userid, user_data);
	}
	
	// Returns true if the item is found
	private boolean Exists(String table, String type, String tid) {
		return Exists(table, type, tid, "0");
	}
	
	// Returns true if the item is found
	private boolean Exists(String table, String type, String tid, String idx) {
		boolean found = false;
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT count(*) FROM userprofile WHERE eptable ='";
		query += table.replace("'", "''");
		query += "' AND type='";
		query += type.replace("'", "''");
		query += "' AND tid='";
		query += tid.replace("'", "''");
		query += "' AND idx='";
		query += idx.replace("'", "''");
		query += "' AND confid='";
		query += confid;
		query += "'";
						
		Cursor cursor = db.GetCursor(query);
		
		if( cursor != null ) {
			int num_items = 0;

			while ( cursor.moveToNext() ) {
				num_items = cursor.getInt(0);
			}
			
			cursor.close();
			
			if(num_items > 0)
				found = true;
		}
		
		return found;
	}
	
	/**
	 * A null idx drops the idx condition, so any idx matches. Only rows still stored count.
	 */
	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx) {
		boolean found = false;
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT count(*) FROM userprofile WHERE perm = '";
		query += perm;
		query += "' AND eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND tid='";
		query += tid;
		query += "'";
		
		if(idx != null) {
			query += " AND idx='";
			query += idx;
			query += "'";
		}
		
		query += " AND confid='";
		query += confid;
		query += "' AND oper='store'";
						
		Cursor cursor = db.GetCursor(query);
		
		if( cursor != null ) {
			int num_items = 0;

			while ( cursor.moveToNext() ) {
				num_items = cursor.getInt(0);
			}
			
			cursor.close();
			
			if(num_items > 0)
				found = true;
		}
		
		return found;
	}
	
	// Take any perm, not just 'disc' (discoverable)
	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid) {
		return ItemExistsWithPerm(perm, table, type, tid, null);
	}
	
	/**
	 * The closing quote of the last value is written by the confid clause that follows. So tid='x'
	 * is closed correctly whether or not the idx clause is added; with idx "2" the text becomes
	 * tid='x' AND idx='2' AND confid=....
	 */
	public boolean ItemExists(String table, String type, String tid, String idx) {
		boolean found = false;
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT count(*) FROM userprofile WHERE eptable ='";
		query += table;
		query += "' AND type='";
		query += type;
		query += "' AND tid='";
		query += tid;
		
		if( idx != null ) {
			query += "' AND idx='";
			query += idx;
		}
		
		query += "' AND confid='";
		query += confid;
		query += "' AND oper='store'";
						
		Cursor cursor = db.GetCursor(query);
		
		if( cursor != null ) {
			int num_items = 0;

			while ( cursor.moveToNext() ) {
				num_items = cursor.getInt(0);
			}
			
			cursor.close();
			
			if(num_items > 0)
				found = true;
		}
		
		return found;
	}
	
	// Returns true if the item is found
	public boolean ItemExists(String table, String type, String tid) {
		return ItemExists(table, type, tid, null);
	}
	
	/**
	 * The value is stored with idx "0" and PERM_SYSTEM, so it is never uploaded. The empty confid
	 * and empty ts are filled in by AddItem.
	 */
	public boolean AddWithSystem(String table, String type, String tid, String val ) {
		UserProfileItem item = new UserProfileItem();
		String perm = UserProfile.PERM_SYSTEM;
		// Single quotes in the value become backticks.
		item.Init("", "", perm, table, type, tid, "0", "", "store", val.replace("'", "`") );
		
		return AddItem( item );
	}
	
	public boolean AddWithPerm(String perm, String table, String type, String tid, String idx, String oper, String val ) {
		UserProfileItem item = new UserProfileItem();

		item.Init("", "", perm, table, type, tid, idx, "", oper, val.replace("'", "`") );
		
		return AddItem( item );
	}
	
	/**
	 * A non-empty user makes AddItem add user to the update key, so only that user's row is
	 * updated.
	 */
	public boolean AddWithPermForUser(String user, String perm, String table, String type, String tid, String idx, String oper, String val ) {
		UserProfileItem item = new UserProfileItem();

		item.Init("", user, perm, table, type, tid, idx, "", oper, val.replace("'", "`") );
		
		return AddItem( item );
	}

	/**
	 * "privt" is the value of PERM_PRIVATE.
	 */
	public boolean Add(String table, String type, String tid, String idx, String oper, String val) {
		UserProfileItem item = new UserProfileItem();

		item.Init("", "", "privt", table, type, tid, idx, "", oper, val.replace("'", "`") );
		
		return AddItem( item );
	}
	
	/**
	 * A non-empty ts is kept as given, so a caller can set the time stamp the row is synced with.
	 */
	public boolean Add(String table, String type, String tid, String idx, String ts, String oper, String val) {
		UserProfileItem item = new UserProfileItem();

		item.Init("", "", "privt", table, type, tid, idx, ts, oper, val.replace("'", "`") );
		
		return AddItem( item );
	}
	
	// Insert or update a UserProfileItem
	public boolean AddItem(UserProfileItem item) {
		boolean ret = false;
		
		String confid = ApplicationData.GetCurrentConfid(null);			
		item.SetConfid(confid);
		
		if(item.GetTS().equals("")) {
			item.SetTS(String.valueOf(EPUtility.GetUTCTimeInSec(activity)));
		}
		
		// Update the existing item
		if(Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx())) {
			
			ArrayList<String> valFields = new ArrayList();
			valFields.add("perm");
			valFields.add("ts");
			valFields.add("oper");
			valFields.add("val");
			
			ArrayList<String> valVals = new ArrayList();
			valVals.add(item.GetPerm());
			valVals.add(item.GetTS());
			valVals.add(item.GetOper());
			// Single quotes in the value become backticks before the update.
			valVals.add(item.GetVal().replace("'", "`"));
		
			ArrayList<String> keyFields = new ArrayList();
			if(item.GetUser().length() > 0)
				keyFields.add("user");
			keyFields.add("confid");
			keyFields.add("eptable");
			keyFields.add("type");
			keyFields.add("tid");
			keyFields.add("idx");
			
			ArrayList<String> keyVals = new ArrayList();
			if(item.GetUser().length() > 0)
				keyVals.add(item.GetUser());
			keyVals.add(item.GetConfid());
			keyVals.add(item.GetTable());
			keyVals.add(item.GetType());
			keyVals.add(item.GetTid());
			keyVals.add(item.GetIdx());
					
			ret = db.UpdateItem("userprofile", valFields, valVals, keyFields, keyVals);
		// Create a new one	
		} else {		
			ret = db.InsertItem("userprofile", item);
		}
		
		return ret;
	}
	
	// Mark the item removed and clear its value
	public boolean RemoveItem(UserProfileItem item) {
		boolean ret = false;
				
		if( Exists(item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx()) )
		{	
			ArrayList<String> valFields = new ArrayList();
			valFields.add("ts");
			valFields.add("oper");
			valFields.add("val");
			
			ArrayList<String> valVals = new ArrayList();
			String ts = item.GetTS(); 
			valVals.add(ts);
			valVals.add(item.GetOper());
			valVals.add("");
		
			ArrayList<String> keyFields = new ArrayList();
			keyFields.add("confid");
			keyFields.add("eptable");
			keyFields.add("type");
			keyFields.add("tid");
			keyFields.add("idx");
			
			ArrayList<String> keyVals = new ArrayList();
			keyVals.add(item.GetConfid());
			keyVals.add(item.GetTable());
			keyVals.add(item.GetType());
			keyVals.add(item.GetTid());
			keyVals.add(item.GetIdx());
					
			ret = db.UpdateItem("userprofile", valFields, valVals, keyFields, keyVals);
		}
		
		return ret;
	}
	
	/**
	 * Soft removal: the row stays, gets the current time and oper "remove", and keeps its val.
	 * Afterwards ItemExists and the three-argument GetItem no longer see it, but Exists does.
	 */
	public boolean Remove(String table, String type, String tid, String idx) {
		boolean ret = false;
				
		if(Exists(table, type, tid, idx)) {	
			String confid = ApplicationData.GetCurrentConfid(null);

			ArrayList<String> valFields = new ArrayList();
			valFields.add("ts");
			valFields.add("oper");
			
			ArrayList<String> valVals = new ArrayList();

			valVals.add(String.valueOf(EPUtility.GetUTCTimeInSec(activity)));
			valVals.add("remove");
		
			ArrayList<String> keyFields = new ArrayList();
			keyFields.add("confid");
			keyFields.add("eptable");
			keyFields.add("type");
			keyFields.add("tid");
			
			if(idx != null)
				keyFields.add("idx");
			
			ArrayList<String> keyVals = new ArrayList();
			keyVals.add(confid);
			keyVals.add(table);
			keyVals.add(type);
			keyVals.add(tid);
			if(idx != null)
				keyVals.add(idx);
					
			ret = db.UpdateItem("userprofile", valFields, valVals, keyFields, keyVals);
		}
		
		return ret;
	}
	
/**
 * Same as the four-argument Remove, except the caller supplies the time stamp.
 */
public boolean Remove(String table, String type, String tid, String idx, String ts) {
		boolean ret = false;
				
		if(Exists(table, type, tid, idx)) {		
			String confid = ApplicationData.GetCurrentConfid(null);

			ArrayList<String> valFields = new ArrayList();
			valFields.add("ts");
			valFields.add("oper");
			
			ArrayList<String> valVals = new ArrayList();

			valVals.add(ts);
			valVals.add("remove");
		
			ArrayList<String> keyFields = new ArrayList();
			keyFields.add("confid");
			keyFields.add("eptable");
			keyFields.add("type");
			keyFields.add("tid");
			
			if(idx != null)
				keyFields.add("idx");
			
			ArrayList<String> keyVals = new ArrayList();
			keyVals.add(confid);
			keyVals.add(table);
			keyVals.add(type);
			keyVals.add(tid);
			if(idx != null)
				keyVals.add(idx);
					
			ret = db.UpdateItem("userprofile", valFields, valVals, keyFields, keyVals);
		}
		
		return ret;
	}
	
	public boolean Remove(String table, String type, String tid) {
		return Remove(table, type, tid, "0");
	}

	// Get only user profile items that have changed since the last time stamp
	// Also, exclude system items, which are not to be transmitted
	public int GetUserProfileItems() {
		// Get all user profile items that have changed since last time we queried
		String ts = GetLastLocalTs();
		String confid = ApplicationData.GetCurrentConfid(null);
		
		// The comparison is >=, not >. Rows stamped exactly at the saved local stamp are handled
		// by SetLastTimeStampBack after each successful reply, so they are not sent twice.
		String query = "SELECT * FROM userprofile WHERE ts >= '";
		query += ts;
		query += "' AND confid='";
		query += confid;
		query += "' AND perm != '";
		query += UserProfile.PERM_SYSTEM;
		query += "'";
		
		if(!bEnableUserProfileScheduleSync) {
			query += " AND type != 'schedule'";
		}
		
		// The result is read into the shared itemList. Login and Sync take entry num_items-1 as
		// the newest time stamp.
		return db.GetItemList(query, "ts", 0, itemList.size(), itemList );
	}
	
	public int FindItemsByType(String type, ArrayList<String> items ) {		
		String query = "SELECT tid FROM userprofile WHERE type='";
		query += type;
		query += "' AND confid='";
		query += ApplicationData.GetCurrentConfid(null);
		query += "' AND oper='store'";
		
		boolean ret = db.GetList( query, items );
		int num_items = 0;
		
		if( ret ) {
			num_items = items.size();
		}
		
		return num_items;
	}
	
	/**
	 * Builds one OR clause per type inside parentheses. For ["a","b"] the text becomes (type='a'
	 * OR type='b' ). GROUP BY gives one row per (tid, idx) pair. When field2 is null, only tids
	 * are returned, so a tid may appear once for each idx.
	 */
	public int FindItemsByTypesWithDistinctId(String table, ArrayList<String> types, ArrayList<String> items, ArrayList<String> field2 ) {
		String query = "SELECT tid, idx FROM userprofile WHERE (";
				
		for(int i=0; i<types.size(); i++ ) {
			if(	i != 0 ) {
				query += " OR ";
			}
			
			query += "type='";
			query += types.get(i);
			query += "' ";
		}
		
		query += ") ";
		
		query += " AND eptable='";
		query += table;
		query += "' AND confid='";
		query += ApplicationData.GetCurrentConfid(null);
		query += "' AND oper='store' ";
		
		query += " GROUP BY tid, idx";
		query += " ORDER BY tid, idx";
		
		if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Query: " + query);
		
		int num_items = 0;
		
		if( field2 != null ) {
			num_items = db.GetTwoLists(query, items, field2);
		} else {
			boolean ret = db.GetList( query, items );
		
			if( ret ) {
				num_items = items.size();
			}
		}
			
		return num_items;
	}
	
	public int FindItemsByTableAndId(String table, String tid, ArrayList<String> items ) {		
		String query = "SELECT tid FROM userprofile WHERE eptable='";
		query += table;
		query += "' AND tid='";
		query += tid;
		query += "' AND confid='";
		query += ApplicationData.GetCurrentConfid(null);
		query += "' AND oper='store'";
		
		boolean ret = db.GetList( query, items );
		int num_items = 0;
		
		if( ret ) {
			num_items = items.size();
		}
		
		return num_items;
	}
	
	/**
	 * The server's time stamp from the last successful reply, stored in settings. It is "0" when
	 * unset and is sent in the XML header.
	 */
	public String GetLastTs() {
		String localLastTS = ApplicationData.GetSettingString("urn:norbera:all:userprofile:ts:val", activity);

		if(localLastTS == null || localLastTS.length() == 0)
			localLastTS = "0";
		
		return localLastTS;
	}
	
	/**
	 * Lower bound for selecting local rows to upload. It is "0" when unset, which selects every
	 * non-system row.
	 */
	public String GetLastLocalTs() {
		String localLastTS = ApplicationData.GetSettingString("urn:norbera:all:userprofile:tslocal:val", activity);

		if(localLastTS == null || localLastTS.length() == 0)
			localLastTS = "0";
		
		return localLastTS;
	}
	
	public void SetLastTs(String ts) {
		ApplicationData.SetSettingString("urn:norbera:all:userprofile:ts:val", ts, activity);
	}
	
	public void SetLastLocalTs(String ts) {
		ApplicationData.SetSettingString("urn:norbera:all:userprofile:tslocal:val", ts, activity);
	}
	
	// Set the last local time stamp back by one second
	public boolean SetLastTimeStampBack(String ts) {
		boolean ret = false;
		String query = "UPDATE userprofile SET ts=";
		query += "CAST(ts as integer)-1";
		query += " WHERE ts = '";
		query += ts;
		query += "'";
			
		if(db.ExecQuery(query)) {
			ret = true;
		} else {
			Log.e("UserProfile", "Failed: " + query);
		}
		
		return ret;
	}
	
	
	/**
	 * Writes the XML to the app's files directory and returns it as a string, or "" when the file
	 * cannot be created. The header carries confid, the current time, the server stamp and the
	 * query rate, followed by the first nitems entries of itemList.
	 */
	public String BuildOutputXml( int nitems ) {
		String retData = "";
		
		String filePath = "/data/data/" + packageName + "/files/userprofile.xml";	
		UserProfileXml upXml = new UserProfileXml(filePath);
		
		if(upXml.Create()) {
			String curTS = String.valueOf(EPUtility.GetUTCTimeInSec(activity));
			String lastTS = GetLastTs();
			
			upXml.SetHeader(
				ApplicationData.GetCurrentConfid(activity),
				curTS,
				lastTS,
				String.valueOf(serverQueryRate));
					
			for(int i=0; i<nitems; i++) {
				UserProfileItem upItem = (UserProfileItem) itemList.get(i);
							
				upXml.AddItem(
					upItem.GetUser(),
					upItem.GetPerm(),
					upItem.GetTable(),
					upItem.GetType(),
					upItem.GetTid(),
					upItem.GetIdx(),
					upItem.GetTS(),
					upItem.GetOper(),
					upItem.GetVal());
			}
					
			retData = upXml.GetXmlAsString();
			if( ApplicationData.EP_DEBUG ) Log.i("UserProfile", "UserProfile Data: " + retData);
		} else {
			Log.e("UserProfile", "Unable to create UserProfileXml");
		}
		
		return retData;
	}
	
	/**
	 * Returns true only when the request was started. The outcome arrives later through the
	 * HttpPostFile callbacks on this object, and a new uploader is created on every call.
	 */
	public boolean PostXmlData( String data, String action ) {
		boolean ret = false;
		
		// Get the user profile URL
		String url = ApplicationData.GetDefine(activity, "EP_USERPROFILE_URL");
		url = url.replace("http://localhost:8888/", "http://10.0.2.2:8888/" );
		
		if(url != null && !url.equals("")) {	
			url += "?webapi=true";
		
			// The credentials are read under the same key the uploader is given.
			String username = ApplicationData.GetUsername(activity, "urn:norbera:udent:userprofile");
			String password = ApplicationData.GetPassword(activity, "urn:norbera:udent:userprofile");
		
			userProfilePostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:userprofile", data, "userprofile", this);
		
			ArrayList<String> fields = new ArrayList();
		
			fields.add("action");	// login, sync
			fields.add("confid");
			fields.add("username");
			fields.add("password");

			ArrayList<String> vals = new ArrayList();

			vals.add(action);
			vals.add(ApplicationData.GetCurrentConfid(null));
			vals.add(username);
			vals.add(password);
								
			if(userProfilePostUpload.Request(activity, url, fields, vals)) {
				ret = true;
			} else {
				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Unable to update UserProfile");
			}
		} else {
			Log.e("UserProfile", "Invalid UserProfile URL");
		}

		return ret;
	}
	
	/**
	 * Unlike Sync, this does not check IsLoggedIn or bSync. The parameter hides the activity
	 * field; only the define lookup uses the parameter.
	 */
	public boolean Login(Activity activity) {
		boolean ret = false;

		String bEnabled = ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED");
		if( bEnabled.equals("true")) {
			int num_items = GetUserProfileItems();
			if( num_items > 0 ) {
				UserProfileItem item = (UserProfileItem) itemList.get(num_items-1);
				lastLocalTs = item.GetTS();
			}

			if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Login: " + num_items + " items" );
			
			String data = BuildOutputXml( num_items );
			if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Login UserProfile Sent: " + data);
			
			ret = PostXmlData(data, "login");
		}
		
		return ret;
	}
	
	public boolean Sync(Activity activity) {
		boolean ret = false;
		
		// Sync is reached from the timer and from onPostExecute. It sends only when logged in,
		// when profiles are enabled and while bSync is true.
		if(IsLoggedIn()) {
			String bEnabled = ApplicationData.GetDefine(activity, "EP_USERPROFILE_ENABLED");
			if( bEnabled.equals("true") && bSync) {
				int num_items = GetUserProfileItems();
				
				if( num_items > 0 ) {
					UserProfileItem item = (UserProfileItem) itemList.get(num_items-1);
					lastLocalTs = item.GetTS();
				}
				
				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Sync: " + num_items + " items"  );
								
				String data = BuildOutputXml( num_items );
				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "Sync UserProfile Sent: " + data);
								
				ret = PostXmlData(data, "sync");
			}
		}
		
		return ret;
	}	
	
	public String GetPermToOld() {
		return UserProfile.PERM_TO_OLD;
	}
	
	public String GetPermFromNew() {
		return UserProfile.PERM_FROM_NEW;
	}
	
	/**
	 * Returns "" when no stored "test"/"execute" item with an empty table exists.
	 */
	public String GetTestURN() {
		String ThisUrn = "";
		
		UserProfileItem upItem = GetItem("", "test", "execute");
		if(upItem != null) {
			ThisUrn = upItem.GetVal();
		}
		
		return ThisUrn;
	}
	
	/**
	 * Public perm means these flags are included in the next upload.
	 */
	public void SetTestStateVisible() {
		// Put a public flag that the panel is visible
		AddWithPerm(UserProfile.PERM_PUBLIC, "", "test", "state", "0", "store", "VISIBLE");
	}
	
	public void SetTestStateSuccess() {
		// Public success indicator
		AddWithPerm(UserProfile.PERM_PUBLIC, "", "test", "state", "0", "store", "SUCCESS");
	}
	
	public void SetTestStateFailure() {
		// Public failure indicator
		AddWithPerm(UserProfile.PERM_PUBLIC, "", "test", "state", "0", "store", "FAILURE");
	}
	
	/**
	 * Only user/profile items are acted on, and only into the user table. A name value must hold
	 * exactly one colon: "Ann:Lee" stores first "Ann" and last "Lee", while "Ann" or "A:B:C" is
	 * ignored. Splitting with a limit of -1 keeps an empty part, so "Ann:" is still accepted with
	 * an empty last name.
	 */
	public void ProcessDiscoverableData( UserProfileItem item ) {
		
		if( item.GetTable().equals( "user" )) {
			if( ApplicationData.EP_DEBUG ) Log.i("User Profile", "Add user data to user table TODO EC - Not complete");
			
			if( item.GetType().equals( "profile" )) {
				if( item.GetTid().equals( "name" )) {
					String[] names = item.GetVal().split(":", -1);
					if(names.length == 2)
						AddUserName(item.GetUser(), names[0], names[1]);
				} else if( item.GetTid().equals( "photo" )) {
					AddUserPhoto(item.GetUser(), item.GetVal());
				}
			}
			
		}
	}
	
	/**
	 * Single quotes in user are doubled. The count is limited to the current conference.
	 */
	boolean UserExists(String user) {
		String confid = ApplicationData.GetCurrentConfid(null);
		
		String query = "SELECT count(*) FROM user WHERE userid ='";
		query += user.replace("'", "''");
		query += "' AND confid = '";
		query += confid;
		query += "'";
		
		int num_items = db.GetNumItems(query);
		
		return num_items > 0;
	}
	
	/**
	 * Updates first and last for a known user. Otherwise it inserts a row with an empty image, so
	 * AddUserPhoto can fill it in later.
	 */
	private boolean AddUserName(String user, String first, String last) {
		boolean ret = false;
		
		String confid = ApplicationData.GetCurrentConfid(null);
		
		if(UserExists(user)) {
			ArrayList<String> key_field_names = new ArrayList();
			key_field_names.add("confid");
			key_field_names.add("userid");
			
			ArrayList<String> key_field_values = new ArrayList();
			key_field_values.add(confid);
			key_field_values.add(user);
			
			ArrayList<String> field_names = new ArrayList();
			field_names.add("first");
			field_names.add("last");
			
			ArrayList<String> field_values = new ArrayList();
			field_values.add(first);
			field_values.add(last);
			
			ret = db.UpdateItem("user", field_names, field_values, key_field_names, key_field_values);
		} else {
			
			// TODO EC - take some user info from the system item
			
			ArrayList<String> field_names = new ArrayList();
			field_names.add("confid");
			field_names.add("userid");
			field_names.add("first");
			field_names.add("last");
			field_names.add("image");
			
			ArrayList<String> field_values = new ArrayList();
			field_values.add(confid);
			field_values.add(user);
			field_values.add(first);
			field_values.add(last);
			field_values.add("");
			
			ret = db.InsertItem("user", field_names, field_values);
			
		}
		
		return ret;		
	}
	
	/**
	 * Mirror of AddUserName: it updates only image, or inserts a row with empty names.
	 */
	public boolean AddUserPhoto(String user, String photo) {
		boolean ret = false;
		
		String confid = ApplicationData.GetCurrentConfid(null);
		
		if(UserExists(user)) {
			ArrayList<String> key_field_names = new ArrayList();
			key_field_names.add("confid");
			key_field_names.add("userid");
			
			ArrayList<String> key_field_values = new ArrayList();
			key_field_values.add(confid);
			key_field_values.add(user);
				
			ArrayList<String> field_names = new ArrayList();
			field_names.add("image");
			
			ArrayList<String> field_values = new ArrayList();
			field_values.add(photo);
			
			ret = db.UpdateItem("user", field_names, field_values, key_field_names, key_field_values);
		} else {
			
			ArrayList<String> field_names = new ArrayList();
			
			field_names.add("confid");
			field_names.add("userid");
			field_names.add("first");
			field_names.add("last");
			field_names.add("image");
			
			ArrayList<String> field_values = new ArrayList();
			
			field_values.add(confid);
			field_values.add(user);
			field_values.add("");
			field_values.add("");
			field_values.add(photo);
			
			ret = db.InsertItem("user", field_names, field_values);
		}
		
		return ret;
	}
	
	@Override
	public void HttpPostFileReceived(String data) {	
		String confid = ApplicationData.GetCurrentConfid(null);

		InputStream inStream = null;
		try 
		{
			inStream = new ByteArrayInputStream(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("UserProfile", "UnsupportedEncodingException: " + e.getLocalizedMessage());
		}
	    
	    String localPath = ApplicationData.GetLocalPath("userprofile.xml", ApplicationData.GetCurrentConfid(null));
	    
	    UserProfileXml upXml = new UserProfileXml(localPath);
	    if(upXml.parseXmlFileValid(inStream)) {
	    	if(upXml.GetErr().equals("false")) {	    	
	    		UserProfile upData = ApplicationData.GetUserProfile();
	    	
	    		// Set my id if it was not done in the login
	    		if( myid.length() == 0 || !myid.equals(upXml.GetUser())) {
	    			myid = upXml.GetUser();
	    			// Make sure the system item has my id
	    			String permSystem = UserProfile.PERM_SYSTEM;
	    			upData.AddWithPerm(permSystem, "user", "id", "", "0", "store", myid);
	    		}
	    	
				if( ApplicationData.EP_DEBUG ) Log.i("UserProfile", "Log: " + upXml.GetLog());
		    	
		    	// Items are read from the first element of the reply.
		    	int nItems = upXml.GetNumSubItems(0);
		    	for(int i=0; i<nItems; i++) {
		    		UserProfileItem item = upXml.GetItem(i);
		    	
		    		if(item != null) {
		    			// Overwrite any existing confid
		    			item.SetConfid(confid);
		    		
		    			// Discover any data that is marked that way
		    			if(item.GetPerm().equals(PERM_DISC)) {
		    				// Discoverable items go to the user table only and are not stored in
		    				// userprofile.
		    				ProcessDiscoverableData(item);
		    			
		    			// Remove any data marked remove
		    			} else if(item.GetOper().equals("remove")) {
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "****************************************");
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "RemoveItem: " + item.GetTable() + " " + item.GetType() + " " + item.GetTid() + " " + item.GetIdx());
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "****************************************");
		    				if(!RemoveItem(item))
		    					Log.e("UserProfile", "Unable to remove item" );
		    				
		    			// Else if marked for store, store it in the db
		    			} else if(item.GetOper().equals("store")) {
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "****************************************");
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "AddItem: " + item.GetTable() + " " + item.GetType() + " " + item.GetTid() + " " + item.GetIdx());
		    				if(ApplicationData.EP_DEBUG) Log.i("UserProfile", "****************************************");
		    				// The sender is cleared before storing. An insert then saves an empty
		    				// user, and the update key leaves user out, so the row matches
		    				// regardless of who sent it.
		    				String from = item.GetUser();
		    				item.SetUser("");
		    				if(!AddItem(item))
		    					Log.e("UserProfile", "Unable to add item" );
		    				// The handlers see who sent the item (a message from another user)
		    				item.SetUser(from);
		    			}
		    		
		    			// Called for every non-null item, whichever branch applied it, including
		    			// items with any other oper.
		    			NotifyUserProfileSyncUpdate(item);
		    	
		    		} else {
		    			Log.e("UserProfile", "Unable to get UserProfileItem: " + i);
		    		}
		    	}

		    	// Set new time stamp
			    String lastTS = upXml.GetLastTS();
			    // The local stamp is saved first, then rows at that stamp are pulled back one
			    // second.
			    SetLastTs(lastTS);
			    
			    if(lastLocalTs.length() == 0)
			    	lastLocalTs = "0";
			    
			    SetLastLocalTs(lastLocalTs);
			    
			    SetLastTimeStampBack(lastLocalTs);
	    	
	    		NotifyUserProfileSyncSuccess();
	    	} else {
	    		NotifyUserProfileSyncFailure(Integer.parseInt(upXml.GetErr()), upXml.GetLog());
	    		return;
	    	}
	    } else {
	    	if( ApplicationData.EP_DEBUG ) Log.i("UserProfile", "UserProfileXml Empty");
	    }
	    
	    // Re-arms Sync after serverQueryRate seconds. A reply that could not be parsed also
	    // reaches this point.
	    TimerStart(serverQueryRate * 1000);
	}

	@Override
	public void HttpPostFileReceivedError(int code) {
		NotifyUserProfileSyncFailure(UP_ERRCODE_INVALID_SERVER_RESPONSE, "File Receive Error");
		Log.e("UserProfile", "HttpPostFileReceivedError");
	    TimerStart(serverQueryRate * 1000);
	}

	@Override
	public void HttpPostFileSent() {
		if( ApplicationData.EP_DEBUG ) Log.i("UserProfile", "HttpPostFileSent");
	}

	@Override
	public void HttpPostFileSentError(int code) {
		Log.e("UserProfile", "HttpPostFileSentError");
		// Problem when trying to send the file
		NotifyUserProfileSyncFailure(UP_ERRCODE_INVALID_SERVER_RESPONSE, "Invalid Server Response");
	}
	
	@Override
	protected String doInBackground(URL... params) {
		Log.e("UserProfile", "UserProfile running ...");
		return "Done ...";
	}

	@Override
	protected void onCancelled() {
		Log.e("ManifestDownload", "Async task Cancelled");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("UserProfile", "UserProfile resetting timer");
		TimerUpdate();
	}

	@Override
	protected void onPreExecute() {
		Log.e("UserProfile", "UserProfile about to run");
	}

	protected void onProgressUpdate(String... values) {
		Log.e("ManifestDownload", "Progress update");
	}
	
	/**
	 * Once posted, this task calls Sync and then re-posts itself every 60000 ms. With the default
	 * rate, the first run comes 20 s after TimerStart and later runs come each minute, until a
	 * reply calls TimerStart again or TimerStop removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {		
			UserProfile.this.TimerUpdate();
			mHandler.postDelayed(this, 60000);	// 1 minute
		}
	};
	

    /**
     * Pending runs are removed before posting, so at most one run of the task is queued.
     */
    void TimerStart (int ms) {
		mStartTime = System.currentTimeMillis();
		
		// Start and stop the timer
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}
	
	void TimerStop() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
   
	void TimerUpdate() {
		Sync(activity);
	}
	
	/**
	 * If a handler registers or unregisters during its callback, the list size changes. The
	 * iterator is then restarted from the head, which avoids the LinkedList iterator failing after
	 * modification, and the notified list skips handlers already called.
	 */
	protected void NotifyUserProfileSyncUpdate(UserProfileItem upItem) {
		int handlerSize = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		ArrayList<UserProfileHandler> notified = new ArrayList();
		
		while(itr.hasNext()) {
			UserProfileHandler curHandler = itr.next();
			if(notified.contains(curHandler))
				continue;
			notified.add(curHandler);
			curHandler.UserProfileUpdate(upItem);
			
			if(handlerList.size() != handlerSize) {
				itr = handlerList.iterator();
				handlerSize = handlerList.size();
			}
		}
	}
	
	protected void NotifyUserProfileSyncSuccess() {
		int handlerSize = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		ArrayList<UserProfileHandler> notified = new ArrayList();
		
		while(itr.hasNext()) {
			UserProfileHandler curHandler = itr.next();
			if(notified.contains(curHandler))
				continue;
			notified.add(curHandler);
			curHandler.UserProfileSyncSuccess();
			
			if(handlerList.size() != handlerSize) {
				itr = handlerList.iterator();
				handlerSize = handlerList.size();
			}
		}
	}
	
	protected void NotifyUserProfileSyncFailure( int errCode, String errMsg ) {
		int handlerSize = handlerList.size();
		Iterator<UserProfileHandler> itr = handlerList.iterator();
		ArrayList<UserProfileHandler> notified = new ArrayList();
		
		while(itr.hasNext()) {
			UserProfileHandler curHandler = itr.next();
			if(notified.contains(curHandler))
				continue;
			notified.add(curHandler);
			curHandler.UserProfileSyncFailure(errCode, errMsg);
			
			if(handlerList.size() != handlerSize) {
				itr = handlerList.iterator();
				handlerSize = handlerList.size();
			}
		}
	}
	
	/**
	 * Returns false and adds nothing when the same instance is already registered.
	 */
	public boolean Register(UserProfileHandler newHandler) {
		boolean retVal = true;
		int nHandlers = handlerList.size();
		
		for(int i=0; i<nHandlers; i++) {
			if(handlerList.get(i) == newHandler) {
				retVal = false;
				break;
			}
		}
		
		if(retVal == true) {
			handlerList.add(newHandler);
		}
		
		return retVal;
	}
	
	/**
	 * Removes the first identical instance. It returns false when the handler was not registered.
	 */
	public boolean UnRegister(UserProfileHandler oldHandler) {
		boolean retVal = false;
		int nHandlers = handlerList.size();
		
		for(int i=0; i<nHandlers; i++) {
			if(handlerList.get(i) == oldHandler) {
				handlerList.remove(i);
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}

	@Override
	public void HttpPostFileDisplayLogin(String url) {
	}

	public void HttpPostFileDisplayLogin(String username, String error, String url) {
	}

	@Override
	public void HttpPostFileUsernameCancel() {
	}
	
	/**
	 * Static, so it pauses Sync for every instance. Login is not affected.
	 */
	public static void HaltSync() {
		bSync = false;
	}
	
	public static void ResumeSync() {
		bSync = true;
	}
}
