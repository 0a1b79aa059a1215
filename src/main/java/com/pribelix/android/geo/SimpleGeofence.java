/*
 * Holds one immutable circular region and converts it to two forms. toGeofence builds the Play
 * services Geofence used for monitoring, keyed by the id and carrying the transition types and
 * expiration. toLocation gives only the centre as a Location. The start time is stored but does
 * not go into the Geofence.
 */
package com.pribelix.android.geo;

import android.location.Location;

import com.google.android.gms.location.Geofence;

/**
 * A geofence region from the geodata session: its centre, radius, start time and expiration.
 */
public class SimpleGeofence {
	private final String mId;
	private final double mLatitude;
	private final double mLongitude;
	/**
	 * In metres, the unit that setCircularRegion takes.
	 */
	private final float mRadius;
	private final long mStartTime;
	/**
	 * In milliseconds, as Geofence.Builder.setExpirationDuration takes it.
	 */
	private final long mExpirationDuration;
	private final int mTransitionType;

	public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
			long startTime, long expirationDuration, int transitionType) {
		mId = geofenceId;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mStartTime = startTime;
		mExpirationDuration = expirationDuration;
		mTransitionType = transitionType;
	}

	public String getId() {
		return mId;
	}

	public float getRadius() {
		return mRadius;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getExpirationDuration() {
		return mExpirationDuration;
	}

	public Location toLocation() {
		// A Location needs a provider name, and GeofenceUtils.APPTAG fills it as a label.
		Location location = new Location(GeofenceUtils.APPTAG);
		location.setLatitude(mLatitude);
		location.setLongitude(mLongitude);
		return location;
	}

	public Geofence toGeofence() {
		// Geofence.Builder.build throws IllegalArgumentException when the request id or the
		// transition types are unset, so a null id or a transition type of 0 fails here.
		return new Geofence.Builder()
				.setRequestId(mId)
				.setTransitionTypes(mTransitionType)
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(mExpirationDuration)
				.build();
	}
}
