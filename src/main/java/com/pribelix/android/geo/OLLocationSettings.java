/*
 * Holds the geolocation tuning values and persists location state in a private preferences file:
 * the registration flag, the daily poll count and its day, the back-off index, saved locations,
 * request timestamps, and the raw region and config JSON. assignGeoDataConfig copies config JSON
 * into the public fields and into the ignore period of the owned OLGeofenceTransitionsState, and
 * restoreGeoDataConfig replays the stored copy at startup. Region JSON is stored verbatim and only
 * parsed into SimpleGeofence objects by restoreGeofences. saveGeoDataConfig derives the back-off
 * index from whichever pollingBackoff list is held at that moment.
 */
package com.pribelix.android.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OLLocationSettings {
	final String TAG = getClass().getName();
	
	/**
	 * These defaults hold until assignGeoDataConfig overwrites them; significantTimeSeconds
	 * defaults to 86400, one day.
	 */
	public long significantDistanceMeters = 1000;
	public long significantTimeSeconds = (24 * 60 * 60);
	public long timeToWaitForServerToPopulateGeofenceDataSeconds = (1 * 60);
	/**
	 * OLPollLocation sets this from pollingBackoff at the stored index and uses it as the delay
	 * before the next poll.
	 */
	public long currentPollBackOffSeconds = (1 * 60);
	public int maxGpsRequestsPerDay = 2000;
	/**
	 * Back-off periods in seconds, indexed by the value under PollBackOffIndexKey; empty until a
	 * config is assigned.
	 */
	public ArrayList<Long> pollingBackoff;
	
	// Stores persistent data concerning location listening / handling
	final String LOCATION_DATA_FILE = "OL_Location_Data";
	final String LocationUpdatesRegisteredKey = "LocationUpdatesRegisteredKey";
	
	final String CurrentPollNumberKey = "CurrentPollNumberKey";
	/**
	 * Holds the day of year written by setDayOfPolling, not a time.
	 */
	final String ScheduledPollTimeKey = "ScheduledPollTimeKey";
	
	final String PollBackOffIndexKey = "PollBackOffIndexKey";
	final String LastEvaluationKey = "LastEvaluationKey";
	/**
	 * This key and LastEvaluationKey are prefixes; each saved location is spread over the prefix
	 * joined with LocationProvider, LocLat and LocLong.
	 */
	final String GeoFenceRequestLocation = "GeoFenceRequest";
	final String GeofenceRequestSuccessTime = "GeofenceRequestSuccessTime";
	final String GeofenceRequestAttemptTime = "GeofenceRequestAttemptTime";
	final String LocationProvider = "LocationProvider";
	final String LocationLat = "LocLat";
	final String LocationLong = "LocLong";
	final String GeoRegionsKey = "GeoRegionsKey";
	final String GeoDataKey = "GeoDataKey";
	
	public SharedPreferences mLocPrefs;
	
	Context mContext;
	OLGeofenceTransitionsState mGeofenceTransitionState;
	
	public OLLocationSettings(Context context) {
		mContext = context;
		mLocPrefs = mContext.getSharedPreferences(LOCATION_DATA_FILE, Context.MODE_PRIVATE);
		mGeofenceTransitionState = new OLGeofenceTransitionsState(context);
		pollingBackoff = new ArrayList<Long>();
	}
	
	boolean isLocationUpdatesRegistered() {
		return mLocPrefs.getBoolean(LocationUpdatesRegisteredKey, false);
	}
	
	void setIsLocationUpdatesRegistered(boolean isLocationRegistered) {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putBoolean(LocationUpdatesRegisteredKey, isLocationRegistered);
		locEditor.apply();
	}
	
	/**
	 * Returns the stored count only when the stored day equals today's day of year; otherwise it
	 * records today and returns 0. For example, stored day 45 and today 46 writes 46 and returns
	 * 0, and doPoll then stores a count of 1.
	 */
	public int getPollsToday() {
		int numberOfPollsToday = 0;
		
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Log.v(TAG, "Current poll day:" + dayOfYear);
		int storedDayOfPolling = getDayOfPolling();
		
		if (Integer.MAX_VALUE != storedDayOfPolling  &&  dayOfYear == storedDayOfPolling ) {
			numberOfPollsToday = this.getCurrentNumberOfPolls();
		} else {
			setDayOfPolling(dayOfYear);
		}
		
		return numberOfPollsToday;
	}
	
	/*
	 * Keeps a sum of current number of polls since a particular time (polls reset once a day)
	 */
	void setCurrentNumberOfPolls(int timesPolled) {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putInt(CurrentPollNumberKey, timesPolled);
		locEditor.apply();
	}
	
	int getCurrentNumberOfPolls() {
		// Returns Integer.MAX_VALUE when no count has been stored yet.
		return mLocPrefs.getInt(CurrentPollNumberKey, Integer.MAX_VALUE);
	}
	
	/*
	 * Stores the day of the year the current poll count belongs to
	 */
	void setDayOfPolling(int timeInSeconds) {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putInt(ScheduledPollTimeKey, timeInSeconds);
		locEditor.apply();
	}
	
	int getDayOfPolling() {
		return mLocPrefs.getInt(ScheduledPollTimeKey, Integer.MAX_VALUE);
	}
	
    /**
     * Keys are read in order, and a missing key or wrong type throws into the catch below: fields
     * assigned before the failure keep their new values and later ones keep their old values. A
     * config without max_gps_requests_per_day updates the first three fields only.
     */
    public void assignGeoDataConfig(JSONObject oLGeoDataConfig) {
    	
    	try {
    		this.timeToWaitForServerToPopulateGeofenceDataSeconds = oLGeoDataConfig.getInt("geodata_async_timeperiod_s");
    		this.significantTimeSeconds = oLGeoDataConfig.getLong("significant_timeperiod_s");
    		this.significantDistanceMeters = oLGeoDataConfig.getLong("significant_distance_m");
    		this.maxGpsRequestsPerDay = oLGeoDataConfig.getInt("max_gps_requests_per_day");
    		mGeofenceTransitionState.transitionIgnorePeriod = oLGeoDataConfig.getInt("polling_geostatechangeignore_timeperiod_s");
    		
    		// A fresh list per call keeps entries from piling up across repeated configs; if the
    		// array read fails, the list stays empty or partial.
    		this.pollingBackoff = new ArrayList<Long>();
			JSONArray rawPollBackoffs = oLGeoDataConfig.getJSONArray("polling_backoff_timeperiods_list");
			for (int cnt=0; cnt < rawPollBackoffs.length(); cnt++) {
				this.pollingBackoff.add(rawPollBackoffs.getLong(cnt));
			}
    	}catch (Exception e) {
    		Log.d(TAG, "Exception parsing geo region config json:" + e.toString());
    	}
    }
    
	public void setPollBackOffIndex(int index) {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putInt(PollBackOffIndexKey, index);
		locEditor.apply();
	}
	
	/**
	 * Returns Integer.MAX_VALUE when unset; assignCurrentPollbackoff then falls back to the last
	 * list entry.
	 */
	public int getPollBackOffIndex() {
		return mLocPrefs.getInt(PollBackOffIndexKey, Integer.MAX_VALUE);
	}
	
	public void setLastEvaluation(Location location) {
		setLocation(LastEvaluationKey, location);
	}
	
	public Location getLastEvaluation() {
		return getLocation(LastEvaluationKey);
	}
	
	void setGeofenceRequestLocation(Location location) {
		setLocation(GeoFenceRequestLocation, location);
	}
	
	Location getGeofenceRequestLocation() {
		return getLocation(GeoFenceRequestLocation);
	}
	
	/**
	 * Timestamps are epoch milliseconds; both getters return 0 when nothing is stored.
	 */
	void setGeofenceRequestSuccessTime() {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putLong(GeofenceRequestSuccessTime, System.currentTimeMillis());
		locEditor.apply();
	}
	
	long getGeofenceRequestSuccessTime() {
		return mLocPrefs.getLong(GeofenceRequestSuccessTime, 0);
	}
	
	void setGeofenceRequestAttemptTime() {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.putLong(GeofenceRequestAttemptTime, System.currentTimeMillis());
		locEditor.apply();
	}
	
	long getGeofenceRequestAttemptTime() {
		return mLocPrefs.getLong(GeofenceRequestAttemptTime, 0);
	}
	
	/**
	 * After removal getGeofenceRequestAttemptTime reports 0 again.
	 */
	void clearGeofenceRequestAttemptTime() {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		locEditor.remove(GeofenceRequestAttemptTime);
		locEditor.apply();
	}
	
	void removeGeofenceRequestLocationIfExists() {
		
		removeLocationIfExists(GeoFenceRequestLocation);
	}
	
	/**
	 * The provider key marks whether a location is stored, so nothing is written when it is
	 * absent.
	 */
	void removeLocationIfExists(String key) {
		String locProvider = mLocPrefs.getString(key + LocationProvider, null);
		if (null != locProvider) {
			SharedPreferences.Editor locEditor = mLocPrefs.edit();
			locEditor.remove(key + LocationLat);
			locEditor.remove(key + LocationLong);
			locEditor.remove(key + LocationProvider);
			locEditor.apply();
		}
	}
	
	/**
	 * Only the provider, latitude and longitude round-trip; coordinates are kept as raw long bits
	 * because the preferences store has no double type, which preserves full double precision.
	 */
	Location getLocation(String key) {
		Location location = null;
		String locProvider = mLocPrefs.getString(key + LocationProvider, null);
		if (null != locProvider) {
			location = new Location(locProvider);
			
			location.setLongitude(Double.longBitsToDouble(mLocPrefs.getLong(key + LocationLong, Long.MAX_VALUE)));
			location.setLatitude(Double.longBitsToDouble(mLocPrefs.getLong(key + LocationLat, Long.MAX_VALUE)));
			
		}
		
		return location;
	}
	
	void setLocation(String key, Location location) {
		SharedPreferences.Editor locEditor = mLocPrefs.edit();
		// The three keys go in one edit, so getLocation sees either all of them or none.
		locEditor.putLong(key + LocationLat, Double.doubleToLongBits(location.getLatitude()));
		locEditor.putLong(key + LocationLong, Double.doubleToLongBits(location.getLongitude()));
		locEditor.putString(key + LocationProvider, location.getProvider());
		locEditor.apply();
	}

    public void saveGeoRegions(JSONArray regions) {
    	SharedPreferences.Editor configEditor = mLocPrefs.edit();
    	configEditor.putString(GeoRegionsKey, regions.toString());
    	configEditor.apply();
    	
    }

	/**
	 * Returns an empty map when no regions are stored or the stored text cannot be parsed.
	 */
	Map<String, SimpleGeofence> restoreGeofences() {
		JSONArray regions = null;
		
		String regionJSON = mLocPrefs.getString(GeoRegionsKey, null);
    	if (null != regionJSON) {
    		try {
    			regions = new JSONArray(regionJSON);
    		} catch (JSONException e) {
    			Log.d(TAG, "Error restoring geo Regions json:" + e.toString());
    		}
    	}
    	
    	Map<String, SimpleGeofence> newGeofences = new HashMap<String,SimpleGeofence>();
    	if (null != regions) {
    		newGeofences= getGeofencesFromJson(regions);
    	}
    	
    	return newGeofences;
	}
	
	/**
	 * Each element is parsed on its own, so a JSONException drops only that region; a later region
	 * with the same id replaces the earlier one in the map.
	 */
	Map<String, SimpleGeofence> getGeofencesFromJson(JSONArray regions) {
		Map<String, SimpleGeofence> newGeofences = new HashMap<String,SimpleGeofence>();
		for (int cnt=0; cnt < regions.length(); cnt++) {
			SimpleGeofence region = null;
			try {
				
	    		JSONObject oLGeoRegion = regions.getJSONObject(cnt);
	    		
	    		// A value of 0 means no start hour, which isGeofenceStarted treats as already
	    		// started.
	    		long startTime = 0;
	    		if (! oLGeoRegion.isNull("start_time")) {
	    			Calendar startTimeCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    			
	    			// start_time is an hour of day, turned into an epoch-millisecond instant at
	    			// that whole hour of the current day.
	    			int startTimeParam = oLGeoRegion.getInt("start_time");
	    			startTimeCal.set(Calendar.HOUR_OF_DAY, startTimeParam);
	    			startTimeCal.set(Calendar.MINUTE, 0);
	    			startTimeCal.set(Calendar.SECOND, 0);
	    			startTimeCal.set(Calendar.MILLISECOND, 0);
	    			
	    			TimeZone tz = TimeZone.getDefault();
	    			startTimeCal.setTimeZone(tz);
	    			startTime = startTimeCal.getTimeInMillis();
	    		}
	    		
	    		long expirationDuration = Geofence.NEVER_EXPIRE;
	    		if (! oLGeoRegion.isNull("end_time")) {
	    			int endTimeParam = oLGeoRegion.getInt("end_time");
	    			Calendar endTimeCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    			endTimeCal.set(Calendar.HOUR_OF_DAY, endTimeParam);
	    			endTimeCal.set(Calendar.MINUTE, 0);
	    			endTimeCal.set(Calendar.SECOND, 0);
	    			endTimeCal.set(Calendar.MILLISECOND, 0);
	    			
	    			TimeZone tz = TimeZone.getDefault();
	    			endTimeCal.setTimeZone(tz);
	    			// An end hour earlier than the start moves to the next day, so start 22 and
	    			// end 6 gives a window that crosses midnight.
	    			if (endTimeCal.getTimeInMillis() < startTime) {
	    				endTimeCal.add(Calendar.HOUR, 24);
	    			}
	    			
	    			// The duration is counted from now, so it shrinks on each restore and turns
	    			// non-positive once the end hour passes, which isGeofenceStillActive relies
	    			// on; with the end at 18:00 and the time now 17:30 it is 1,800,000 ms.
	    			expirationDuration = endTimeCal.getTimeInMillis() - System.currentTimeMillis();
	    		}
	    		
	    		// Every region monitors both entering and exiting.
	    		region = new SimpleGeofence(oLGeoRegion.getString("name"), oLGeoRegion.getDouble("latitude"),
	    				oLGeoRegion.getDouble("longitude"), (float) oLGeoRegion.getDouble("radius"), 
	    				startTime , expirationDuration,
	    				Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
	    			
	    	
			} catch (JSONException e) {
				Log.d(TAG, "Error creating geo fences from geo regions json:" + e.toString());
			}
			
			if (null != region) {
				newGeofences.put(region.getId(), region);
			}
		}
		
		return newGeofences;
		
	}

    public void saveGeoDataConfig(JSONObject config) {
    	SharedPreferences.Editor configEditor = mLocPrefs.edit();
    	configEditor.putString(GeoDataKey, config.toString());
    	configEditor.apply();
    	
    	// This resets the back-off to the last entry of the current list, so assignGeoDataConfig
    	// must run first for the index to match the new config.
    	setPollBackOffIndex(this.pollingBackoff.size() -1 );
    	
    }

	/**
	 * If nothing is stored or the text is corrupt, the fields keep their current values.
	 */
	void restoreGeoDataConfig() {
		JSONObject oLGeoConfig = null;
		
		String config = mLocPrefs.getString(GeoDataKey, null);
    	if (null != config) {
    		try {
    			oLGeoConfig = new JSONObject(config);
    		} catch (JSONException e) {
    			Log.d(TAG, "Error restoring geo config json:" + e.toString());
    		}
    	}
    	
    	if (null != oLGeoConfig) {
    		assignGeoDataConfig(oLGeoConfig);
    	}
	}
}
