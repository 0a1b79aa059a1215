package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Google Play services' location client; it plays the device. connect() answers
 * onConnected; a listener's request is answered with the device's current location, read from
 * Android's LocationManager (removing it needs the connection, as on the device); PendingIntent
 * requests and geofences are kept (the device's broadcasts to them are the run's to send); the static
 * helpers read the geofence transition broadcast the device sends: the extras EXTRA_TRANSITION,
 * EXTRA_GEOFENCE_IDS or EXTRA_ERROR_CODE.
 */
public class LocationClient {
	public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
	public static final String EXTRA_ERROR_CODE = "gms_error_code";

	/* The device's kept requests: location updates by PendingIntent, geofences by request id */
	public static final Map<PendingIntent, LocationRequest> requests = new LinkedHashMap<PendingIntent, LocationRequest>();
	public static final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();

	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnecting = true;
		// Always connects, on the main looper after connect returns; the failure listener is never
		// called, though Play services can fail to connect.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mConnecting = false;
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		mListeners.add(listener);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Location location = currentLocation();
				// Answers once, and only if a provider has a last known location; Play services
				// keeps sending updates until they are removed.
				if (null != location && mListeners.remove(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
		requests.put(callbackIntent, request);
	}

	public void removeLocationUpdates(LocationListener listener) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
		mListeners.remove(listener);
	}

	public void removeLocationUpdates(PendingIntent callbackIntent) {
		requests.remove(callbackIntent);
	}

	public void addGeofences(List<Geofence> fences, PendingIntent transitionIntent) {
		for (Geofence fence : fences) {
			geofences.put(fence.getRequestId(), fence);
		}
	}

	/* The newest location any of the device's providers knows */
	Location currentLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location current = null;
		for (String provider : lm.getAllProviders()) {
			Location location = lm.getLastKnownLocation(provider);
			if (null != location && (null == current || location.getTime() > current.getTime())) {
				current = location;
			}
		}
		return current;
	}

	public static boolean hasError(Intent intent) {
		return intent.hasExtra(EXTRA_ERROR_CODE);
	}

	public static int getErrorCode(Intent intent) {
		return intent.getIntExtra(EXTRA_ERROR_CODE, 0);
	}

	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		List<Geofence> triggering = new ArrayList<Geofence>();
		for (String id : intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS)) {
			triggering.add(new Geofence.Builder().setRequestId(id).build());
		}
		return triggering;
	}
}
