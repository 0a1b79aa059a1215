package com.obtarel.west.lcd.sdk.internal.device;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.user.CurrentUser;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Rule
    public final LcdServer server = new LcdServer();

    @Test
    public void sessionAnswerUpdatesDeviceUserAndUnity() throws Exception {
        server.answer("/session", 200, "{\"sessionId\":\"s9\",\"capabilities\":{\"purchase\":true},\"user\":"
                + "{\"userId\":9,\"username\":\"kai\",\"verified\":true,\"storeAccount\":{\"storeType\":\"AMAZON\",\"userId\":\"a-9\"}}}");
        SessionManager.requestSession(server.activity, SessionManager.SessionAction.UPDATE, null);
        LcdServer.await(() -> LcdServer.unity().size() == 2);
        assertEquals("s9", DeviceInfo.getSessionId());
        CurrentUser user = CurrentUser.getInstance();
        assertEquals(9, user.getUserId());
        assertEquals("a-9", user.getStoreAccount().getStoreUserId());
        assertTrue(server.requests.get(0).contains("\"action\":\"update\""));
        assertEquals("LCDUnityEventHandler.OnSessionUpdate {\"userId\":9,\"username\":\"kai\",\"verified\":true,"
                + "\"storeAccount\":{\"storeType\":\"AMAZON\",\"userId\":\"a-9\"}}", LcdServer.unity().get(0));
        assertEquals("LCDUnityEventHandler.OnCapabilitiesUpdate {\"purchase\":true}", LcdServer.unity().get(1));
    }

    @Test
    public void failedSessionReachesOnSessionError() throws Exception {
        server.answer("/session", 500, "{\"message\":\"down\"}");
        SessionManager.requestSession(server.activity, SessionManager.SessionAction.UPDATE, null);
        LcdServer.await(() -> !LcdServer.unity().isEmpty());
        assertEquals("LCDUnityEventHandler.OnSessionError {\"type\":\"LCD_ERROR\",\"code\":500,\"message\":\"down\"}",
                LcdServer.unity().get(0));
    }
}
