/*
 * Checks three things: the local interstitial store in DatabaseHandler, the decoding of a server
 * message into an Interstitial, and the OLAndroidInterstitialLibrary calls to the
 * rich-mail-center-api paths that OLServer answers. Server calls report through the list and one
 * handlers, which push a result or "failure" onto results. awaitResult waits for an entry and
 * takes the oldest, so results are checked in the order the calls were made. Times are in seconds,
 * like now.
 */
package com.pribelix.android.interstitial;

import static org.junit.Assert.*;

import android.app.Application;

import com.pribelix.android.library.OLServer;
import com.pribelix.android.library.OLSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The value is in seconds since the epoch, the unit of expiry and last shown.
	 */
	private final int now = (int) (System.currentTimeMillis() / 1000);
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		OLServer.start();
	}

	static JSONObject message(int id, String blbl) throws Exception {
		// The content is URL-encoded HTML, which the constructor decodes, and blbl becomes max
		// shows: "3" gives 3 and "once" gives 1.
		return new JSONObject().put("id", id).put("sline", "menu,shop").put("content", "%3Cb%3EHi%3C%2Fb%3E")
				.put("blbl", blbl).put("phash", "ph").put("read", 0).put("end", 2000000000).put("created", 1600000000 + id);
	}

	private Interstitial stored(int notifId, String placements, int expiry, int lastShown) {
		// The arguments, in order, are a leading 0, placements, content, max shows 2, notification
		// id, phash, read 0, created, expiry and last shown.
		return new Interstitial(0, placements, "c", 2, notifId, "ph", 0, 1600000000 + notifId, expiry, lastShown);
	}

	@Test
	public void theLocalStoreKeepsPicksAndUpdatesInterstitials() {
		DatabaseHandler db = new DatabaseHandler(app);
		db.addInterstitialToLocalDB(stored(1, "menu,shop", now + 3600, 500));
		db.addInterstitialToLocalDB(stored(2, "shop", now + 3600, 100));
		// This one expired one second before now.
		db.addInterstitialToLocalDB(stored(3, "menu", now - 1, 50));

		Interstitial one = db.getInterstitialUsingNotifIdFromLocalDB(1);
		assertEquals("menu,shop c 2 1 ph 0 1600000001 " + (now + 3600) + " 500", one.getPlacements() + " " + one.getContentHtml() + " "
				+ one.getMax_Shows() + " " + one.getNotifId() + " " + one.getPhash() + " " + one.isReadStatus() + " "
				+ one.getCreatedAt() + " " + one.getExpiry() + " " + one.getLastShown());
		// Unknown ids give null from both lookups.
		assertNull(db.getInterstitialUsingNotifIdFromLocalDB(9));
		assertNull(db.getInterstitialFromLocalDB(99));
		assertEquals(2, db.getInterstitialToDisplay("shop").getNotifId()); // least recently shown
		// Recording a display lowers max shows from 2 to 1 and sets last shown to about now, so
		// notification 1 becomes the least recently shown.
		db.setMaxShowsForInterstitialInLocalDB(db.getInterstitialToDisplay("shop"));
		Interstitial shown = db.getInterstitialUsingNotifIdFromLocalDB(2);
		assertEquals(1, shown.getMax_Shows());
		assertTrue(shown.getLastShown() >= now);
		assertEquals(1, db.getInterstitialToDisplay("shop").getNotifId());
		assertEquals(1, db.getInterstitialToDisplay("menu").getNotifId()); // 3 has expired

		// Ids come newest created first, and since created is 1600000000 plus the id, the order is
		// 3, 2, 1.
		assertEquals("[3, 2, 1]", db.getAllNotifIdsFromLocalDB().toString());
		assertEquals(3, db.getAllInterstitialsFromLocalDB().get(0).getNotifId());
		db.setInterstitialAsReadInLocalDB(one);
		// The hash payload lists each id with its read flag, in the same order.
		assertEquals("{\"notification\":[{\"id\":3,\"read\":0},{\"id\":2,\"read\":0},{\"id\":1,\"read\":1}]}",
				db.getAllInterstitialsForHashFromLocalDB().toString());
		db.setInterstitialAsUnreadInLocalDB(one);
		assertEquals(0, db.getInterstitialUsingNotifIdFromLocalDB(1).isReadStatus());
		// Deleting the expired ones removes 3, and deleting one removes 1, which leaves 2.
		db.deleteAllExpiredInterstitialsFromLocalDB();
		db.deleteInterstitialFromLocalDB(one);
		assertEquals("[2]", db.getAllNotifIdsFromLocalDB().toString());
	}

	@Test
	public void aServerMessageIsDecodedWithItsMaxShows() throws Exception {
		Interstitial i = new Interstitial(message(7, "3"));
		// A message from the server has local id -1.
		assertEquals("<b>Hi</b> 3 -1", i.getContentHtml() + " " + i.getMax_Shows() + " " + i.getLocalDbId());
		assertEquals(1, new Interstitial(message(7, "once")).getMax_Shows());
	}

	private final OLInterstitialReturnList list = new OLInterstitialReturnList() {
		public void onSuccess(ArrayList<JSONObject> obj) { results.add(obj); }
		public void onFailure() { results.add("failure"); }
	};

	private final OLInterstitialReturnMessage one = new OLInterstitialReturnMessage() {
		public void onSuccess(Interstitial obj) { results.add(obj.getNotifId()); }
		public void onFailure() { results.add("failure"); }
	};

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private Object awaitResult() throws Exception {
		OLServer.await(() -> !results.isEmpty());
		// Taking the oldest result keeps successive calls checked in order.
		return results.remove(0);
	}

	@Test
	public void theServerCallsReachTheHandlers() throws Exception {
		OLSettings settings = new OLSettings(app);
		settings.setAppKey("key");
		settings.setTrackingId("player");
		OLServer.answer("/rich-mail-center-api/check-state", 200, "{\"notification\": [{\"id\": 7}, {\"id\": 8}]}");
		OLServer.answer("/rich-mail-center-api/get-notification", 200, message(7, "2").toString());
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(settings, "menu", "h1", list);
		assertEquals("[{\"id\":7}, {\"id\":8}]", awaitResult().toString());
		// The payload is URL-encoded JSON in the query; decoding it shows the app key, tracking
		// id, table hash and placement.
		assertEquals("GET /rich-mail-center-api/check-state?payload={\"appkey\":\"key\",\"tracking_id\":\"player\","
				+ "\"table_hash\":\"h1\",\"placement\":\"menu\"} ", decode(OLServer.received.get(0)));
		OLAndroidInterstitialLibrary.getInterstitialMessageFromServer("7", "player", "key", one);
		assertEquals(7, awaitResult());

		OLServer.answer("/rich-mail-center-api/check-state", 500, "{}");
		OLServer.answer("/rich-mail-center-api/get-notification", 200, "{}");
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(settings, "menu", "h1", list);
		// A 500 answer from check-state gives failure.
		assertEquals("failure", awaitResult());
		OLAndroidInterstitialLibrary.getInterstitialMessageFromServer("7", "player", "key", one);
		assertEquals("failure", awaitResult());

		OLServer.answer("/rich-mail-center-api/check-state", 200, "{}"); // no notification array
		// An array where an object is expected also gives failure.
		OLServer.answer("/rich-mail-center-api/get-notification", 200, "[]");
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(settings, "menu", "h1", list);
		assertEquals("failure", awaitResult());
		OLAndroidInterstitialLibrary.getInterstitialMessageFromServer("7", "player", "key", one);
		assertEquals("failure", awaitResult());
	}

	@Test
	public void anAnswerThatIsNotJsonEndsInFailure() throws Exception {
		// Both paths under this prefix are answered with plain text.
		OLServer.answer("/rich-mail-center-api/", 200, "Service temporarily unavailable");
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(new OLSettings(app), "menu", "h1", list);
		assertEquals("failure", awaitResult());
		OLAndroidInterstitialLibrary.getInterstitialMessageFromServer("7", "player", "key", one);
		assertEquals("failure", awaitResult());
	}

	@Test
	public void deleteAndReadSendTheirPayloads() throws Exception {
		OLAndroidInterstitialLibrary.deleteMessageOnServer(7, "player", "key");
		OLAndroidInterstitialLibrary.updateMessageReadStatusOnServer(8, "player", "key");
		// The two requests may arrive in either order, so the list is sorted before comparing.
		OLServer.await(() -> OLServer.received.size() == 2);
		// Both are PUTs, with the URL-encoded payload in the body.
		assertEquals("[PUT /rich-mail-center-api/mark-deleted payload={\"notification_id\":7,\"appkey\":\"key\",\"tracking_id\":\"player\"}, "
				+ "PUT /rich-mail-center-api/mark-read payload={\"notification_id\":8,\"appkey\":\"key\",\"tracking_id\":\"player\"}]",
				decode(OLServer.received.stream().sorted().toList().toString()));
	}
}
