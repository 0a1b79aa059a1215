/*
 * Parses the string result of a token callback as JSON and passes the parsed object to the held
 * UnityOpenSDKWeb's onSuccess.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.user.SocialAccount;

import org.json.JSONException;
import org.json.JSONObject;

final class UnityFacebookTokenCallback implements SocialAccount.ISocialTokenCallback {
    final UnityOpenSDKWeb web;

    UnityFacebookTokenCallback(final UnityOpenSDKWeb web){
        this.web = web;
    }

    @Override
    public final void onComplete(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable input is only logged, so onSuccess is not called for that result.
            return;
        }
        web.onSuccess(jsonObject);
    }
}
