package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;

import java.net.URLEncoder;

/** Plays the SDK web page (Robolectric runs no script) through the web view's own client. */
public final class LcdPage {

    /** The SDK web view laid over the activity, or null. */
    public static WebView view(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // launch adds the web view last with addContentView, so the content's last child is that
        // view.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    /** The view shows the SDK page (a device's getUrl stays the page's after the javascript: answers; Robolectric's not). */
    public static void onSdkPage(WebView view) {
        // Run before each call, because Robolectric's URL becomes the last javascript: answer.
        view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", DeviceInfo.getApiUrl() + "/web/");
    }

    /** The SDK page loads lcd://METHOD/7?data=JSON; returns the view's last loaded URL (the answer). */
    public static String call(WebView view, String method, String json) throws Exception {
        onSdkPage(view);
        // The JSON is URL-encoded so it survives in the query.
        String url = "lcd://" + method + "/7" + (json == null ? "" : "?data=" + URLEncoder.encode(json, "UTF-8"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // Runs the UI work the request posted, so its answer is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The open page shows itself, then closes with the data, or fails to load when the data is null. */
    public static void end(Activity activity, String json) throws Exception {
        WebView view = view(activity);
        if (json == null) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, a page that never loads.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "");
            return;
        }
        call(view, "showWebView", null);
        call(view, "closeWebView", json);
    }
}
