/*
 * Opens a Facebook session for the activity and app id, and reports the user's access token to the
 * callback once. The session's status callback skips calls while the session is still opening. It
 * then acts on the first open session or error: an error goes to onError, and an open session's
 * token goes to onResult with status 200.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.app.Activity;

import com.facebook.Session;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that gets the user's Facebook token.
 */
public class FacebookTokenTask {

    static final String TAG = FacebookTokenTask.class.getSimpleName();

    final Activity activity;
    final String appId;
    final ResultCallback callback;

    /**
     * Constructor.
     * 
     * @param activity
     * @param appId Facebook app id.
     * @param callback Gets {"facebookToken": token}, or the error.
     */
    public FacebookTokenTask(Activity activity, String appId, ResultCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.callback = callback;
    }

    /**
     * Logs in to Facebook.
     * 
     * @throws JSONException
     */
    public final void start() throws JSONException {
        Logger.debug(TAG, "appId : " + appId);
        final JSONObject json = new JSONObject();
        new Session(activity, appId).open(new Session.StatusCallback() {

            // Set on the first final status, so that later status calls reach the callback no more
            // than once.
            private boolean ended;

            @Override
            public void call(Session session, Exception exception) {
                // A call with no exception and an unopened session is a step of opening, so it
                // returns without setting ended.
                if (ended || (exception == null && !session.isOpened())) {
                    return; // still opening, or this login has ended already
                }
                ended = true;
                if (exception != null) {
                    Logger.error(TAG, String.valueOf(exception.getMessage()), exception);
                    callback.onError(exception);
                    return;
                }
                try {
                    json.put("facebookToken", session.getAccessToken());
                } catch (JSONException e) {
                    callback.onError(e);
                    return;
                }
                callback.onResult(200, json);
            }
        });
    }
}
