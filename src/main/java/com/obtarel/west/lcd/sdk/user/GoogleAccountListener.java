/*
 * Receives the result of a request that yields a Google account name, then starts a GoogleAuthFlow
 * for that account with a GoogleTokenListener. That listener reads this object's callback to
 * deliver the token. If the "googleAccount" key is missing or the request reports an error, the
 * chain ends by passing null to the callback, when one was given.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.auth.GoogleAuthFlow;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for getting google account
 * 
 */
final class GoogleAccountListener implements ResultCallback
{
    /**
     * Read by GoogleTokenListener through its parent reference, so the final result reaches the
     * caller from there.
     */
    final SocialAccount.ISocialTokenCallback callback;
    final Activity activity;

    GoogleAccountListener(SocialAccount.ISocialTokenCallback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * The status code is not consulted; only the "googleAccount" value in the data matters.
     */
    @Override
    public final void onResult(int statusCode, JSONObject data)
    {
        try
        {
            // If "googleAccount" is absent, getString throws and the catch below reports null
            // instead of starting the flow.
            GoogleAuthFlow googleAuthFlow = new GoogleAuthFlow(activity, data.getString("googleAccount"), null,
                    new GoogleTokenListener(this));
            googleAuthFlow.start();
        } catch (JSONException e)
        {
            e.printStackTrace();
            if (callback != null)
                callback.onComplete(null);
        }
    }

    @Override
    public final void onError(Exception e)
    {
        e.printStackTrace();
        if (callback != null)
            callback.onComplete(null);
    }
};
