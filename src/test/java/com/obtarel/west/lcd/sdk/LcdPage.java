package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;

/** Plays the SDK web page (Robolectric runs no page script) through the web view's own client. */
public final class LcdPage {

    /** The SDK web view laid over the activity, or null. */
    public static WebView view(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The page loads lcd://METHOD/7?data=JSON; returns the last URL the view loaded (the answer). */
    public static String call(WebView view, String method, String json) throws Exception {
        String url = "lcd://" + method + "/7" + (json == null ? "" : "?data=" + URLEncoder.encode(json, "UTF-8"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The open page shows itself, then closes with the data. */
    public static void showAndClose(Activity activity, String json) throws Exception {
        WebView view = view(activity);
        call(view, "showWebView", null);
        call(view, "closeWebView", json);
    }

    /** The open page fails to load. */
    public static void fail(Activity activity) {
        WebView view = view(activity);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "");
    }
}
