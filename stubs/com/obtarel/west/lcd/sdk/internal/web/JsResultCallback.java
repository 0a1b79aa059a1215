/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the SDK web UI
 * issue (issue 4) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands a bridge action's result back to the SDK web page.
 */
final class JsResultCallback implements WebCallbacks.ResultCallback {

    JsResultCallback(SDKWebViewClient client, String id, WebView webView) {
    }

    @Override
    public void onResult(int statusCode, JSONObject data) {
    }

    @Override
    public void onError(Exception e) {
    }
}
