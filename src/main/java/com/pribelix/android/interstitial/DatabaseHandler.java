package com.pribelix.android.interstitial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Database Handler class manages the following operations on the interstitial table:
 * 1. create table
 * 2. add Interstitial to local db
 * 3. get an Interstitial by its local db id or by its notification id
 * 4. get the least recently shown Interstitial that is available for display on a particular placement and not expired
 * 5. get all Interstitials saved locally
 * 6. set a particular Interstitial read or unread, and update its max shows
 * 7. delete a particular Interstitial from local db
 * 8. get all interstitials and prepare for sorting based on notifId + readStatus 
 * 9. get all notification ids and delete expired Interstitials
 */

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
	// Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "interstitial_database";
 
    // inbox table name
    private static final String TABLE_NAME = "interstitial";
 
    // inbox Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The declaration order here does not matter, but the column order in onCreate does: SELECT *
     * reads columns by index into the Interstitial constructor.
     */
    private static final String KEY_PLACEMENTS = "placements";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_MAXSHOWS = "max_shows";
    private static final String KEY_LAST_SHOWN = "last_shown";
    private static final String KEY_NOTIF_ID = "notification_id";
    private static final String KEY_PHASH = "phash";
    private static final String KEY_READ = "read_state";
    private static final String KEY_CREATED = "created_at";
    private static final String KEY_EXPIRATION = "expire_at";

    /**
     * read_state is stored as these integers, not as a boolean.
     */
    static final int TRUE = 1;
    static final int FALSE = 0;
 
    /**
     * Raising DATABASE_VERSION triggers onUpgrade, which drops and recreates the table, discarding
     * every stored interstitial.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order must stay id, placements, content, max_shows, notification_id, phash,
        // read_state, created_at, expire_at, last_shown, matching the constructor argument order.
        // All times are epoch seconds. notification_id is UNIQUE, so at most one row exists per
        // notification.
        String CREATE_INTERSTITIAL_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_PLACEMENTS + " TEXT,"+
                KEY_CONTENT + " TEXT," +
                KEY_MAXSHOWS + " INTEGER," +
                KEY_NOTIF_ID + " INTEGER UNIQUE,"+
                KEY_PHASH + " TEXT,"+
                KEY_READ + " INTEGER," +
                KEY_CREATED + " INTEGER," +
                KEY_EXPIRATION + " INTEGER," +
                KEY_LAST_SHOWN + " INTEGER" +
                ")";
        db.execSQL(CREATE_INTERSTITIAL_TABLE);
    } 

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    } 
    
    //all CRUD (create, read, update, delete) Operations
    /** 
       1. CRUD: C- create
     */
    public void addInterstitialToLocalDB (Interstitial message){
    	// Inserting a duplicate notification_id violates the UNIQUE constraint.
    	// SQLiteDatabase.insert returns -1 rather than throwing, so the row already stored is kept
    	// unchanged.
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (db == null) return;
 
        ContentValues values = new ContentValues();
        values.put(KEY_PLACEMENTS, message.getPlacements());
        values.put(KEY_CONTENT, message.getContentHtml());
        values.put(KEY_MAXSHOWS, message.getMax_Shows());
        values.put(KEY_NOTIF_ID, message.getNotifId());
        values.put(KEY_PHASH, message.getPhash());
        values.put(KEY_READ, message.isReadStatus());
        values.put(KEY_CREATED, message.getCreatedAt());
        values.put(KEY_EXPIRATION, message.getExpiry());        
        values.put(KEY_LAST_SHOWN, message.getLastShown()); 
 
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }  
    
    /** 
       2. CRUD: R- read
     */
    Interstitial getInterstitialFromLocalDB (int db_id){
    	// Looks up by the local row id, not the notification id. Returns null when no row matches.
    	SQLiteDatabase db = this.getReadableDatabase();
    	if (db == null) return null;
 
        Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_PLACEMENTS, KEY_CONTENT, KEY_MAXSHOWS, KEY_NOTIF_ID, KEY_PHASH, KEY_READ, KEY_CREATED, KEY_EXPIRATION, KEY_LAST_SHOWN }, KEY_ID + "=?",
                new String[] { String.valueOf(db_id)}, null, null, null, null);
        
        if (cursor == null)
            return null;
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }
 
        // Indexes follow the projection order above, which matches the constructor parameters.
        Interstitial message = new Interstitial(
         		cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getString(5),
                cursor.getInt(6),
                cursor.getInt(7),
                cursor.getInt(8),
                cursor.getInt(9)
               );
        cursor.close();
        db.close();
        return message;
    }
    
    
    /** 
     2. CRUD: R- read
   */
  public Interstitial getInterstitialUsingNotifIdFromLocalDB (int notifId){
  	
  	SQLiteDatabase db = this.getReadableDatabase();
  	if (db == null) return null;
		
      Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_PLACEMENTS, KEY_CONTENT, KEY_MAXSHOWS, KEY_NOTIF_ID, KEY_PHASH, KEY_READ, KEY_CREATED, KEY_EXPIRATION, KEY_LAST_SHOWN }, KEY_NOTIF_ID + "=?",
              new String[] { String.valueOf(notifId)}, null, null, null, null);
      
      // notification_id is unique, so the first row is the only one.
      if (cursor != null && cursor.getCount() > 0 ){
          cursor.moveToFirst();
     
      Interstitial message= new Interstitial(
       		cursor.getInt(0),
              cursor.getString(1),
              cursor.getString(2),
              cursor.getInt(3),
              cursor.getInt(4),
              cursor.getString(5),
              cursor.getInt(6),
              cursor.getInt(7),
              cursor.getInt(8),
              cursor.getInt(9))
     ;
      cursor.close();
      db.close();
      return message;
  } else{ 
	  	if (cursor != null) cursor.close();
	  	db.close();
	  	return null;
        	}
  }

    
    /** 
     3. CRUD: R- read (ONLY one)
   */
  public Interstitial getInterstitialToDisplay (String thisPlacement){
  	
  	SQLiteDatabase db = this.getReadableDatabase();
  	if (db == null) return null;
  	
  	Interstitial message = null;
	
	// Matches the placement as a substring of the stored text. For example, "home" also matches
	// placements "homepage,feed". Any % or _ in thisPlacement acts as a LIKE wildcard.
	String placement = "%" + thisPlacement + "%";
	
	String selection = KEY_PLACEMENTS + " LIKE ? AND " + KEY_EXPIRATION + " > ?";
	
	// Seconds, to match the unit of expire_at. Rows expiring exactly now are excluded.
	String[] selectionArgs = {placement, String.valueOf(System.currentTimeMillis() / 1000)};
	
	// Ascending last_shown picks the least recently shown row first. Ties go to the highest
	// notification id. Rows built from JSON start with a last_shown in 2000, so never-shown
	// messages come before shown ones.
	String sortOrder = KEY_LAST_SHOWN + ", " + KEY_NOTIF_ID + " DESC ";
	
	String limit = "1";
    
    Cursor cursor = null;
    if (db != null)
    	cursor = db.query(TABLE_NAME, new String[] {KEY_ID, KEY_PLACEMENTS, KEY_CONTENT, KEY_MAXSHOWS, KEY_NOTIF_ID, KEY_PHASH, KEY_READ, KEY_CREATED, KEY_EXPIRATION, KEY_LAST_SHOWN }, selection, selectionArgs, null, null, sortOrder, limit);
    
    if (cursor != null && cursor.getCount() > 0 ){
        cursor.moveToFirst();
        long currentTime = System.currentTimeMillis() / 1000;
        
        // only return the interstitial if it has not expired
        if (cursor.getInt(8) > currentTime){ 
	        message = new Interstitial(
	     		cursor.getInt(0),
	            cursor.getString(1),
	            cursor.getString(2),
	            cursor.getInt(3),
	            cursor.getInt(4),
	            cursor.getString(5),
	            cursor.getInt(6),
	            cursor.getInt(7),
	            cursor.getInt(8),
	            cursor.getInt(9)
	           );
      }
        db.close();
    }
    if (cursor != null) cursor.close();
    return message;
}
  
    
    /** 
    3. CRUD: R- read (读取)
     */
  	public List<Interstitial> getAllInterstitialsFromLocalDB() {
    	// Newest created first. Returns an empty list when there are no rows or no database.
    	List<Interstitial> messageList = new ArrayList<Interstitial>();
 
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + KEY_CREATED + " DESC";
    	
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        
	        
	        Interstitial message;
	        
	        // looping through all rows and adding to list
	        if (cursor != null && cursor.moveToFirst()) {
	        	do {
	            // Relies on SELECT * returning columns in table order, which matches the
	            // constructor parameters.
	            message = new Interstitial(
	           		cursor.getInt(0),
	                cursor.getString(1),
	                cursor.getString(2),
	                cursor.getInt(3),
	                cursor.getInt(4),
	                cursor.getString(5),
	                cursor.getInt(6),
	                cursor.getInt(7),
	                cursor.getInt(8),
	                cursor.getInt(9)

	               );        
	               messageList.add(message);	                
	            } while (cursor.moveToNext());
	        }
	        if (cursor != null) cursor.close();
            db.close();
        }
        // return message list
        return messageList;
    }
  	
  
    /** 
    4. CRUD: U- update (一般就是更新读取后的message阅读后的状态)
     */    
   public void setInterstitialAsReadInLocalDB (Interstitial message) {
	   
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (db == null) return;
    	
        ContentValues values = new ContentValues();
        // Matches on notification id, not local id. The passed object's own readStatus is left
        // unchanged.
        values.put(KEY_READ, TRUE);
 
        // updating row
        db.update(TABLE_NAME, values, KEY_NOTIF_ID + " = ?",
                new String[] { String.valueOf(message.getNotifId()) });
        db.close();
    }
   
   
   /** 
    4. CRUD: U- update (一般就是更新读取后的message阅读后的状态)
     */    
   public void setInterstitialAsUnreadInLocalDB (Interstitial message) {
	   
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (db == null) return;
    	
        ContentValues values = new ContentValues();
        values.put(KEY_READ, FALSE);
 
        // updating row
        db.update(TABLE_NAME, values, KEY_NOTIF_ID + " = ?",
                new String[] { String.valueOf(message.getNotifId()) });
        db.close();
    }


   
   
   /** 
    4. CRUD: U- update (在显示后update局部数据库底数)
 
     max_shows --process_1--> last_shown --process_2
     
     //process_1
     Max_shows is a counter that decreases when a message is displayed in the foreground.
     
     //process_2
     where last_shown is a variable in the sense that every time that Max_shows is decreased, last_shown is set to the current timestamp
     */
   public void setMaxShowsForInterstitialInLocalDB (Interstitial message) {
	   	
    	// The object passed in is not updated, so callers should reload the row before the next
    	// call.
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (db == null) return;
    	
    	// Seconds cast to int, the same unit as created_at and expire_at.
    	int currentTime = (int) (System.currentTimeMillis() / 1000);	    	
    	int maxshows = message.getMax_Shows();
    	// The new count is derived from the caller's copy, not the stored row. For example, an
    	// object holding 3 writes 2; calling again with the same object writes 2 again, not 1.
    	maxshows--;
    	
        ContentValues values = new ContentValues();
        values.put(KEY_MAXSHOWS, maxshows);
        values.put(KEY_LAST_SHOWN, currentTime);
 
        // updating row
        db.update(TABLE_NAME, values, KEY_NOTIF_ID + " = ?",
                new String[] { String.valueOf(message.getNotifId()) });
        db.close();
    }
   
  
    /** 
    5. CRUD: D- delete
     */    
    public void deleteInterstitialFromLocalDB (Interstitial msg) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (db != null) {
            // An unknown notification id deletes nothing.
            db.delete(TABLE_NAME, KEY_NOTIF_ID + " = ?",
                    new String[] { String.valueOf(msg.getNotifId()) });
            db.close();
        }
    }
    
    
    /** 
    6. get a list of the hash pairs (notifIds + readStat)
     */
	public JSONObject getAllInterstitialsForHashFromLocalDB() {
		// Result shape: {"notification":[{"id":9,"read":1},{"id":4,"read":0}]}, ordered by id
		// descending. An empty table gives {"notification":[]}.
		JSONArray hashList = new JSONArray();
		
	    // Select All Query
	    String selectQuery = "SELECT " + KEY_NOTIF_ID + ", " + KEY_READ + " FROM " + TABLE_NAME + " ORDER BY " + KEY_NOTIF_ID + " DESC";
	    SQLiteDatabase db = this.getReadableDatabase();
	    if (db != null) {
		    Cursor cursor = db.rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	try {
	            	JSONObject obj = new JSONObject();
	                obj.put("id", cursor.getInt(0));
	                obj.put("read", cursor.getInt(1));
	                
	                hashList.put(obj);
	        	} catch (JSONException e) {
	                e.printStackTrace();
	            }
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    db.close();
	    }
	    
	    JSONObject list = new JSONObject ();
        try {
        	list.put("notification", hashList);
	    } catch (JSONException e) {
        	e.printStackTrace();
	    }
	    return list;
	}
	
    /** 
    7. get an ArrayList of all saved notification IDs
     */
	public ArrayList<Integer> getAllNotifIdsFromLocalDB() {
	    ArrayList<Integer> idsList = new ArrayList<Integer>();
	    // Ids come newest created first.
	    String selectQuery = "SELECT " + KEY_NOTIF_ID + " FROM " + TABLE_NAME + " ORDER BY " + KEY_CREATED + " DESC";
	    SQLiteDatabase db = this.getReadableDatabase();
	    if (db != null) {
		    Cursor cursor = db.rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		            idsList.add(cursor.getInt(0));
		            } while (cursor.moveToNext());
		    }
		    cursor.close();
		    db.close();
		}
	    return idsList;
	}
    
    
	/* 
	8. delete all expired interstitials from the local database
	 */
	public void deleteAllExpiredInterstitialsFromLocalDB () {
		// getTime is in milliseconds and is divided by 1000 to compare against expire_at in
		// seconds. Rows with expire_at equal to now are kept; the display query already skips
		// them.
		Date currentTime = new Date();
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// expire_at is stored in seconds
    		db.delete(TABLE_NAME, KEY_EXPIRATION + " < " +  (currentTime.getTime() / 1000), null);
    		db.close();
    	}
    }
    
}
