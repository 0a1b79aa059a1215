package com.obtarel.west.lcd.sdk.internal.web;

import org.json.JSONObject;

/**
 * Callbacks of the SDK web UI.
 */
public final class WebCallbacks {

    /**
     * The one result callback: a status and its JSON, or an error.
     */
    public interface ResultCallback {
        void onResult(int statusCode, JSONObject data);

        void onError(Exception e);
    }
}
