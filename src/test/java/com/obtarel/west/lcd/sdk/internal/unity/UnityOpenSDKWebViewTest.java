/*
 * Tests that openSDKWebView loads the page named by each action, and that ending the page sends
 * Unity an OnResult on the given callback class carrying the caller's requestId. Parameters that
 * are not JSON are expected to come back as an error with code 500.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityOpenSDKWebViewTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /**
     * Returns the newest message sent to Unity.
     */
    private String last() {
        return UnityPlayer.received.get(UnityPlayer.received.size() - 1);
    }

    @Test
    public void eachActionOpensItsPageAndTheResultReachesUnityWithTheRequestId() throws Exception {
        // Every action gets {"a":1} as its page result, but the test expects invitation to report
        // an empty result object.
        for (String action : new String[] {"createSession", "purchase", "linkAccount", "loadAccount", "invitation"}) {
            UnityWrapper.openSDKWebView(server.activity, action, "{\"requestId\":\"" + action + "\"}", "Lcd");
            assertTrue(shadowOf(LcdPage.view(server.activity)).getLastLoadedUrl().endsWith("/web/" + action));
            LcdPage.end(server.activity, "{\"a\":1}");
            assertEquals("Lcd.OnResult {\"requestId\":\"" + action + "\",\"result\":{"
                    + (action.equals("invitation") ? "" : "\"a\":1") + "}}", last());
        }
        // No page is ended here; the error is expected to reach Unity straight from the call.
        UnityWrapper.openSDKWebView(server.activity, "purchase", "not json", "Lcd");
        assertTrue(last(), last().matches("Lcd.OnResult .*\"error\".*\"code\":500.*"));
    }
}
