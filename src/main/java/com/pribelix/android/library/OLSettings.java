package com.pribelix.android.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OtherLevels settings the game hands in (app key, tracking id, phash), kept in the app's
 * shared preferences so that every OLSettings(context) of the app reads the same values.
 */
public class OLSettings {
	final String SETTINGS_FILE = "OL_Settings";
	final String AppKey = "AppKey";
	final String TrackingId = "TrackingId";
	final String PrevTrackingId = "PrevTrackingId";
	final String Phash = "Phash";

	/*
	 * System property that points the OtherLevels servers at another host (e.g. http://127.0.0.1:8080);
	 * unset, the URLs stay as the code names them
	 */
	public static final String SERVER_PROPERTY = "pribelix.server";

	SharedPreferences mPrefs;

	public OLSettings(Context context) {
		mPrefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	/*
	 * Replaces the scheme and host of an OtherLevels URL with the server setting, when there is one
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (null == server) {
			return url;
		}
		return server + url.replaceFirst("^[a-z]+://[^/]+", "");
	}

	public void setAppKey(String appKey) {
		mPrefs.edit().putString(AppKey, appKey).apply();
	}

	public String getAppKey() {
		return mPrefs.getString(AppKey, "");
	}

	/*
	 * A new tracking id makes the current one the previous
	 */
	public void setTrackingId(String trackingId) {
		String current = getTrackingId();
		SharedPreferences.Editor editor = mPrefs.edit();
		if (!current.equals("") && !current.equals(trackingId)) {
			editor.putString(PrevTrackingId, current);
		}
		editor.putString(TrackingId, trackingId);
		editor.apply();
	}

	public String getTrackingId() {
		return mPrefs.getString(TrackingId, "");
	}

	public String getPrevTrackingId() {
		return mPrefs.getString(PrevTrackingId, "");
	}

	public void setPhash(String phash) {
		mPrefs.edit().putString(Phash, phash).apply();
	}

	public String getPhash() {
		return mPrefs.getString(Phash, "");
	}

	public String getPlatform() {
		return "android";
	}
}
