/*
 * Handles each time-based location broadcast by taking the Location from the intent extras under
 * the Play services key and passing it to OLCommonLocation.
 */
package com.pribelix.android.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

public class OLSigTimeListener extends BroadcastReceiver 
{
	String TAG = this.getClass().getName();
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    Log.v(TAG,": onLocationChanged (Google GMS Location)");

        Location location;
        try
        {
	        Bundle b = intent.getExtras();
	        Log.v(TAG,"Bundle : " + b.keySet().toString());
	        location= (Location) b.get("com.google.android.location.LOCATION");
	    
	        Log.v(TAG,"Location : " + location.toString());
	        OLCommonLocation cl = new OLCommonLocation(context);
	        cl.receivedLocation(context, location);
        }
        catch(Exception e)
        {
        	// Missing extras or a missing location end up here as an exception, so the update is
        	// logged and dropped rather than crashing the receiver.
        	Log.w(TAG,"Exception caught in the significant location time listener: "+e);
        }
	}
}
