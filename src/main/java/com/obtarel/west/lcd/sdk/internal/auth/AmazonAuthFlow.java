/*
 * Drives Amazon sign-in for a hosting activity and reports the outcome to a ResultCallback. The
 * constructor builds the authorization manager and registers a listener with the shared
 * ActivityResultRouter; start() then asks the manager for a token, and AmazonApiListener handles
 * the answer. The package-visible fields are state shared with the listeners, which read the
 * activity, callback, manager and scopes. finished records that a result was delivered, and the
 * activity-result listener reports a cancel only while it is still false.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.shared.APIListener;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon auth flow. 
 */
public class AmazonAuthFlow {

    static final String TAG = AmazonAuthFlow.class.getSimpleName();
    
    Activity activity;
    ResultCallback resultCallback;
    AmazonAuthorizationManager authManager;
    /**
     * The same scopes are passed to getToken and to authorize, and they default to profile only.
     */
    String[] scopes = { "profile" };
    
    boolean finished = false;
    
    /**
     * Both listeners are created in field initializers and hold this flow before the constructor
     * body has set activity, callback or manager, so they must not be invoked until construction
     * completes.
     */
    private APIListener apiListener = new AmazonApiListener(this);
    
    AuthorizationListener authorizationListener = new AmazonAuthorizationCallback(this);
    
    public AmazonAuthFlow(Activity activity, ResultCallback callback) 
            throws IllegalArgumentException {
        this.activity = activity;
        this.resultCallback = callback;
        authManager = new AmazonAuthorizationManager(activity, Bundle.EMPTY);
        // Registers on the shared router so that the activity result produced after sign-in is
        // routed back to this flow.
        ActivityResultRouter.getInstance().setListener(new AuthResultListener());
    }

    /**
     * Starts auth.
     */
    public final void start() {
        requestToken();
    }
    
    /**
     * Requests auth token.
     */
    final void requestToken() {
        authManager.getToken(scopes, apiListener);
    }
    
    /**
     * Result listener for activity. 
     */
    private final class AuthResultListener implements ActivityResultRouter.ResultListener {

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger.info(TAG, "Auth activity is closed : " + requestCode);
            // If an activity result arrives before any outcome was reported, it is treated as the
            // user closing the sign-in screen. That case is reported as status 401 with a body
            // holding an error message.
            if (!finished) {
                try {
                    JSONObject error = new JSONObject();
                    error.put("error", "User canceled authorization request");
                    finished = true;
                    resultCallback.onResult(401, error);
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } catch (JSONException e) {
                    finished = true;
                    resultCallback.onError(e);
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
        
    }
}
