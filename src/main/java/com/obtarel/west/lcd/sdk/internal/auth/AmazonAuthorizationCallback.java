/*
 * Receives the outcome of an Amazon authorization request and passes it to the owning
 * AmazonAuthFlow. Every outcome first sets the owner's finished flag. Errors and cancels go to the
 * owner's result callback and close the owner's activity. Success does not close the activity.
 * Instead it hands control back to the owner to request a token.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorization callback. 
 */
final class AmazonAuthorizationCallback implements AuthorizationListener {

    /**
     * Owner of this instance.
     */
    final AmazonAuthFlow owner;
    
    /**
     * Constructor.
     * 
     * @param flow Owner.
     */
    AmazonAuthorizationCallback(AmazonAuthFlow flow) {
        this.owner = flow;
    }
    
    @Override
    public final void onError(AuthError error) {
        Logger.error(AmazonAuthFlow.TAG, error.getMessage(), error);
        owner.finished = true;
        owner.resultCallback.onError(error);
        // The activity is closed only if it is not already finishing, so finish is not requested
        // twice.
        if (!owner.activity.isFinishing()) {
            owner.activity.finish();
        }
    }

    @Override
    public final void onSuccess(Bundle result) {
        owner.finished = true;
        Logger.debug(AmazonAuthFlow.TAG, "Auth success");
        // The activity stays open here, because the owner's requestToken carries the flow on.
        owner.requestToken();
    }

    @Override
    public final void onCancel(Bundle result) {
        Logger.info(AmazonAuthFlow.TAG, "Auth canceled");
        try {
            JSONObject error = new JSONObject();
            error.put("error", "User canceled authorization request");
            owner.finished = true;
            // A cancel is reported as a normal result with status 401 and a JSON body, not through
            // onError.
            owner.resultCallback.onResult(401, error);
            if (!owner.activity.isFinishing()) {
                owner.activity.finish();
            }
        } catch (JSONException e) {
            // This is reached only if building the JSON body fails. The exception goes to onError,
            // and the activity is closed the same way as above.
            owner.finished = true;
            owner.resultCallback.onError(e);
            if (!owner.activity.isFinishing()) {
                owner.activity.finish();
            }
        }
    }

}
