/*
 * Turns the result of a web call for a Facebook token into one JSON string for an
 * ISocialTokenCallback. On success the facebookToken value is copied into a new object under
 * socialAccessToken. On error the exception message is logged and passed on under error. With a
 * null callback, results are dropped.
 */
package com.obtarel.west.lcd.sdk.user;

import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for getting facebook token
 * 
 */
final class FacebookTokenListener implements ResultCallback
{
    final SocialAccount.ISocialTokenCallback callback;

    FacebookTokenListener(SocialAccount.ISocialTokenCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onResult(int statusCode, JSONObject data)
    {
        if (callback != null)
        {
            if (data != null)
            {
                JSONObject result = new JSONObject();
                try {
                    // A missing facebookToken key makes get throw JSONException. It is only
                    // printed, so the callback still receives "{}".
                    result.put("socialAccessToken", (String) data.get("facebookToken"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onComplete(result.toString());
            }
            else
                callback.onComplete(null);
        }
    }

    @Override
    public final void onError(Exception e)
    {
        e.printStackTrace();
        try 
        { 
            // String.valueOf turns a null message into the text "null", so the error key is still
            // written.
            JSONObject data = new JSONObject().put("error", String.valueOf(e.getMessage())); 
            Logger.error(SocialAccount.TAG, data.toString());
            if (callback != null)
                callback.onComplete(data.toString());
        } 
        catch (JSONException ex) 
        { 
            Logger.error(SocialAccount.TAG, "Failed to create result data for 'JSON format error'"); 
        }           
    }
};
