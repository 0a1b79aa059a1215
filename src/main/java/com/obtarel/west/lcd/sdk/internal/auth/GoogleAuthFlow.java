/*
 * Fetches a Google token for one account and reports the outcome through a ResultCallback. The
 * constructor builds the scope from a fixed audience prefix plus the store token held by
 * DeviceInfo. start runs a TokenFetchTask over this flow. GoogleResultListener handles the
 * activity result that comes back for request code 200. An OK result starts a fresh fetch. Any
 * other result, or any other request code, is reported as a JSON error with SUSPENDED_STATUS.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorization flow for Google.
 */
public class GoogleAuthFlow {

    static final String TAG = GoogleAuthFlow.class.getSimpleName();

    /**
     * These are status codes for ResultCallback.onResult. In this class only SUSPENDED_STATUS
     * (505) is passed, by the result listener.
     */
    static int SUCCESS_STATUS = 200;
    static int UNAUTHORIZED_STATUS = 401;
    private static int SUSPENDED_STATUS = 505;
    static int NETWORK_ERROR_STATUS = 503;

    Activity activity;
    ResultCallback callback;
    String accountName;
    /**
     * This is the audience prefix of the scope; the constructor appends the store token to it.
     */
    String scope = "audience:server:client_id:";
    String previousToken;

    /**
     * Constructor.
     * 
     * @param activity
     * @param accountName
     * @param previousToken
     * @param callback
     */
    public GoogleAuthFlow(Activity activity, String accountName, String previousToken,
            ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.accountName = accountName;
        // getStoreToken returns null when DeviceInfo was not initialized or no token was set.
        // String concatenation then appends the text null, giving audience:server:client_id:null.
        this.scope += DeviceInfo.getStoreToken();
        this.previousToken = previousToken;
    }

    /**
     * Starts authorization flow.
     */
    public final void start() {
        requestToken();
    }

    /**
     * Starts token fetching task.
     */
    private void requestToken() {
        // Each call builds a new TokenFetchTask over this flow, so a retry from the result
        // listener starts a separate fetch.
        new TokenFetchTask(this).execute();
    }

    /**
     * Listener for activity result to authorize user.
     */
    final class GoogleResultListener implements ActivityResultRouter.ResultListener {

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger.info(TAG, "requestCode : " + requestCode + ", resultCode : " + resultCode);
            try {
                // Here 200 is the request code being matched, not the HTTP success status.
                if (requestCode == 200) {
                    if (resultCode == Activity.RESULT_OK) {
                        requestToken();
                    } else {
                        JSONObject error = new JSONObject();
                        error.put("error",
                                "While getting Google account, an error occus on Google side.");
                        // Both failure branches report 505 and differ only in the message text.
                        callback.onResult(SUSPENDED_STATUS, error);
                    }
                } else {
                    JSONObject error = new JSONObject();
                    error.put("error", "While getting Google account, application is suspended.");
                    callback.onResult(SUSPENDED_STATUS, error);
                }
            } catch (JSONException e) {
                // The only checked failure here is from JSONObject.put. It goes to onError instead
                // of onResult.
                callback.onError(e);
            }
        }

    }

}
