/*
 * Keeps a Play services LocationClient and hands it the latest geofence list to monitor, with
 * transitions sent as a pending intent to OLGeofenceTransitionListener. addGeofences stores the
 * list in mCurrentGeofences and then either registers it at once, if connected, or starts a
 * connection. onConnected does the registration once the client is up. The stored field is the
 * only link between the call and the callback, so a second addGeofences made before the connection
 * finishes replaces the first list.
 */
package com.pribelix.android.geo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 * Registers geofences for monitoring with the location client; their transitions go to
 * OLGeofenceTransitionListener.
 */
public class GeofenceRequester implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	final String TAG = getClass().getName();

	Context mContext;
	LocationClient mLocationClient;
	List<Geofence> mCurrentGeofences;

	public GeofenceRequester(Context context) {
		mContext = context;
		// Passing this twice makes the requester the receiver of both the connection callbacks and
		// the connection failures.
		mLocationClient = new LocationClient(context, this, this);
	}

	public void addGeofences(List<Geofence> geofences) {
		mCurrentGeofences = geofences;
		if (mLocationClient.isConnected()) {
			requestGeofences();
		} else if (!mLocationClient.isConnecting()) {
			mLocationClient.connect();
		}
	}

	void requestGeofences() {
		mLocationClient.addGeofences(mCurrentGeofences,
				OLCommonLocation.createPendingIntent(mContext, OLGeofenceTransitionListener.class));
		Log.d(TAG, "Geofences added for monitoring: " + mCurrentGeofences.size());
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, ": onConnected (Google GMS Location)");
		requestGeofences();
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, ": onDisconnected (Google GMS Location)");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, ": onConnectionFailed (Google GMS Location)");
	}
}
