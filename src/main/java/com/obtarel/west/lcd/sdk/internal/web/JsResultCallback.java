package com.obtarel.west.lcd.sdk.internal.web;

import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.internal.log.Logger;

import org.json.JSONObject;

/**
 * Hands a bridge action's result back to the SDK web page: loads, on the UI thread,
 * javascript:lcd.onResult("ID", STATUS, JSON) or javascript:lcd.onError("ID", "MESSAGE")
 * in the web view, ID being the one the page's lcd:// call carried.
 */
final class JsResultCallback implements WebCallbacks.ResultCallback {

    private final SDKWebViewClient client;
    private final String id;
    private final WebView webView;

    JsResultCallback(SDKWebViewClient client, String id, WebView webView) {
        this.client = client;
        this.id = id;
        this.webView = webView;
    }

    @Override
    public void onResult(int statusCode, JSONObject data) {
        call("lcd.onResult(" + JSONObject.quote(id) + ", " + statusCode + ", " + data + ")");
    }

    @Override
    public void onError(Exception e) {
        call("lcd.onError(" + JSONObject.quote(id) + ", " + JSONObject.quote(String.valueOf(e.getMessage())) + ")");
    }

    /**
     * Runs the script in the web view on the UI thread.
     */
    private void call(String script) {
        final String url = "javascript:" + script;
        Logger.debug(SDKWebViewClient.TAG, url);
        client.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
