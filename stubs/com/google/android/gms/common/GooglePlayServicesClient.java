package com.google.android.gms.common;

import android.os.Bundle;

/* Stand-in for Google Play services' client callbacks (the device's services); see LocationClient. */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
