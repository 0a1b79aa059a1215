/*
 * Takes each location fix from Google Play services, passes it to the shared OLCommonLocation,
 * then asks OLPollLocation to schedule the next poll unless this is a startup poll; any exception
 * is logged as a warning.
 */
package com.pribelix.android.geo;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationListener;

public class OLLocationListener implements LocationListener {
	final String TAG = getClass().getName();
	
    Context mContext;
    
    OLCommonLocation mCommonLocation;
    
    OLPollLocation mPollLocation;

	OLLocationListener(Context c, OLCommonLocation cl, OLPollLocation pl) {
		mContext = c;
		mCommonLocation = cl;
		mPollLocation = pl;
	}
	
	/**
	 * When true, onLocationChanged records the fix but schedules no follow-up poll; as an unset
	 * boolean field it starts false.
	 */
	boolean mIsStartupPoll;
	
	/*
	 * Action taken when the system sends the requested location
	 */
	public void onLocationChanged(Location location) {
		Log.v(TAG, ": onLocationChanged (Google GMS Location)");
		Log.v(TAG, "Location : " + location.toString());
		
		// Catching here stops a failure in receiving or scheduling from escaping the location
		// callback.
		try {
			mCommonLocation.receivedLocation(mContext, location);
			if (! mIsStartupPoll) {
				mPollLocation.schedulePoll();
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception caught in the poll gps location listener: " + e);
		}
	}

	

}
