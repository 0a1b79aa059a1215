/*
 * Tests that a failed session update reaches Unity as OnSessionError, and that a successful one
 * stores the session id and current user. The test also expects that success to send Unity the
 * user and then the capabilities. Messages pile up in UnityPlayer.received across the test, so
 * each wait names the total count expected so far.
 */
package com.obtarel.west.lcd.sdk.internal.device;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.user.CurrentUser;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /**
     * messages is the running total in UnityPlayer.received, not the number this call adds.
     */
    private void session(int messages) throws Exception {
        SessionManager.requestSession(server.activity, SessionManager.SessionAction.UPDATE, null);
        LcdServer.await(() -> UnityPlayer.received.size() == messages);
    }

    @Test
    public void failedSessionReachesOnSessionErrorAndAnAnswerUpdatesDeviceUserAndUnity() throws Exception {
        server.answer("/session", 500, "{\"message\":\"down\"}").answer("/session", 200, "{\"sessionId\":\"s9\","
                + "\"capabilities\":{\"purchase\":true},\"user\":{\"userId\":9,\"username\":\"kai\","
                + "\"storeAccount\":{\"storeType\":\"AMAZON\",\"userId\":\"a-9\"}}}");
        // The 500 answer gives exactly one message, OnSessionError, built from the status code and
        // the answer's message.
        session(1);
        assertEquals("LCDUnityEventHandler.OnSessionError {\"type\":\"LCD_ERROR\",\"code\":500,\"message\":\"down\"}",
                UnityPlayer.received.get(0));

        // The 200 answer adds two messages, for three in total: the user object, then the
        // capabilities object.
        session(3);
        assertEquals("s9", DeviceInfo.getSessionId());
        assertEquals(9, CurrentUser.getInstance().getUserId());
        assertEquals("a-9", CurrentUser.getInstance().getStoreAccount().getStoreUserId());
        // Index 1 is the second POST to /session, whose body is expected to carry the update
        // action.
        assertTrue(server.requests.get(1).contains("\"action\":\"update\""));
        assertEquals("LCDUnityEventHandler.OnSessionUpdate {\"userId\":9,\"username\":\"kai\","
                + "\"storeAccount\":{\"storeType\":\"AMAZON\",\"userId\":\"a-9\"}}", UnityPlayer.received.get(1));
        assertEquals("LCDUnityEventHandler.OnCapabilitiesUpdate {\"purchase\":true}", UnityPlayer.received.get(2));
    }
}
