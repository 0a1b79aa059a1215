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

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultRouterTest {

    @Rule
    public final LcdServer server = new LcdServer();
    private final AtomicReference<Object> got = new AtomicReference<>();
    private final ActivityResultRouter router = ActivityResultRouter.getInstance();

    private WebView open() {
        router.launch(server.activity, ActivityResultRouter.ApiAction.PURCHASE, new JSONObject(),
                new ActivityResultRouter.ApiCallback() {
                    public void onSuccess(JSONObject result) {
                        got.set(result);
                    }

                    public void onFailure(LCDError error) {
                        got.set(error.getErrorCode() + " " + error.getErrorMessage());
                    }
                });
        return LcdPage.view(server.activity);
    }

    private int windowFlags() {
        return server.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Test
    public void theViewAppearsAtShowAndClosesWithThePagesDataOrError() throws Exception {
        LcdServer.setDeviceInfo("fullScreen", true);
        WebView view = open();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/web/purchase"));
        assertEquals(LCDSDK.SDKWebViewProcess.LOADING, router.getProcess());

        LcdPage.call(view, "showWebView", null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(LCDSDK.SDKWebViewProcess.APPEARED, router.getProcess());
        assertTrue(UnityPlayer.received.contains("LCDUnityEventHandler.OnSDKWebViewProcess APPEARED"));
        assertNotEquals(0, windowFlags());

        LcdPage.call(view, "closeWebView", "{\"balance\":5}");
        assertNull(LcdPage.view(server.activity));
        assertEquals(0, windowFlags());
        assertEquals(LCDSDK.SDKWebViewProcess.DISAPPEARED, router.getProcess());
        assertEquals(5, ((JSONObject) got.get()).getInt("balance"));

        open();
        LcdPage.showAndClose(server.activity, "{\"error\":{\"code\":409,\"message\":\"taken\"}}");
        assertEquals("409 taken", got.get());

        open();
        LcdPage.fail(server.activity);
        assertEquals("-2 net::ERR_NAME_NOT_RESOLVED", got.get());
        assertNull(LcdPage.view(server.activity));
    }
}
