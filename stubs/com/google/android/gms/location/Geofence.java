/*
 * Builder copies its settings into a geofence that exposes only its request ID and a description.
 */
package com.google.android.gms.location;

/* Stand-in for Google Play services' geofence: a circular region the device monitors; see LocationClient. */
public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpirationDuration = NEVER_EXPIRE;
		private int mTransitionTypes;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		public Builder setExpirationDuration(long millis) {
			mExpirationDuration = millis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		/**
		 * No checks here, unlike Play services, whose build throws IllegalArgumentException when
		 * required fields are unset.
		 */
		public Geofence build() {
			final String description = mRequestId + " (" + mLatitude + ", " + mLongitude + ", " + mRadius
					+ " m, transitions " + mTransitionTypes + ", expires " + mExpirationDuration + ")";
			final String requestId = mRequestId;
			return new Geofence() {
				@Override
				public String getRequestId() {
					return requestId;
				}

				@Override
				public String toString() {
					return description;
				}
			};
		}
	}
}
