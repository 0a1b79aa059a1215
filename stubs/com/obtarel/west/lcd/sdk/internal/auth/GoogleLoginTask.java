/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the sign-in issue
 * (issue 6) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

/**
 * Task that picks the user's Google account.
 */
public class GoogleLoginTask {

    public GoogleLoginTask(Activity activity, ResultCallback callback) {
    }

    public final void start() {
    }
}
