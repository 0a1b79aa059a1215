/*
 * Receives the outcome of the Amazon token request made by the owning AmazonAuthFlow. An error or
 * a returned token ends the flow: finished is set, the flow's callback is told, and the flow's
 * activity is closed unless it is already finishing. A missing token instead starts interactive
 * authorization through the flow's manager, using the flow's scopes and authorization listener.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API listener for Amazon auth.
 */
final class AmazonApiListener implements APIListener {

    /**
     * Owner of this instance.
     */
    final AmazonAuthFlow owner;

    /**
     * Constructor.
     * 
     * @param flow Owner.
     */
    AmazonApiListener(AmazonAuthFlow flow) {
        this.owner = flow;
    }
    
    @Override
    public final void onError(AuthError error) {
        Logger.error(AmazonAuthFlow.TAG, error.getMessage(), error);
        // Set before the callback is told, so that the flow's activity-result listener, which
        // reports a cancel only while finished is false, does not report this outcome a second
        // time.
        owner.finished = true;
        owner.resultCallback.onError(error);
        if (!owner.activity.isFinishing()) {
            owner.activity.finish();
        }
    }

    @Override
    public final void onSuccess(Bundle result) {
        // getString yields null when the bundle has no token entry, and TextUtils.isEmpty treats
        // that the same as an empty token.
        String token = result.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
        Logger.debug(AmazonAuthFlow.TAG, "token : " + (TextUtils.isEmpty(token) ? "none" : "***"));
        if (TextUtils.isEmpty(token)) {
            // No token yet, so the user is asked to authorize.
            owner.authManager.authorize(owner.scopes, Bundle.EMPTY, owner.authorizationListener);
        } else {
            // Returns token.
            try {
                JSONObject json = new JSONObject();
                json.put("authToken", token);
                owner.finished = true;
                // Success is reported as status 200 with a body such as {"authToken": token}.
                owner.resultCallback.onResult(200, json);
                if (!owner.activity.isFinishing()) {
                    owner.activity.finish();
                }
            } catch (JSONException e) {
                owner.finished = true;
                owner.resultCallback.onError(e);
                if (!owner.activity.isFinishing()) {
                    owner.activity.finish();
                }
            }
        }
    }

}
