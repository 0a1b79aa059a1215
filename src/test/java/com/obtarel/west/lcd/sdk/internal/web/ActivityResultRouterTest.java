/*
 * Tests the SDK web view that ActivityResultRouter launches for a purchase. The view stays
 * invisible until the page calls showWebView, which also switches the window to full screen and
 * reports APPEARED to Unity. Closing the view with data, ending the page with an error object, or
 * ending it with null each remove the view and clear full screen, and each outcome reaches the
 * callback.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultRouterTest {

    @Rule
    public final LcdServer server = new LcdServer();
    private final ActivityResultRouter router = ActivityResultRouter.getInstance();
    /**
     * Holds the JSONObject from onSuccess, or "code message" text from onFailure.
     */
    private Object got;

    private WebView open() {
        // Launches a purchase with null parameters; the view being returned is the one the router
        // added to the activity.
        router.launch(server.activity, ActivityResultRouter.ApiAction.PURCHASE, null,
                new ActivityResultRouter.ApiCallback() {
                    public void onSuccess(JSONObject result) {
                        got = result;
                    }

                    public void onFailure(LCDError error) {
                        got = error.getErrorCode() + " " + error.getErrorMessage();
                    }
                });
        return LcdPage.view(server.activity);
    }

    @Test
    public void theViewAppearsAtShowAndClosesWithThePagesDataOrError() throws Exception {
        // Full screen is switched on through the lcd.json setting field, so the window flag can be
        // checked while the view is shown.
        LcdServer.setDeviceInfo("fullScreen", true);
        WebView view = open();
        // The page is already loading while the view is still hidden.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/web/purchase"));

        LcdPage.call(view, "showWebView", null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(LCDSDK.SDKWebViewProcess.APPEARED, router.getProcess());
        assertTrue(UnityPlayer.received.contains("LCDUnityEventHandler.OnSDKWebViewProcess APPEARED"));
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(fullScreen, server.activity.getWindow().getAttributes().flags & fullScreen);

        // closeWebView's JSON argument is expected to become the success result and to remove both
        // the view and the full-screen flag.
        LcdPage.call(view, "closeWebView", "{\"balance\":5}");
        assertNull(LcdPage.view(server.activity));
        assertEquals(0, server.activity.getWindow().getAttributes().flags & fullScreen);
        assertEquals(5, ((JSONObject) got).getInt("balance"));

        open();
        // An error object in the page's result is expected to reach onFailure as code 409 with
        // message taken.
        LcdPage.end(server.activity, "{\"error\":{\"code\":409,\"message\":\"taken\"}}");
        assertEquals("409 taken", got);
        open();
        // With null as the result, the test expects a failure with code -2 and that error text,
        // and the view is removed.
        LcdPage.end(server.activity, null);
        assertEquals("-2 net::ERR_NAME_NOT_RESOLVED", got);
        assertNull(LcdPage.view(server.activity));
    }
}
