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

    static final String SESSION = "{\"sessionId\":\"s1\",\"user\":{\"userId\":1}}";
    @Rule
    public final LcdServer server = new LcdServer();
    private Object answer;

    private final ActivityResultRouter.ApiCallback callback = new ActivityResultRouter.ApiCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            answer = result;
        }

        @Override
        public void onFailure(LCDError error) {
            answer = error;
        }
    };

    private Object run(Runnable request) throws Exception {
        answer = null;
        request.run();
        LcdServer.await(() -> answer != null);
        return answer;
    }

    @Test
    public void eachMethodSendsItsParametersAndBody() throws Exception {
        server.answer("/items", 201, "{\"id\":5}");
        JSONObject params = new JSONObject().put("page", 2);
        JSONObject body = new JSONObject().put("n", 1);
        for (SDKWebRequest.HttpMethod m : SDKWebRequest.HttpMethod.values()) {
            JSONObject result = (JSONObject) run(() -> SDKWebRequest.executeWithBody(server.activity, m, "/items",
                    params, body, callback));
            assertEquals(5, result.getInt("id"));
        }
        run(() -> SDKWebRequest.executeWithParams(server.activity, Collections.singletonMap("q", "a b"),
                SDKWebRequest.HttpMethod.DELETE, "/items", null, callback));
        assertEquals("[GET /items?page=2, PUT /items?page=2 {\"n\":1}, POST /items?page=2 {\"n\":1}, "
                + "DELETE /items?page=2 {\"n\":1}, DELETE /items?q=a+b]", server.requests.toString());
    }

    @Test
    public void noSessionOpensOneAndRetriesOnce() throws Exception {
        server.answer("/bank/balance", 401, "{}").answer("/bank/balance", 200, "{\"balance\":1}")
                .answer("/session", 200, SESSION);
        JSONObject result = (JSONObject) run(() -> SDKWebRequest.executeWithBody(server.activity,
                SDKWebRequest.HttpMethod.GET, "/bank/balance", null, null, callback));
        assertEquals(1, result.getInt("balance"));
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.get(1).startsWith("POST /session {\"action\":\"create\""));
        assertEquals("GET /bank/balance session=s1", server.requests.get(2));
    }

    @Test
    public void failedSessionFailsTheRequest() throws Exception {
        server.answer("/bank/balance", 401, "{}").answer("/session", 403, "{\"message\":\"bad signature\"}");
        LCDError error = (LCDError) run(() -> SDKWebRequest.executeWithBody(server.activity,
                SDKWebRequest.HttpMethod.GET, "/bank/balance", null, null, callback));
        assertEquals(403, error.getErrorCode());
        assertEquals("bad signature", error.getErrorMessage());
        assertEquals(2, server.requests.size());
    }
}
