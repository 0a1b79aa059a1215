/*
 * Drives OLCommonLocation through start-up, the significant-change and geofence broadcasts, the
 * poll alarm and stop, with OLServer answering the feed, geo-location and geo session paths.
 * deviceAt sets the location in Robolectric's LocationManager, and broadcasts go either to a
 * receiver or through the scheduled alarm. Each step waits for the count of geo-location posts to
 * reach a target. The session answer sets the timings used throughout: a 500 m and one-hour
 * significant change, a 300 s ignore period, back-off steps of 60, 120 and 240 s, four GPS
 * requests a day, and one region, shop. New OLCommonLocation instances read back what earlier ones
 * saved.
 */
package com.pribelix.android.geo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.pribelix.android.library.OLServer;
import com.pribelix.android.library.OLSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OLCommonLocationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final OLSettings settings = new OLSettings(app);

	@Before
	public void setUp() throws Exception {
		OLServer.start();
		// The /1.0/ posts, feed and geo-location, get an empty object.
		OLServer.answer("/1.0/", 200, "{}");
		// The config is single-quoted JSON, which org.json accepts, and shop is a 200 m circle
		// around 51.51, -0.12.
		OLServer.answer("/v1/geo/session/", 200, "{'geo_data_conf': {'geodata_async_timeperiod_s': 30, 'significant_timeperiod_s': 3600,"
				+ " 'significant_distance_m': 500, 'max_gps_requests_per_day': 4, 'polling_geostatechangeignore_timeperiod_s': 300,"
				+ " 'polling_backoff_timeperiods_list': [60, 120, 240]}, 'geo_regions': [{'name': 'shop', 'latitude': 51.51,"
				+ " 'longitude': -0.12, 'radius': 200, 'start_time': null, 'end_time': null}]}");
		// LocationClient keeps its requests and geofences in static maps, which are cleared so
		// each test starts from none.
		LocationClient.requests.clear();
		LocationClient.geofences.clear();
		settings.setAppKey("app-key");
		// Setting old-id and then player-1 makes old-id the previous tracking id, which the first
		// feed post carries.
		settings.setTrackingId("old-id");
		settings.setTrackingId("player-1");
	}

	// The device moves: Robolectric's LocationManager holds the new location.
	public static Location deviceAt(Context context, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The location is also returned, so it can be sent in a broadcast.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		return l;
	}

	private int updatesSent() {
		return OLServer.received("/1.0/geo-location").size();
	}

	// The OS delivers a broadcast to a receiver, or fires the poll alarm (adding the alarm count).
	private void broadcast(Class<?> receiver, Intent extras, int updates) throws Exception {
		if (receiver == null) {
			// This fires the first scheduled alarm's PendingIntent, so an alarm must already be
			// scheduled.
			pollAlarm().operation.send(app, 0, extras.putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		} else {
			app.sendBroadcast(new Intent(app, receiver).putExtras(extras));
		}
		// The wait ends once the post count reaches updates, so a count already reached returns at
		// once, which the steps that expect no post rely on.
		OLServer.await(() -> updatesSent() >= updates);
	}

	private Intent at(Location location) {
		// This is the extra key under which the location broadcasts carry the Location.
		return new Intent().putExtra("com.google.android.location.LOCATION", location);
	}

	private ScheduledAlarm pollAlarm() {
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// The result is null when nothing is scheduled, as after stop.
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	private int shopTransition(OLCommonLocation cl) {
		return cl.mGeofenceTransitionState.getLastTransitionForGeofence("shop");
	}

	private OLCommonLocation started() throws Exception {
		// The start point, 51.50, -0.10, is about 1.8 km from the shop centre, so it lies outside
		// the 200 m fence.
		deviceAt(app, 51.50, -0.10);
		OLCommonLocation cl = new OLCommonLocation(app, settings);
		cl.mGeoFenceLib.start(cl);
		// The wait lasts up to ten seconds, for the geofences or for a second session fetch; the
		// failing-fetch test ends on the second.
		OLServer.await(Duration.ofSeconds(10), () -> !LocationClient.geofences.isEmpty() || OLServer.received("/v1/geo/session/").size() == 2);
		return cl;
	}

	@Test
	public void startPostsTheFirstLocationAndRegistersTheSessionGeofences() throws Exception {
		OLCommonLocation cl = started();
		// Each received entry is method, path and body joined by spaces, so the third part is the
		// JSON body.
		JSONObject feed = new JSONObject(OLServer.received("/1.0/feed-queue").get(0).split(" ", 3)[2]);
		assertEquals("{\"acc\":0,\"alt\":0,\"lat\":51.5,\"long\":-0.1,\"tracking_id\":\"player-1\",\"prev_tracking_id\":\"old-id\","
				+ "\"phash\":\"\",\"platform\":\"android\"}", feed.getString("payload"));
		assertEquals("app-key", feed.getString("group_id"));
		assertEquals(1, updatesSent());
		// The session fetch uses the app key and the geo_session_token sent in the feed post.
		assertEquals(List.of("GET /v1/geo/session/app-key/" + feed.getString("geo_session_token") + " "),
				OLServer.received("/v1/geo/session/"));
		assertEquals(51.50, cl.mLocSettings.getLastEvaluation().getLatitude(), 0);
		// the significant-change requests (distance, then time) follow the fetched config, saved for the receivers
		assertEquals("[500.0, 3600000.0]", LocationClient.requests.values().stream()
				.map(r -> r.getPriority() == LocationRequest.PRIORITY_LOW_POWER ? r.getInterval() : r.getSmallestDisplacement()).toList().toString());
		assertEquals("[shop]", LocationClient.geofences.keySet().toString());
		// An instance built without settings reads the limit that was saved from the session
		// config.
		assertEquals(4, new OLCommonLocation(app).mLocSettings.maxGpsRequestsPerDay);
	}

	@Test
	public void aFailedGeodataFetchIsRetriedOnce() throws Exception {
		OLServer.answer("/v1/geo/session/", 500, "");
		started();
		// Five minutes of main-looper time let the retry come due, and the count of two shows one
		// retry in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		OLServer.await(() -> true);
		assertEquals(2, OLServer.received("/v1/geo/session/").size());
	}

	@Test
	public void stopRemovesTheRequestsAndTheNextScheduleThePollAlarm() throws Exception {
		OLCommonLocation cl = started();
		cl.startPolling();
		OLServer.await(() -> pollAlarm() != null);
		cl.mGeoFenceLib.stop();
		OLServer.await(() -> LocationClient.requests.isEmpty());
		// The flag is read through a new instance, so stop must have saved it.
		assertFalse(new OLCommonLocation(app).mLocSettings.isLocationUpdatesRegistered());
		deviceAt(app, 51.52, -0.10);
		// A poll fired after stop still posts the new location as the second update, yet leaves no
		// alarm scheduled.
		broadcast(null, new Intent(), 2);
		assertNull(pollAlarm());
		new OLPollLocation(app, cl.mLocSettings).onDisconnected(); // the connection dropped: nothing left to remove
	}

	@Test
	public void aLocationRecordsEveryTransitionAndRegionsKeepTheirHours() throws Exception {
		OLCommonLocation cl = new OLCommonLocation(app, settings);
		cl.mLocSettings.saveGeoRegions(new JSONArray("[{'name': 'shop', 'latitude': 51.51, 'longitude': -0.12, 'radius': 200,"
				+ " 'start_time': null, 'end_time': null}, {'name': 'park', 'latitude': 51.50, 'longitude': -0.10, 'radius': 200}]"));
		cl.mGeofenceTransitionState.mPrefs.edit().putInt("parkTransitionType", Geofence.GEOFENCE_TRANSITION_ENTER)
				.putLong("parkTransitionTime", 0).apply(); // in the park long ago
		// The device is at the shop centre, about 1.8 km from the park's 200 m fence, so one
		// location records enter for shop and exit for park.
		cl.updateGeofencesStateWithLocation(deviceAt(app, 51.51, -0.12));
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, shopTransition(cl));
		assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, cl.mGeofenceTransitionState.getLastTransitionForGeofence("park"));

		Calendar start = Calendar.getInstance();
		// A start_time of 3 gives a start on a whole hour, with minutes, seconds and milliseconds
		// all zero.
		start.setTimeInMillis(cl.mLocSettings.getGeofencesFromJson(new JSONArray("[{'name': 'pub', 'latitude': 0, 'longitude': 0,"
				+ " 'radius': 1, 'start_time': 3}]")).get("pub").getStartTime());
		assertEquals(0, start.get(Calendar.MINUTE) + start.get(Calendar.SECOND) + start.get(Calendar.MILLISECOND));
		assertTrue(cl.mGeofenceTransitionState.isGeofenceStillActive(0, 60000)); // no start hour, its end a minute from now
	}

	@Test
	public void significantLocationBroadcastsRefreshGeofencesAndSetTransitions() throws Exception {
		OLCommonLocation cl = started();
		// The last evaluated location is sent again, so the wait needs no new post.
		broadcast(OLSigDistanceListener.class, at(cl.mLocSettings.getLastEvaluation()), 1);
		assertEquals(1, updatesSent()); // the same location: nothing
		// 550 m on, still outside the shop, while the geofence request is in flight: no refresh, no polling
		broadcast(OLSigTimeListener.class, at(deviceAt(app, 51.505, -0.10)), 2);
		assertEquals(1, OLServer.received("/1.0/feed-queue").size());
		assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, shopTransition(cl));
		// The back-off index stands at 2 after this step and returns to 1 when polling restarts
		// below.
		assertEquals(2, cl.mLocSettings.getPollBackOffIndex());
		// into the shop, the request done: geofences refreshed, enter set, polling restarted
		cl.mLocSettings.clearGeofenceRequestAttemptTime();
		broadcast(OLSigDistanceListener.class, at(deviceAt(app, 51.51, -0.12)), 3);
		assertEquals(2, OLServer.received("/1.0/feed-queue").size());
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, shopTransition(cl));
		assertEquals(1, cl.mLocSettings.getPollBackOffIndex());
		// out again within the ignore period: a flap, no exit
		broadcast(OLSigDistanceListener.class, at(deviceAt(app, 51.50, -0.10)), 4);
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, shopTransition(cl));
	}

	@Test
	public void aTransitionBroadcastUpdatesTheFenceAndPolls() throws Exception {
		OLCommonLocation cl = started();
		deviceAt(app, 51.51, -0.12);
		// An enter for shop, with the device placed there, gives a second post and schedules the
		// poll alarm.
		broadcast(OLGeofenceTransitionListener.class, new Intent().putExtra(LocationClient.EXTRA_TRANSITION,
				Geofence.GEOFENCE_TRANSITION_ENTER).putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[] {"shop"}), 2);
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, shopTransition(cl));
		assertNotNull(pollAlarm());
		// A broadcast with an error code only logs, and the post count stays at 2.
		broadcast(OLGeofenceTransitionListener.class, new Intent().putExtra(LocationClient.EXTRA_ERROR_CODE, 1000), 2);
		assertEquals("Error occurred in transition listener, code:1000", ShadowLog.getLogsForTag(GeofenceUtils.APPTAG).get(0).msg);
	}

	@Test
	public void thePollAlarmPollsWithTheBackOffUntilTheDailyLimit() throws Exception {
		OLCommonLocation cl = started(); // the startup poll: 1 of the day's 4
		deviceAt(app, 51.52, -0.10);
		cl.startPolling();
		OLServer.await(() -> pollAlarm() != null);
		// The first poll interval is the first back-off value, 60 s, given in milliseconds.
		assertEquals(60000L, pollAlarm().interval);
		deviceAt(app, 51.53, -0.10);
		broadcast(null, new Intent(), 3);
		// After one alarm poll, the interval steps to the second value, 120 s.
		assertEquals(120000L, pollAlarm().interval);
		deviceAt(app, 51.54, -0.10);
		broadcast(null, new Intent(), 3); // the fourth: past the limit, no poll
		// The count stays at 3, so the last alarm posted nothing.
		assertEquals(3, updatesSent());
	}
}
