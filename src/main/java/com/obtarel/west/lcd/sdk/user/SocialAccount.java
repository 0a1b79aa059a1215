/*
 * Static entry points that start a Google or Facebook login task. Each task gets a listener that
 * reports back through ISocialTokenCallback.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.auth.FacebookTokenTask;
import com.obtarel.west.lcd.sdk.internal.auth.GoogleLoginTask;

import org.json.JSONException;

public class SocialAccount
{
    /**
     * Shared log tag, also used by FacebookTokenListener when logging errors.
     */
    static String TAG = SocialAccount.class.getSimpleName();

    public interface ISocialTokenCallback
    {
        /**
         * For Facebook, result is JSON text holding either socialAccessToken or error, or null
         * when no data came back.
         */
        void onComplete(String result);
    }

    /**
     * Function for getting google account token
     * @param listener Callback for getting result
     */
    public static void getGoogleAccount(Activity activity, ISocialTokenCallback listener)
    {
        GoogleAccountListener googleListener = new GoogleAccountListener(listener, activity);

        new GoogleLoginTask(activity, googleListener).start();
    }


    /**
     * Function for getting facebook token
     */
    public static void getFacebookToken(Activity activity, String appId, ISocialTokenCallback listener)
    {
        FacebookTokenListener facebookListener = new FacebookTokenListener(listener);
        FacebookTokenTask facebookAuthFlow = new FacebookTokenTask(activity, appId, facebookListener);
        try
        {
            facebookAuthFlow.start();
        } catch (JSONException e)
        {
            e.printStackTrace();
            // A start failure goes through the same onError path as a later failure, so the caller
            // gets the same error JSON either way.
            facebookListener.onError(e);
        }
    }
}
