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

    /** Unity opens the action; the page shows and closes with the data; returns what Unity's object got. */
    private String open(String action, String parameters, String closeData) throws Exception {
        UnityWrapper.openSDKWebView(server.activity, action, parameters, "Lcd");
        if (closeData != null) {
            assertTrue(shadowOf(LcdPage.view(server.activity)).getLastLoadedUrl().endsWith("/web/" + action));
            LcdPage.showAndClose(server.activity, closeData);
        }
        String last = UnityPlayer.received.get(UnityPlayer.received.size() - 1);
        UnityPlayer.received.clear();
        return last;
    }

    @Test
    public void actionsReachUnityWithTheRequestId() throws Exception {
        assertEquals("Lcd.OnResult {\"requestId\":\"r1\",\"result\":{\"linked\":true}}",
                open("linkAccount", "{\"requestId\":\"r1\"}", "{\"linked\":true}"));
        assertEquals("Lcd.OnResult {\"requestId\":\"r2\",\"result\":{}}",
                open("invitation", "{\"requestId\":\"r2\"}", "{}"));
        assertTrue(open("createSession", "{\"requestId\":\"r3\"}", "{\"error\":{\"code\":403,\"message\":\"x\"}}")
                .matches(".*\"r3\".*\"code\":403.*"));
        assertTrue(open("loadAccount", "{\"requestId\":\"r4\"}", "{}").contains("\"r4\""));
        assertTrue(open("purchase", "{\"requestId\":\"r5\"}", "{}").contains("\"r5\""));
        assertTrue(open("purchase", "not json", null).matches("Lcd.OnResult .*\"error\".*\"code\":500.*"));
    }
}
