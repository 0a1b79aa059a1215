package com.pribelix.android.interstitial;

import com.pribelix.android.common.OLLogFile;
import com.pribelix.android.library.OLServer;
import com.pribelix.android.library.OLSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game (its interstitial centre calls), the OtherLevels interstitial server (a local
 * server) and the device log (Robolectric's log written where the logcat stand-in reads it).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_FILE")), true);
		OLServer.start();
		OLServer.answer("/rich-mail-center-api/check-state", 200,
				"{\"notification\": [{\"id\": 21, \"read\": 0}, {\"id\": 22, \"read\": 1}]}");
		OLServer.answer("/rich-mail-center-api/get-notification", 200, "{\"id\": 21, \"sline\": \"main_menu,shop\","
				+ " \"content\": \"%3Ch1%3EDouble%20coins%20today!%3C%2Fh1%3E\", \"blbl\": \"2\", \"phash\": \"p21\","
				+ " \"read\": 0, \"end\": 2000000000, \"created\": 1767225600}");
		OLServer.answer("/rich-mail-center-api/mark-", 200, "{}");
		OLSettings settings = new OLSettings(RuntimeEnvironment.getApplication());
		settings.setAppKey("demo-app");
		settings.setTrackingId("player-42");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		List<Object> answers = new ArrayList<>();

		// the game asks for the inbox state of the main menu, with the hash of what it holds
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(settings, "main_menu",
				db.getAllInterstitialsForHashFromLocalDB().toString(), new OLInterstitialReturnList() {
			@Override
			public void onSuccess(ArrayList<JSONObject> obj) {
				answers.add(obj);
			}
		});
		OLServer.await(() -> !answers.isEmpty());
		System.out.println("inbox state: " + answers.get(0));

		// it fetches the first message and stores it
		OLAndroidInterstitialLibrary.getInterstitialMessageFromServer("21", "player-42", "demo-app", new OLInterstitialReturnMessage() {
			@Override
			public void onSuccess(Interstitial obj) {
				answers.add(obj);
			}
		});
		OLServer.await(() -> answers.size() == 2);
		db.addInterstitialToLocalDB((Interstitial) answers.get(1));

		// the shop screen picks what to display, shows it and marks it read
		Interstitial shown = db.getInterstitialToDisplay("shop");
		System.out.println("to display in the shop: " + shown.getNotifId() + " " + shown.getContentHtml()
				+ ", shows left " + shown.getMax_Shows());
		db.setMaxShowsForInterstitialInLocalDB(shown);
		db.setInterstitialAsReadInLocalDB(shown);
		OLAndroidInterstitialLibrary.updateMessageReadStatusOnServer(21, "player-42", "demo-app");
		OLServer.await(() -> OLServer.received.size() == 3);
		System.out.println("shows left after display: " + db.getInterstitialUsingNotifIdFromLocalDB(21).getMax_Shows()
				+ ", inbox hash: " + db.getAllInterstitialsForHashFromLocalDB());
		for (String request : OLServer.received) {
			System.out.println("server received: " + request);
		}

		System.out.println("device log captured by OLLogFile:");
		ShadowLog.stream = null;
		OLLogFile.fetch(System.out, false);
	}
}
