/*
 * Checks that delinkAccount and unDelinkAccount on the current user request server paths built
 * from the user id and the store account's user id. The returned ids, or an error code, go to the
 * callback. A successful delink also takes the session id and the current user from the response,
 * so the next path is built from the new user.
 */
package com.obtarel.west.lcd.sdk.user;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.device.SessionManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /**
     * The callback's three values are turned into the text newId oldId code, with null when there
     * is no error.
     */
    private String delink(boolean undo) throws Exception {
        Object[] r = LcdServer.call(done -> {
            User.DelinkAccountCallback callback = (newId, oldId, e) -> done.with(newId, oldId, e);
            if (undo) {
                LCDSDK.getCurrentUser().unDelinkAccount(server.activity, callback);
            } else {
                LCDSDK.getCurrentUser().delinkAccount(server.activity, callback);
            }
        });
        return r[0] + " " + r[1] + " " + (r[2] == null ? null : ((LCDError) r[2]).getErrorCode());
    }

    @Test
    public void delinkAndUndelinkGiveTheUserIdsAndTheNewSession() throws Exception {
        // There are three answers: a delink from user 7, an undelink from user 8, and a failing
        // delink from user 8.
        server.answer("/user/delink/7/g-7", 200, "{\"newUserId\":8,\"oldUserId\":7,\"sessionId\":\"s8\","
                        + "\"user\":{\"userId\":8,\"storeAccount\":{\"storeType\":\"GOOGLE\",\"userId\":\"g-8\"}}}")
                .answer("/user/undelink/8/g-8", 200, "{\"oldUserId\":8}")
                .answer("/user/delink/8/g-8", 500, "{}");
        // The session starts as user 7 with store account g-7, so the first delink requests
        // /user/delink/7/g-7.
        SessionManager.handleResponse(new JSONObject("{\"sessionId\":\"s7\",\"user\":{\"userId\":7,"
                + "\"storeAccount\":{\"storeType\":\"GOOGLE\",\"userId\":\"g-7\"}}}"));

        assertEquals("8 7 null", delink(false));
        // The request still carries the session id s7 from before the delink.
        assertEquals("GET /user/delink/7/g-7 session=s7", server.requests.get(0));
        assertEquals("s8", DeviceInfo.getSessionId());
        assertEquals(8, LCDSDK.getCurrentUser().getUserId());
        // An undelink gives -1 as the new id and the old user id 8.
        assertEquals("-1 8 null", delink(true));
        // On a 500 answer both ids are -1 and the error code is 500.
        assertEquals("-1 -1 500", delink(false));
    }
}
