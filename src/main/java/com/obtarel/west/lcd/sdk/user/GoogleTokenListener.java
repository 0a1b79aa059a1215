/*
 * Second step of the Google chain: receives the token result from GoogleAuthFlow and reports it to
 * the callback held by the parent GoogleAccountListener. Success hands the callback the JSON text
 * {"socialAccessToken": token}. Null data or an error hands it null, and an error is first logged
 * under SocialAccount.TAG.
 */
package com.obtarel.west.lcd.sdk.user;

import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.WebCallbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for getting google token
 * 
 */
final class GoogleTokenListener implements ResultCallback
{
    final GoogleAccountListener parent;

    GoogleTokenListener(GoogleAccountListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onResult(int statusCode, JSONObject data)
    {
        // Without a callback nothing is built or reported.
        if (parent.callback != null)
        {
            JSONObject result = new JSONObject();

            if (data != null)
            {
                try
                {
                    // If "token" is missing, get throws, the exception is printed and the callback
                    // still receives "{}", because result stays empty.
                    result.put("socialAccessToken", (String) data.get("token"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                parent.callback.onComplete(null);
                return;
            }

            parent.callback.onComplete(result.toString());
        }
    }

    @Override
    public final void onError(Exception e)
    {
        try 
        {
            // String.valueOf turns a null message into the text "null", so the "error" key is
            // always stored.
            JSONObject data = new JSONObject().put("error", String.valueOf(e.getMessage()));
            Logger.error(SocialAccount.TAG, data.toString());
        } 
        catch (JSONException e1) 
        {
            Logger.error(SocialAccount.TAG, e1.getMessage());
        }
        
        // The callback gets null whether or not the logging above succeeded.
        if (parent.callback != null)
        {
            parent.callback.onComplete(null);
        }
    }
};
