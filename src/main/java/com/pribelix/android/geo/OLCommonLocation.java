package com.pribelix.android.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.library.OLSettings;
import com.pribelix.android.library.OlAndroidLibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class OLCommonLocation {
	Context mContext;
	OLSettings mSettings;
	public OLLocationSettings mLocSettings;
	OLGeofenceTransitionsState mGeofenceTransitionState;
	public OLGeoFenceLib mGeoFenceLib;
	OLPollLocation mPollLocation;
	final String TAG=OLCommonLocation.class.getName();

	public OLCommonLocation(Context context){
		init(context, new OLSettings(context));
	}

	public OLCommonLocation(Context context,OLSettings vSettings){
		init(context, vSettings);
	}

    void init(Context context, OLSettings vSettings){
		this.mContext=context;
		this.mSettings=vSettings;
		mGeoFenceLib=new OLGeoFenceLib(context, mSettings);
		mLocSettings=mGeoFenceLib.mLocSettings;
		mPollLocation=mGeoFenceLib.mPollLocation;
        this.mGeofenceTransitionState = this.mLocSettings.mGeofenceTransitionState;
	}

	static PendingIntent createPendingIntent(Context context,Class<?> cls) {
		Intent intent=new Intent(context,cls);
		return PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static void delayExecution(Context context,Class<?> cls,long ms){
		PendingIntent pi=createPendingIntent(context, cls);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + ms),ms, pi);
	}

	static void unregisterDelayedExecution(Context context,Class<?> cls){
		PendingIntent pi=createPendingIntent(context, cls);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        pi.cancel();
		am.cancel(pi);
	}


	boolean locationsAreEqual(Location loca, Location locb) {
		return loca.getLatitude() == locb.getLatitude() && loca.getLongitude() == locb.getLongitude();
	}

	synchronized void receivedLocation(Context context, Location location) {
		Location lastLocation = mLocSettings.getLastEvaluation();

		if(lastLocation == null || !locationsAreEqual(lastLocation, location)) {
			//save last location
			mLocSettings.setLastEvaluation(location);

			//send location update
			OlAndroidLibrary.getInstance().geoLocationUpdate(location, this.mSettings.getTrackingId(), context);

			if(!isGeofenceRequestInUse()) {

				Location oldLocation = mLocSettings.getGeofenceRequestLocation();
				if (oldLocation != null){
					float distance = oldLocation.distanceTo(location);  //distance in meters

					Calendar compareTime = Calendar.getInstance();
					compareTime.add(Calendar.SECOND, (int)-mLocSettings.significantTimeSeconds);

					long timeWhenGeofenceRequestSuccessWas = mLocSettings.getGeofenceRequestSuccessTime();

					//query when the distance moved is significant from the location last refreshing
					//or when the time since the last successful request exceeds the threshold
					if(mLocSettings.significantDistanceMeters <= distance || timeWhenGeofenceRequestSuccessWas < compareTime.getTimeInMillis()) {
						logLocationEvent(String.format("Significant Change- Last geofence data request distance :%2.2f,  time :%d, location:",
								distance, timeWhenGeofenceRequestSuccessWas), location);

						//You are at a new location so lets refresh the geofence details
						mGeoFenceLib.postGeoFeedQueue(location);
					}
				}else {
					logLocationEvent("First location", location);
					//First location
					mGeoFenceLib.postGeoFeedQueue(location);
				}
			}

			updateGeofencesStateWithLocation(location);
		}
	}


	//ensure that only one request is scheduled at a time
	boolean isGeofenceRequestInUse(){
		boolean isRequestInUse = true;
		Calendar compareTime = Calendar.getInstance();
		compareTime.add(Calendar.SECOND, (int)-mLocSettings.timeToWaitForServerToPopulateGeofenceDataSeconds);
		long lastGeofenceRequestAttempt = mLocSettings.getGeofenceRequestAttemptTime();
		  if(lastGeofenceRequestAttempt < compareTime.getTimeInMillis()) {
			  isRequestInUse = false;
		  }

		return isRequestInUse;
	}

	void updateGeofencesStateWithLocation(Location location) {
		Map<String,SimpleGeofence> geofences = mLocSettings.restoreGeofences();

		ArrayList<String> withinGeofences=new ArrayList<String>();
		ArrayList<String> outsideGeofences=new ArrayList<String>();
		
		//check if any fences would be transitioned
		for(SimpleGeofence geofence : geofences.values()) {
			float distance = location.distanceTo(geofence.toLocation());  //distance in meters
			if(distance < geofence.getRadius()) {
				String transitionString="Manually calculated location within geofence id: " + geofence.getId() + " with accuracy: " + location.getAccuracy();
				Log.v(TAG,transitionString);
				
				withinGeofences.add(geofence.getId());
			}else {
				String transitionString="Manually calculated location outside of geofence id: " + geofence.getId() + " with accuracy: " + location.getAccuracy();
				Log.v(TAG,transitionString);
				
				outsideGeofences.add(geofence.getId());
			}
		}
		
		if(updateTransitionStates(withinGeofences, Geofence.GEOFENCE_TRANSITION_ENTER,geofences) |
				updateTransitionStates(outsideGeofences, Geofence.GEOFENCE_TRANSITION_EXIT,geofences)){
			//something new to report
			startPolling();
		}
	}
	
	
	void startPolling(){
		mLocSettings.setPollBackOffIndex(0);
		mPollLocation.poll(new OLLocationListener(mContext,this,mPollLocation));
	}
	
	
	/*
	 * update entries for new geo event
	 * @return boolean true when the transition requires polling
	 * 
	 */
	boolean updateTransitionStates(List<String> geofenceIds, int transitionType,Map<String,SimpleGeofence> fullGeolist) {
		boolean res=false;

		//update all fences before fetching location
		for(int index = 0; index<geofenceIds.size(); index++) {
			String id = geofenceIds.get(index);
			boolean monitorGeofence = mGeofenceTransitionState.isPollWithTransition(id, transitionType, fullGeolist);

			//The mGeofenceTransitionState attribute tracks the last transition state for each monitored geofence

			if(monitorGeofence) {
				String transitionString = getTransitionString(transitionType);
				Log.d(TAG,"Set New transition :"+transitionString+" for geofence: "+ id);

				mGeofenceTransitionState.setTransition(id, transitionType);

                res=true;
			}
		}

		return res;
	}


	void poll() {
		mPollLocation.poll(new OLLocationListener(mContext,this,mPollLocation));
	}
	
	void logLocationEvent(String typeofevent,Location location){
		Log.d(TAG,typeofevent+": "+location.getProvider()+", "+location.getLatitude()+", "+location.getLongitude());
	}
	
	
	void restoreRegistrationIfRequired() {
		if(mLocSettings.isLocationUpdatesRegistered()){
			mGeoFenceLib.start(this);
		}
	}
	
	
	String getTransitionString(int transition) {
		String transitionString = null;
		
		switch(transition) {
		   case Geofence.GEOFENCE_TRANSITION_ENTER:
			  transitionString = "Entered";
			  break;
		   case Geofence.GEOFENCE_TRANSITION_EXIT:
			  transitionString = "Exited";
			  break;
		   default:
			  transitionString = "Unknown transition";  
		}
		
		return transitionString;
	}
}
