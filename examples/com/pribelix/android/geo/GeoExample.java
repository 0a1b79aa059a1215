/*
 * Runs a geo-tracking session against a local OLServer. The scripted session config gives a 500 m
 * significant distance, poll backoff periods of 60 and 300 s, and one 300 m region named stadium.
 * After OLCommonLocation's geofence library starts, the test moves the device and delivers three
 * broadcasts: a significant-distance location, a geofence exit and a poll alarm. After each
 * broadcast it waits until the server has seen one more /1.0/geo-location request, 2, 3 and then
 * 4. Helpers read the first scheduled alarm's interval and the transition kept for the stadium,
 * and the run prints every request the server received.
 */
package com.pribelix.android.geo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.pribelix.android.library.OLServer;
import com.pribelix.android.library.OLSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

/**
 * Plays the game (it starts geo tracking), the device (its location moves), the OS (the location,
 * geofence and alarm broadcasts) and the OtherLevels servers (a local server) for geo tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoExample {

	private final Application app = RuntimeEnvironment.getApplication();

	private Location deviceAt(double lat, double lng) {
		// Delegates to OLCommonLocationTest.deviceAt; only the significant-distance broadcast uses
		// the returned Location, and the other calls just move the device.
		return OLCommonLocationTest.deviceAt(app, lat, lng);
	}

	@Test
	public void run() throws Exception {
		// The server must be running before answers are registered and before any request is made.
		OLServer.start();
		OLServer.answer("/1.0/", 200, "{}");
		OLServer.answer("/v1/geo/session/", 200, "{\"geo_data_conf\": {\"geodata_async_timeperiod_s\": 20,"
				+ " \"significant_timeperiod_s\": 3600, \"significant_distance_m\": 500, \"max_gps_requests_per_day\": 50,"
				+ " \"polling_geostatechangeignore_timeperiod_s\": 0, \"polling_backoff_timeperiods_list\": [60, 300]},"
				+ " \"geo_regions\": [{\"name\": \"stadium\", \"latitude\": 51.556, \"longitude\": -0.2796, \"radius\": 300,"
				+ " \"start_time\": null, \"end_time\": null}]}");

		// the game hands in its settings and starts tracking
		OLSettings settings = new OLSettings(app);
		settings.setAppKey("demo-app");
		settings.setTrackingId("player-42");
		settings.setPhash("a1b2");
		// The start position is about 12 km from the stadium centre, well outside its 300 m
		// radius.
		deviceAt(51.5007, -0.1246);
		OLCommonLocation game = new OLCommonLocation(app, settings);
		game.mGeoFenceLib.start(game);
		// Registration happens after the session answer arrives, so this waits, for up to 10 s,
		// until at least one geofence is held.
		OLServer.await(Duration.ofSeconds(10), () -> !LocationClient.geofences.isEmpty());
		System.out.println("geofences registered: " + LocationClient.geofences.values());

		// the device moves into the stadium; the OS delivers the significant-distance update
		app.sendBroadcast(new Intent(app, OLSigDistanceListener.class)
				.putExtra("com.google.android.location.LOCATION", deviceAt(51.556, -0.2796)));
		// The count of 2 is the total number of /1.0/geo-location requests so far; this await uses
		// OLServer's default timeout.
		OLServer.await(() -> OLServer.received("/1.0/geo-location").size() == 2);
		printTransition(game);

		// it leaves; the device reports the exit transition of the stadium geofence
		deviceAt(51.54, -0.25);
		// The device was moved about 2.7 km from the stadium first, so whatever the exit report
		// reads as the position lies outside the geofence.
		app.sendBroadcast(new Intent(app, OLGeofenceTransitionListener.class)
				.putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
				.putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] {"stadium"}));
		OLServer.await(() -> OLServer.received("/1.0/geo-location").size() == 3);
		printTransition(game);

		// the poll alarm fires
		System.out.println("poll alarm every " + pollAlarm().interval / 1000 + " s");
		// The device moves again so that the poll reports a position it has not sent yet.
		deviceAt(51.53, -0.22);
		// Sends the alarm's PendingIntent directly and adds EXTRA_ALARM_COUNT, the extra the OS
		// puts on a fired alarm's intent.
		pollAlarm().operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		OLServer.await(() -> OLServer.received("/1.0/geo-location").size() == 4);
		// The interval is read again because handling the poll can reschedule the alarm with
		// another backoff period.
		System.out.println("next poll alarm every " + pollAlarm().interval / 1000 + " s");

		for (String request : OLServer.received) {
			System.out.println("server received: " + request);
		}
	}

	private ScheduledAlarm pollAlarm() {
		// Takes the first scheduled alarm as the poll alarm; this throws if no alarm is scheduled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
	}

	private void printTransition(OLCommonLocation game) {
		// The last transition recorded for stadium is turned into text by the game's
		// getTransitionString.
		System.out.println("stadium transition kept: "
				+ game.getTransitionString(game.mGeofenceTransitionState.getLastTransitionForGeofence("stadium")));
	}
}
