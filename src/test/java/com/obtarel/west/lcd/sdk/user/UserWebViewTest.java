package com.obtarel.west.lcd.sdk.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserWebViewTest {

    @Rule
    public final LcdServer server = new LcdServer();
    private final List<String> got = new ArrayList<>();
    private final User user = LCDSDK.getCurrentUser();

    private static String code(LCDError e) {
        return e == null ? "ok" : "" + e.getErrorCode();
    }

    private String page() {
        return shadowOf(LcdPage.view(server.activity)).getLastLoadedUrl();
    }

    @Test
    public void linkAndLoadAccountEndWithThePagesResult() throws Exception {
        user.linkAccount(server.activity, e -> got.add("link " + code(e)));
        assertTrue(page().endsWith("/web/linkAccount"));
        LcdPage.showAndClose(server.activity, "{}");
        user.linkAccount(server.activity, e -> got.add("link " + code(e)));
        LcdPage.fail(server.activity);

        User.LoadAccountCallback load = (n, o, e) -> got.add("load " + n + " " + o + " " + code(e));
        user.loadAccount(server.activity, load);
        assertTrue(page().endsWith("/web/loadAccount"));
        LcdPage.showAndClose(server.activity, "{\"newUserId\":8,\"oldUserId\":7}");
        user.loadAccount(server.activity, load);
        LcdPage.showAndClose(server.activity, "{}");
        user.loadAccount(server.activity, load);
        LcdPage.showAndClose(server.activity, "{\"error\":{\"code\":401,\"message\":\"no\"}}");
        assertEquals("[link ok, link -2, load 8 7 ok, load -1 -1 500, load -1 -1 401]", got.toString());

        server.activity.finish();
        assertThrows(InvalidParameterException.class, () -> user.linkAccount(server.activity, null));
        assertThrows(InvalidParameterException.class, () -> user.loadAccount(null, null));
    }

    @Test
    public void invitationUpdatesTheSessionOnceThenReportsTheError() throws Exception {
        server.answer("/session", 200, "{\"sessionId\":\"s2\",\"user\":{\"userId\":2}}");
        user.openInvitationUI(server.activity, e -> got.add("invitation " + code(e)));
        assertTrue(page().endsWith("/web/invitation"));
        LcdPage.fail(server.activity);
        LcdServer.await(() -> LcdPage.view(server.activity) != null);
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /session {\"action\":\"update\""));
        assertTrue(page().endsWith("/web/invitation"));
        LcdPage.fail(server.activity);
        assertEquals("[invitation -2]", got.toString());
    }
}
