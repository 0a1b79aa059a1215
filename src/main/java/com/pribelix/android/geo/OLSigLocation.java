/*
 * Keeps two Play services location update requests alive, each sending fixes to its own broadcast
 * receiver through a PendingIntent: one fires after the device moves a set distance, the other at
 * a fixed time interval. Connecting is asynchronous. connectIfNotConnected starts it, and
 * onConnected then sets up the requests and releases a latch. The settings object decides whether
 * the requests are made and supplies both thresholds.
 */
package com.pribelix.android.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.CountDownLatch;

public class OLSigLocation implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	final String TAG = this.getClass().getName();
	public LocationClient mLocationClient;
	/**
	 * Starts at one, so the first onConnected opens it for good and any later countDown has no
	 * further effect.
	 */
	public final CountDownLatch mIsConnected = new CountDownLatch(1);
	Context mContext;
	
	OLLocationSettings mLocSettings;
	LocationRequest mLocationRequest;
	
	PendingIntent mSigTimeReceiverIntent;
	PendingIntent mSigDistanceReceiverIntent;
	
	// Constructor
	public OLSigLocation(Context context, OLLocationSettings locSettings) {
		mLocSettings = locSettings;
		mContext = context;
		mLocationClient = new LocationClient(context, this, this);
	}

	/**
	 * When already connected, the requests are rebuilt at once. When a connect is in progress
	 * nothing is done, because onConnected will set them up.
	 */
	void connectIfNotConnected()
	{
		if (mLocationClient.isConnected())
		{
		    configureLocationUpdates();
		}
		else if (!mLocationClient.isConnecting())
		{
		    mLocationClient.connect();
		}
	}
	
	void removeLocationUpdates()
	{
	    mLocationClient.removeLocationUpdates(mSigDistanceReceiverIntent);
	    mLocationClient.removeLocationUpdates(mSigTimeReceiverIntent);
	}

	//Location Client Handling
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG,": onConnected (Google GMS Location)");
        configureLocationUpdates();	
        // Counted down only after the requests are made, so a thread waiting on the latch resumes
        // with them already in place.
        mIsConnected.countDown();
	}

	void configureLocationUpdates()
	{
        //really only two updates are registered at a time
        mSigDistanceReceiverIntent = OLCommonLocation.createPendingIntent(mContext, OLSigDistanceListener.class);
        mSigTimeReceiverIntent = OLCommonLocation.createPendingIntent(mContext, OLSigTimeListener.class);
		// Requests tied to these intents are removed before new ones are made, so when updates are
		// not registered the method only clears them.
		removeLocationUpdates();
		
		if (mLocSettings.isLocationUpdatesRegistered())
		{
		    //Distance based configuration
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setSmallestDisplacement(mLocSettings.significantDistanceMeters);
            
            mLocationClient.requestLocationUpdates(mLocationRequest, mSigDistanceReceiverIntent);

            //Time based configuration
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);        
            // Seconds become milliseconds in long arithmetic, so 300 s gives 300000 ms without int
            // overflow. Interval and fastest interval are equal, which fixes a steady rate.
            mLocationRequest.setInterval(mLocSettings.significantTimeSeconds * 1000L);
            mLocationRequest.setFastestInterval(mLocSettings.significantTimeSeconds * 1000L);
    
           mLocationClient.requestLocationUpdates(mLocationRequest, mSigTimeReceiverIntent);
		}
	}
	
	@Override
	public void onDisconnected() {
		Log.d(TAG,": onDisconnected (Google GMS Location)");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult){
		Log.d(TAG,": onConnectionFailed (Google GMS Location)");
	}

}
