package com.pribelix.android.geo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Requests a single high-accuracy fix through LocationClient, capped per day, with a back-off
 * period that grows between scheduled polls.
 */
public class OLPollLocation implements GooglePlayServicesClient.ConnectionCallbacks,
                   GooglePlayServicesClient.OnConnectionFailedListener {
	final String TAG = getClass().getName();
	
	LocationRequest mLocationRequest;
	
    Context mContext;
    OLLocationListener mLocListener;   
    
    OLLocationSettings mLocSettings;
    
    // Stores the current instantiation of the location client in this object
   LocationClient mLocationClient;
	

	public OLPollLocation(Context context, OLLocationSettings locSettings) {
		mContext = context;
		mLocSettings = locSettings;
		 
        // Create the location client object
       mLocationClient = new LocationClient(context, this, this);
	}
	
	void poll(OLLocationListener locListener) {
		int index = mLocSettings.getPollBackOffIndex();
		assignCurrentPollbackoff(index);
		
		Log.d(TAG, "Current poll back off index:" + index + " with value:" + mLocSettings.currentPollBackOffSeconds);
		
		doPoll(locListener);
	}
	
	
	/**
	 * Skips assigning the back-off, but still counts toward the daily cap and advances the
	 * back-off index.
	 */
	void startupPoll(OLLocationListener locListener) {
		locListener.mIsStartupPoll = true;
		
		doPoll(locListener);
	}
	
	private void doPoll(OLLocationListener locListener) {
				
		// The count is raised and stored before the cap check, so a refused attempt still counts.
		// With a cap of 2000, the 1999th poll runs and the 2000th does not.
		int numberOfPollsToday = mLocSettings.getPollsToday();
		numberOfPollsToday = incrementPolls(numberOfPollsToday);	
		if (numberOfPollsToday < mLocSettings.maxGpsRequestsPerDay) {
			
			// The listener is stored before connecting, so onConnected requests updates with it.
			// While a connection is pending, that callback issues the request.
			mLocListener = locListener;
			
			if (mLocationClient.isConnected()) {
				requestLocationUpdates();
			} else if (! mLocationClient.isConnecting()) {
				mLocationClient.connect();
			}
		}
	}
	
	/**
	 * True while the index can still advance. An index of -1 from an empty list never advances.
	 */
	boolean isLessThanLastPollingIndex(int pollBackOffIndex) {
		boolean lessThanLastPollingIndex = false;
		
		if ( pollBackOffIndex < (mLocSettings.pollingBackoff.size() - 1)) {
			lessThanLastPollingIndex = true;
		} 

		return lessThanLastPollingIndex;
	}
	
	// Location client connection callback, requests the location once connected
	public void onConnected(Bundle dataBundle) {
		Log.v(TAG, ": onConnected (Google GMS Location)");
		requestLocationUpdates();
	}
	
	/**
	 * An in-range index selects its entry. A larger one is clamped to the last entry and
	 * persisted. An empty list leaves the period unchanged.
	 */
	void assignCurrentPollbackoff(int index) {
		if (index < mLocSettings.pollingBackoff.size()) {
			mLocSettings.currentPollBackOffSeconds = mLocSettings.pollingBackoff.get(index);
		} else if (mLocSettings.pollingBackoff.size() > 0 ) {
			// we have a last poll index, but its larger than our size, reset
			int poffIndex = mLocSettings.pollingBackoff.size() - 1;
			mLocSettings.currentPollBackOffSeconds = mLocSettings.pollingBackoff.get(poffIndex);
			mLocSettings.setPollBackOffIndex(poffIndex);
		}
	}
	
	/*
	 * Takes the number of polls performed today, increments, writes to prefs, and returns
	 */
	int incrementPolls(int numberOfPollsToday) {
		// The index moves one step per poll and then stays on the last entry, e.g. with [60, 300,
		// 900] it goes 0, 1, 2, 2. poll reads it before this step, so the period used is one step
		// behind.
		int index = mLocSettings.getPollBackOffIndex();
		if (isLessThanLastPollingIndex(index)) {
			index++;
		}
		
		mLocSettings.setPollBackOffIndex(index);
		numberOfPollsToday++;
		mLocSettings.setCurrentNumberOfPolls(numberOfPollsToday);
		Log.d(TAG, "Current number of polls for today: " + numberOfPollsToday + " / " + mLocSettings.maxGpsRequestsPerDay);
		
		return numberOfPollsToday;
	}
    
	/*
	 * Schedules the next poll after the current back-off period, or removes it
	 * if location updates are no longer registered
	 */
    synchronized void schedulePoll() {
    	
    	if (mLocSettings.isLocationUpdatesRegistered()) {
	        // Back-off is in seconds, and delayExecution takes milliseconds.
	        OLCommonLocation.delayExecution(mContext, OLPollAlarmReceiver.class, mLocSettings.currentPollBackOffSeconds*1000);
    	} else {
    		deschedulePoll();
    	}
    }
    
    void deschedulePoll() {
			OLCommonLocation.unregisterDelayedExecution(mContext, OLPollAlarmReceiver.class);
	}

    void requestLocationUpdates() {
    	// Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // request only the single update
        mLocationRequest.setNumUpdates(1);
        
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocListener);
    }
    
    /*
     * Removes the pending location request when the connection is lost
     * (a client no longer connected has lost its requests with the connection)
     */
    public void onDisconnected() {
        Log.d(TAG, ": onDisconnected (Google GMS Location)");   
        if (mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocListener);
        }
        
    }
    
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, ": onConnectionFailed (Google GMS Location)");
	}
    
}
