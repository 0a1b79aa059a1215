package com.pribelix.android.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Keeps the last transition type and its wall-clock time for each geofence in a private
 * preferences file, under the keys geofenceId + "TransitionType" and geofenceId +
 * "TransitionTime".
 */
public class OLGeofenceTransitionsState {
	final String TAG = getClass().getName();
	
	/*
	 * We cache the last event transition of each geofence. This is to avoid duplicate entry events,
	 * and duplicate exit events. Duplicate states can be observed particularly from exit transition events 
	 * while being continually investigated by a location listener. 
	 */
	final String GEOFENCE_TRANSITION_STATE_FILE= "GEOFENCE_TRANSITION_STATE_FILE";
	SharedPreferences mPrefs;
	
    Context mContext;
    
    /*
     * We will ensure a time threshold between notifications of the same transition event for a geofence
     */
    int transitionIgnorePeriod = 300;
    
    
	OLGeofenceTransitionsState(Context context) {
		
		mContext = context;
		
		mPrefs = context.getSharedPreferences(GEOFENCE_TRANSITION_STATE_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Reports a transition only if it differs from the stored one, falls outside the ignore
	 * window, and the geofence has started and not expired. geofenceId must be a key of
	 * inMemoryGeofences.
	 */
	boolean isPollWithTransition(String geofenceId, int currentTransition, Map<String, SimpleGeofence> inMemoryGeofences) {
		boolean haveTransition = false;
		
		// A geofence with no stored state counts as last EXIT, so its first EXIT is never reported
		// and its first ENTER is.
		if (currentTransition != getLastTransitionForGeofence(geofenceId) && isTransitionOutsideOfTimeThreshold(geofenceId)) {
			SimpleGeofence simpleGeofence = inMemoryGeofences.get(geofenceId);
			long startTime = simpleGeofence.getStartTime();
			
			if (isGeofenceStarted(startTime) &&  isGeofenceStillActive(startTime, (int) simpleGeofence.getExpirationDuration())) {
				haveTransition = true;
			} 

		} 
		
		return haveTransition;
	}
	

    /*
     * Checks the start and expiration times to see if the geofence is still active
     * @param startTime, time in millis
     * @param expirationDuration, duration in millis from now (the regions are restored for each evaluation)
     */
    boolean isGeofenceStillActive(long startTime, int expirationDuration) {
    	boolean isActive = false;
    	// NEVER_EXPIRE is negative, so it must be tested before the positive check or it would
    	// read as expired.
    	if (Geofence.NEVER_EXPIRE == expirationDuration) {
    		isActive = true;
    	} else {
    		// the duration already counts from now: some of it is left while it is positive
    		if (0 < expirationDuration) {
    			isActive = true;
    		} else {
    			Log.v(TAG, "Geofence has expired, start time: " + startTime + ", duration: " + expirationDuration );
    		}
    	}

    	return isActive;
    }
	
    /*
     * Checks the start time to see if geofence should be active, given scheduled time of day brief 
     * @param startTime, time in millis
     */
    boolean isGeofenceStarted(long startTime) {
    	boolean isStarted = false;
    	// A start time of zero or less means no scheduled start, so the geofence counts as started
    	// at once.
    	if (0 < startTime) {
    		if (startTime < System.currentTimeMillis()) {
    			isStarted = true;
    		} else {
    			Log.v(TAG, "Geofence is not yet active :" + startTime);
    		}
    	} else {
    		isStarted = true;
    	}

    	return isStarted;
    }
	/**
	 * With transitionIgnorePeriod 300, a transition stored at 12:00:00 lets the next one through
	 * only after 12:05:00. No stored time (Long.MAX_VALUE) always passes.
	 */
	boolean isTransitionOutsideOfTimeThreshold(String geofenceId) {
		boolean isOutsideOfTransitionIgnoreTime = false;
		
		long lastTransitionTime = getLastTransitionTimeForGeofence(geofenceId);
		if (Long.MAX_VALUE != lastTransitionTime) {
			
			Calendar transitionIgnoreThresholdCal = Calendar.getInstance();
			transitionIgnoreThresholdCal.add(Calendar.SECOND, (-transitionIgnorePeriod));
			
			if (lastTransitionTime < transitionIgnoreThresholdCal.getTimeInMillis()) {
				isOutsideOfTransitionIgnoreTime = true;
			} else {
				Log.v(TAG, "Geofence: " + geofenceId + " transition state flapping, so ignored (" +
						lastTransitionTime + " > " + transitionIgnoreThresholdCal + ")");
			}
			
		} else {
			isOutsideOfTransitionIgnoreTime = true;
		}
		
		return isOutsideOfTransitionIgnoreTime;
	}
	
	/**
	 * Type and time go in the same edit, so the threshold check always sees the time of the stored
	 * type.
	 */
	void setTransition(String geofenceId, int transition) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(geofenceId + TransitionType, transition);
		editor.putLong(geofenceId + TransitionTime, System.currentTimeMillis());
		editor.apply();
	}
	
	final String TransitionType = "TransitionType";
	final String TransitionTime = "TransitionTime";
	int getLastTransitionForGeofence(String geofenceId) {
		return mPrefs.getInt(geofenceId + TransitionType, Geofence.GEOFENCE_TRANSITION_EXIT);
	}
	
	long getLastTransitionTimeForGeofence(String geofenceId) {
		return mPrefs.getLong(geofenceId + TransitionTime, Long.MAX_VALUE);
	}
	
	/*
	 * Compares prefs transitions to know geofence identifiers, and removes
	 * obsolete transition states pertaining to unknown geofences
	 */
	void clearTransitionsNotPresentForMonitoring(Map<String, SimpleGeofence> knownGeofences) {
		
		// Keys are gathered first and removed in one editor, applied once.
		ArrayList<String> geofenceTransitionsToRemove = new ArrayList<String>();
		
		Map<String, ?> savedTransitions = mPrefs.getAll();
		for (Map.Entry<String, ?> transitionKV : savedTransitions.entrySet()) {
			String geofenceId = getGeofenceId(transitionKV.getKey());
			if (!knownGeofences.containsKey(geofenceId)) {
				Log.v(TAG, "removing: " + transitionKV.getKey());
				geofenceTransitionsToRemove.add(transitionKV.getKey());
			}
		}

		if (geofenceTransitionsToRemove.size() > 0) {
			SharedPreferences.Editor editor = mPrefs.edit();
			
			for (String transitionKeyToRemove : geofenceTransitionsToRemove) {
				editor.remove(transitionKeyToRemove);
			}
			
			editor.apply();
		}
	}
	
	/**
	 * Strips the key suffix, e.g. "parkTransitionTime" and "parkTransitionType" both give "park".
	 * An id that itself contains either suffix word would be cut short.
	 */
	String getGeofenceId(String transitionKey) {
		String regEx = TransitionTime + "|" + TransitionType;
		return transitionKey.split(regEx)[0];
	}

}
