/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the sign-in issue
 * (issue 6) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;

/**
 * Task that gets the user's Facebook token.
 */
public class FacebookTokenTask {

    public FacebookTokenTask(Activity activity, String appId, ResultCallback callback) {
    }

    public final void start() throws JSONException {
    }
}
