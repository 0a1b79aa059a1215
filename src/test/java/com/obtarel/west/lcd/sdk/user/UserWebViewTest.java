/*
 * Checks that linkAccount, loadAccount and openInvitationUI each load their web page into the
 * SDK's view and report the page's ending data to the callback, which add() records. For
 * linkAccount, {} ends in success and null in error -2. For loadAccount, ids give the ids, {}
 * gives -1, -1 with 500, and null gives -1, -1 with -2. The invitation's first ending posts a
 * session update, and only its second ending reaches the callback.
 */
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
    /**
     * The user is read once, when the test object is built.
     */
    private final User user = LCDSDK.getCurrentUser();

    /**
     * The last value is the error: it is replaced by its code, or by ok when null, and the values
     * are recorded as one string such as [8, 7, ok].
     */
    private void add(Object... values) {
        LCDError e = (LCDError) values[values.length - 1];
        values[values.length - 1] = e == null ? "ok" : e.getErrorCode();
        got.add(java.util.Arrays.toString(values));
    }

    private String page() {
        return shadowOf(LcdPage.view(server.activity)).getLastLoadedUrl();
    }

    @Test
    public void linkAndLoadAccountEndWithThePagesResult() throws Exception {
        user.linkAccount(server.activity, this::add);
        assertTrue(page().endsWith("/web/linkAccount"));
        // Ending with {} is success for linkAccount, while null below gives -2.
        LcdPage.end(server.activity, "{}");
        user.linkAccount(server.activity, this::add);
        LcdPage.end(server.activity, null);
        for (String data : new String[] {"{\"newUserId\":8,\"oldUserId\":7}", "{}", null}) {
            user.loadAccount(server.activity, this::add);
            assertTrue(page().endsWith("/web/loadAccount"));
            LcdPage.end(server.activity, data);
        }
        assertEquals("[[ok], [-2], [8, 7, ok], [-1, -1, 500], [-1, -1, -2]]", got.toString());

        // Once the activity is finishing, a call with it throws InvalidParameterException, as does
        // a call with a null activity.
        server.activity.finish();
        assertThrows(InvalidParameterException.class, () -> user.linkAccount(server.activity, null));
        assertThrows(InvalidParameterException.class, () -> user.loadAccount(null, null));
    }

    @Test
    public void invitationUpdatesTheSessionOnceThenReportsTheError() throws Exception {
        server.answer("/session", 200, "{\"sessionId\":\"s2\",\"user\":{\"userId\":2}}");
        user.openInvitationUI(server.activity, this::add);
        assertTrue(page().endsWith("/web/invitation"));
        LcdPage.end(server.activity, null);
        // After the first ending, the test waits for the view to exist again before checking the
        // posted update.
        LcdServer.await(() -> LcdPage.view(server.activity) != null);
        assertTrue(server.requests.get(0).startsWith("POST /session {\"action\":\"update\""));
        LcdPage.end(server.activity, null);
        // Only the second ending reached the callback.
        assertEquals("[[-2]]", got.toString());
    }
}
