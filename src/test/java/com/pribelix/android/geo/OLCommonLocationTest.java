package com.pribelix.android.geo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.pribelix.android.library.OLServer;
import com.pribelix.android.library.OLSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OLCommonLocationTest {

	static final String GEODATA = "{\"geo_data_conf\": {\"geodata_async_timeperiod_s\": 30, \"significant_timeperiod_s\": 3600,"
			+ " \"significant_distance_m\": 500, \"max_gps_requests_per_day\": 4, \"polling_geostatechangeignore_timeperiod_s\": 300,"
			+ " \"polling_backoff_timeperiods_list\": [60, 120, 240]},"
			+ " \"geo_regions\": [{\"name\": \"shop\", \"latitude\": 51.51, \"longitude\": -0.12, \"radius\": 200, \"start_time\": null, \"end_time\": null}]}";
	private Application app;
	private OLSettings settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		OLServer.start();
		OLServer.answer("/1.0/", 200, "{}");
		OLServer.answer("/v1/geo/session/", 200, GEODATA);
		LocationClient.requests.clear();
		LocationClient.geofences.clear();
		settings = new OLSettings(app);
		settings.setAppKey("app-key");
		settings.setTrackingId("old-id");
		settings.setTrackingId("player-1");
		settings.setPhash("ph");
	}

	// The device's location moves (Robolectric's LocationManager).
	private Location deviceAt(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		return l;
	}

	private OLCommonLocation started() throws Exception {
		deviceAt(51.50, -0.10);
		OLCommonLocation cl = new OLCommonLocation(app, settings);
		cl.mGeoFenceLib.start(cl);
		OLServer.await(() -> !LocationClient.geofences.isEmpty());
		return cl;
	}

	@Test
	public void startPostsTheFirstLocationAndRegistersTheSessionGeofences() throws Exception {
		OLCommonLocation cl = started();

		JSONObject feed = new JSONObject(OLServer.received("/1.0/feed-queue").get(0).split(" ", 3)[2]);
		JSONObject payload = feed.getJSONObject("payload");
		assertEquals(51.50, payload.getDouble("lat"), 0);
		assertEquals("player-1", payload.getString("tracking_id"));
		assertEquals("old-id", payload.getString("prev_tracking_id"));
		assertEquals("ph", payload.getString("phash"));
		assertEquals("app-key", feed.getString("group_id"));
		assertEquals(1, OLServer.received("/1.0/geo-location").size());
		assertEquals(List.of("GET /v1/geo/session/app-key/" + feed.getString("geo_session_token") + " "),
				OLServer.received("/v1/geo/session/"));
		assertEquals(51.50, cl.mLocSettings.getLastEvaluation().getLatitude(), 0);

		// the significant-change requests (distance, then time) follow the fetched config
		List<LocationRequest> requests = new ArrayList<>(LocationClient.requests.values());
		assertEquals(500f, requests.get(0).getSmallestDisplacement(), 0);
		assertEquals(3600000L, requests.get(1).getInterval());
		assertEquals(List.of("shop"), new ArrayList<>(LocationClient.geofences.keySet()));
		OLCommonLocation receiver = new OLCommonLocation(app);
		assertEquals(4, receiver.mLocSettings.maxGpsRequestsPerDay);
		assertEquals(1, receiver.mLocSettings.restoreGeofences().size());
	}
}
