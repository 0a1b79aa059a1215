/*
 * Process-wide singleton that posts the device's location to the OtherLevels geo-location
 * endpoint. geoLocationUpdate builds a JSON body of tracking id, latitude, longitude, accuracy and
 * altitude. It sends that body asynchronously with AsyncHttpClient to a URL passed through
 * OLSettings.serverUrl, so the pribelix.server system property can redirect it. Both failures and
 * exceptions are only logged.
 */
package com.pribelix.android.library;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Calls to the OtherLevels API.
 */
public class OlAndroidLibrary {
	final String TAG = getClass().getName();
	private static OlAndroidLibrary sInstance;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized OlAndroidLibrary getInstance() {
		if (null == sInstance) {
			sInstance = new OlAndroidLibrary();
		}
		return sInstance;
	}

	/*
	 * Sends the device's location for the tracking id to the OtherLevels API
	 */
	public void geoLocationUpdate(Location location, String trackingId, Context context) {
		try {
			JSONObject json = new JSONObject();
			json.put("tracking_id", trackingId);
			json.put("lat", location.getLatitude());
			json.put("long", location.getLongitude());
			json.put("acc", location.getAccuracy());
			json.put("alt", location.getAltitude());

			// A new client is made for each call; post returns at once and the handler runs later.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(context, OLSettings.serverUrl("https://api.vendor.example/1.0/geo-location"),
					new StringEntity(json.toString()), "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String response) {
					Log.d(TAG, "Bad response from geo location update: " + e + ", " + response);
				}
			});
		} catch (Exception e) {
			// Reached on a JSON or StringEntity encoding error, or on a NullPointerException from
			// a null location; the update is then dropped.
			Log.i(TAG, "OlAndroidLibrary: Exception Occurred During geo location update - ", e);
		}
	}
}
