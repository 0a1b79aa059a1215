/*
 * Chained setters fill a request that reports its settings through getters and toString.
 */
package com.google.android.gms.location;

/* Stand-in for Google Play services' location request: what the game asks of the device; see LocationClient. */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;

	private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	private int mNumUpdates = Integer.MAX_VALUE;
	private float mSmallestDisplacement;
	private long mInterval;
	private long mFastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		mNumUpdates = numUpdates;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		mSmallestDisplacement = meters;
		return this;
	}

	/**
	 * Setters store any value here, while Play services throws IllegalArgumentException for
	 * negative intervals or an update count below one.
	 */
	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}

	public float getSmallestDisplacement() {
		return mSmallestDisplacement;
	}

	public long getInterval() {
		return mInterval;
	}

	@Override
	public String toString() {
		return "LocationRequest[priority " + mPriority + ", updates " + mNumUpdates + ", displacement "
				+ mSmallestDisplacement + " m, interval " + mInterval + " ms, fastest " + mFastestInterval + " ms]";
	}
}
