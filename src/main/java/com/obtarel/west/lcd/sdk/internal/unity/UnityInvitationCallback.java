package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.user.User;

import org.json.JSONObject;

/**
 * Sends the invitation UI's end to Unity: an empty result, or the error.
 */
final class UnityInvitationCallback implements User.OpenInvitationUICallback {

    private final UnityOpenSDKWeb web;

    UnityInvitationCallback(UnityOpenSDKWeb web) {
        this.web = web;
    }

    @Override
    public void onComplete(LCDError error) {
        if (error == null) {
            web.onSuccess(new JSONObject());
        } else {
            web.onFailure(error);
        }
    }
}
