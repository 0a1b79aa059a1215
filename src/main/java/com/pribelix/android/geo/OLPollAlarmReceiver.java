/*
 * Handles the scheduled poll alarm broadcast by logging the intent's extra keys and starting a new
 * location poll through OLCommonLocation; any exception is caught and logged as an error.
 */
package com.pribelix.android.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the scheduled poll alarm and starts a new location poll.
 */
public class OLPollAlarmReceiver extends BroadcastReceiver {
    final String TAG = getClass().getName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, ": Scheduled poll fired.");
        
        try {
        	Bundle b = intent.getExtras();
	        Log.v(TAG, "Bundle : " + b.keySet().toString());
	        // A new instance is built for every alarm from the context passed to onReceive.
	        OLCommonLocation cl = new OLCommonLocation(context);
	    	cl.poll();
        } catch (Exception e) {
        	Log.e(TAG, "Exception caught in the gps location poll broadcast receiver" + e);
        } 
    }
}
