/*
 * Holds one interstitial message, built either from a local database row through the positional
 * constructor or from a server JSON object, and exposes its fields through getters. Expiry and
 * last-shown times are whole seconds in an int, matching the seconds DatabaseHandler compares them
 * against.
 */
package com.pribelix.android.interstitial;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial {

    private int localDbId;
    private String placements;
    private String contentHtml;
    private int max_shows;
    private int notifId;
    private String phash;
    private int readStatus;
    private int expiry;
    private int createdAt;
    private int last_shown;

    
    /**
     * Argument order follows the column indices 0 to 9 read by DatabaseHandler, with created
     * before expiry.
     */
    public Interstitial(int id, String placements, String content, int max_shows, int notifId, String phash_db, int read_int, int created_secs, int expiry_secs, int last_shown){
        localDbId = id;
        this.placements = placements;
        contentHtml = content;
        this.max_shows = max_shows;
        this.notifId = notifId;
        this.phash = phash_db;
        readStatus = read_int;
        expiry = expiry_secs;
        createdAt = created_secs;
        this.last_shown = last_shown;
    }
    
    public Interstitial(JSONObject obj) throws JSONException {
        localDbId = -1; //not stored in the local db yet
    	placements = obj.getString("sline");
        // The content arrives percent-encoded and is held decoded.
        contentHtml = Uri.decode(obj.getString("content"));
        /* NOTE If Max_shows for the message is conveyed as another way
         * (e.g. : blbl: 1)
         */
        if (obj.getString("blbl").matches("-?\\d+")) {
        	max_shows = obj.getInt("blbl");
        }
        else {
        	max_shows = 1; //default value
        }
    	notifId = obj.getInt("id");
        phash = obj.getString("phash");
        readStatus = obj.getInt("read");
        expiry = obj.getInt("end");
        createdAt = obj.getInt("created");
        // A fixed early timestamp puts a new message first in DatabaseHandler's ascending
        // last_shown order until it is shown.
        last_shown = 946684800; //Jan 1 2000, 00:00:00 GMT in secs;
    }
    

// getters
    public int getLocalDbId(){
        return localDbId;
    }    
    public String getPlacements(){
        return placements;
    }
    
    public int getMax_Shows(){
        return max_shows;
    }
    
    public String getContentHtml(){
        return contentHtml;
    }
    public int isReadStatus () {
        return readStatus;
    }    
    public String getPhash(){
        return phash;
    }		    
    public int getCreatedAt(){
        return createdAt;
    }
    public int getNotifId() {
        return notifId;
    }
    public int getExpiry() {
        return expiry;
    }
    
    public int getLastShown() { return last_shown;	}

}
