/*
 * Tests SDKWebRequest against the local server. Every HTTP method is expected to send the
 * parameters as a query string, and every method except GET also sends the body. A 401 is expected
 * to trigger one session creation and a single retry carrying the new session id. If the session
 * request fails, its error goes to the caller without a retry.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LcdServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKWebRequestTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /** Sends a request through executeWithBody and returns its result or error. */
    private Object request(SDKWebRequest.HttpMethod method, String path, JSONObject params, JSONObject body)
            throws Exception {
        return LcdServer.call(done -> SDKWebRequest.executeWithBody(server.activity, method, path, params, body,
                new ActivityResultRouter.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        done.with(result);
                    }

                    @Override
                    public void onFailure(LCDError error) {
                        done.with(error);
                    }
                }))[0];
    }

    @Test
    public void eachMethodSendsItsParametersAndBody() throws Exception {
        server.answer("/items", 201, "{\"id\":5}");
        JSONObject params = new JSONObject().put("page", 2);
        JSONObject body = new JSONObject().put("n", 1);
        for (SDKWebRequest.HttpMethod m : SDKWebRequest.HttpMethod.values()) {
            assertEquals(5, ((JSONObject) request(m, "/items", params, body)).getInt("id"));
        }
        // Passing no callback means only the server's log shows that the request was sent, so the
        // test waits for the fifth request.
        SDKWebRequest.executeWithParams(server.activity, Collections.singletonMap("q", "a b"),
                SDKWebRequest.HttpMethod.DELETE, "/items", null, null);
        LcdServer.await(() -> server.requests.size() == 5);
        // The space in "a b" is expected to be encoded as "+" in the query.
        assertEquals("[GET /items?page=2, PUT /items?page=2 {\"n\":1}, POST /items?page=2 {\"n\":1}, "
                + "DELETE /items?page=2 {\"n\":1}, DELETE /items?q=a+b]", server.requests.toString());
    }

    @Test
    public void noSessionOpensOneAndRetriesOnceUnlessTheSessionFails() throws Exception {
        // The first balance call meets 401 and then the session's 403. The second meets 401, then
        // the session's 200 with s1, then the retried 200.
        server.answer("/bank/balance", 401, "{}").answer("/bank/balance", 401, "{}").answer("/bank/balance", 200, "{\"balance\":1}")
                .answer("/session", 403, "{\"message\":\"bad signature\"}")
                .answer("/session", 200, "{\"sessionId\":\"s1\",\"user\":{\"userId\":1}}");
        LCDError error = (LCDError) request(SDKWebRequest.HttpMethod.GET, "/bank/balance", null, null);
        assertEquals(403, error.getErrorCode());
        assertEquals("bad signature", error.getErrorMessage());
        // Two requests, the balance and the failed session, show there was no retry after the
        // session failed.
        assertEquals(2, server.requests.size());

        assertEquals(1, ((JSONObject) request(SDKWebRequest.HttpMethod.GET, "/bank/balance", null, null)).getInt("balance"));
        assertTrue(server.requests.get(3).startsWith("POST /session {\"action\":\"create\""));
        // The retried request carries the new session id in the X-LCD-Session header, which the
        // server logs as session=s1.
        assertEquals("GET /bank/balance session=s1", server.requests.get(4));
        assertEquals(5, server.requests.size());
    }
}
