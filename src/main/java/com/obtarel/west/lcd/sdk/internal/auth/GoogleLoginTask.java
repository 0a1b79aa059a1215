/*
 * Looks up the device's accounts of type com.google. It reports the first account's name to the
 * ResultCallback as {"googleAccount": name} with GoogleAuthFlow.SUCCESS_STATUS, or reports an
 * error when there is no such account. The constructor only stores the activity and callback, and
 * nothing happens until start is called.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that picks the user's Google account.
 */
public class GoogleLoginTask {

    static final String TAG = GoogleLoginTask.class.getSimpleName();

    final Activity activity;
    final ResultCallback callback;

    /**
     * Constructor.
     * 
     * @param activity
     * @param callback Gets {"googleAccount": name}, or the error.
     */
    public GoogleLoginTask(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Finds the Google account on the device.
     */
    public final void start() {
        // The activity serves as the Context for AccountManager, and the type filter keeps only
        // Google accounts.
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        Logger.debug(TAG, "Google accounts : " + accounts.length);
        // An empty result is reported as an error, and the early return avoids indexing
        // accounts[0].
        if (accounts.length == 0) {
            callback.onError(new IllegalStateException("No Google account on this device."));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // When several Google accounts exist, only the first one returned is reported.
            json.put("googleAccount", accounts[0].name);
            callback.onResult(GoogleAuthFlow.SUCCESS_STATUS, json);
        } catch (JSONException e) {
            // A JSONException is passed to the callback instead of escaping start.
            callback.onError(e);
        }
    }
}
