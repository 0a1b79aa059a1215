/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the SDK web UI
 * issue (issue 4) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.user.StoreAccount;

import org.json.JSONObject;

/**
 * Actions that the SDK web page asks for through lcd:// URLs.
 */
final class BridgeActions {

    static void getCapabilities(WebCallbacks.ResultCallback callback) {
    }

    static void setStoreType(Activity activity, StoreAccount.StoreType storeType, String googleClientId,
            String googleSenderId, WebCallbacks.ResultCallback callback) {
    }

    static void getCredentials(WebCallbacks.ResultCallback callback) {
    }

    static void saveSessionResponse(Activity activity, JSONObject data, WebCallbacks.ResultCallback callback) {
    }

    static void launchBrowser(Activity activity, String url, WebCallbacks.ResultCallback callback) {
    }

    static void sendExternalMessage(Activity activity, JSONObject data, WebCallbacks.ResultCallback callback) {
    }
}
