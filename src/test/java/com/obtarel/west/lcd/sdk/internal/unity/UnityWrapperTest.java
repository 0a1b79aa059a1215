/*
 * Tests executeSDKHttpRequest, which sends a request to the local server and forwards the answer
 * or error to Unity as an OnResult carrying the requestId. A body that is not JSON is expected to
 * give a 500 error without reaching the server. Without a callback class Unity gets nothing,
 * except a session error when a 401 cannot be recovered.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LcdServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /**
     * Clears Unity's messages first, so the first message afterwards is this request's answer.
     */
    private String request(String method, String path, String body, String callbackClass) throws Exception {
        UnityPlayer.received.clear();
        UnityWrapper.executeSDKHttpRequest(server.activity, method, path, "{\"requestId\":\"r1\"}", body, callbackClass);
        LcdServer.await(() -> !UnityPlayer.received.isEmpty());
        return UnityPlayer.received.get(0);
    }

    @Test
    public void answersAndErrorsReachUnityWithTheRequestId() throws Exception {
        // /gift answers 200 once, then 409 for every later call.
        server.answer("/gift", 200, "{\"ok\":true}").answer("/gift", 409, "{\"message\":\"taken\"}")
                .answer("/bank/inventory", 200, "{\"items\":[{\"sku\":\"s\",\"usdPrice\":1,\"currency\":\"GEM\",\"value\":9}]}");
        assertEquals("Shop.OnResult {\"requestId\":\"r1\",\"result\":{\"ok\":true}}",
                request("POST", "/gift", "{\"id\":3}", "Shop"));
        // The requestId parameter becomes the query string and the body is logged after it.
        assertEquals("POST /gift?requestId=r1 {\"id\":3}", server.requests.get(0));
        assertEquals("Shop.OnResult {\"requestId\":\"r1\",\"error\":{\"type\":\"LCD_ERROR\",\"code\":409,\"message\":\"taken\"}}",
                request("POST", "/gift", "", "Shop"));
        String bundles = request("GET", "/bank/inventory", null, "Shop");
        assertTrue(bundles, bundles.contains("\"sku\":\"s\"") && bundles.contains("\"value\":9"));
        assertTrue(request("PUT", "/gift", "not json", "Shop").contains("\"code\":500"));
        assertEquals(3, server.requests.size());

        // without a callback class the request still runs and Unity gets nothing
        UnityPlayer.received.clear();
        // The first call has a body that is not JSON, so only the second call is expected to be
        // logged, as request four.
        UnityWrapper.executeSDKHttpRequest(server.activity, "PUT", "/gift", "", "not json", null);
        UnityWrapper.executeSDKHttpRequest(server.activity, "POST", "/gift", "", "{}", null);
        LcdServer.await(() -> server.requests.size() == 4);
        Thread.sleep(100); // the answer is back by now
        // A condition that is already true still idles the main looper once, so any callback
        // posted after the sleep runs before Unity's messages are checked.
        LcdServer.await(() -> true);
        assertTrue(UnityPlayer.received.isEmpty());
        // No answer is queued for /session, so the server's default 404 makes session creation
        // fail after the 401.
        server.answer("/prize", 401, "{}"); // no session, and none to be had (/session: 404): Unity gets only that error
        UnityWrapper.executeSDKHttpRequest(server.activity, "POST", "/prize", "", "{}", null);
        LcdServer.await(() -> !UnityPlayer.received.isEmpty());
        assertTrue(UnityPlayer.received.get(0).startsWith("LCDUnityEventHandler.OnSessionError"));
    }
}
