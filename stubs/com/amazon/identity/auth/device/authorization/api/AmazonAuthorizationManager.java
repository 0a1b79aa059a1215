/*
 * Stand-in for Login with Amazon (AmazonAuthorizationManager): no Amazon sign-in here. getToken gives
 * the app's token once the user has authorised it, else no token; authorize opens the sign-in screen
 * for result and gives the user's answer, which a test's call to answerNext sets (allow by default).
 */
package com.amazon.identity.auth.device.authorization.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    /** The user's answer on the sign-in screen; LEAVE gives none and leaves the screen open. */
    public enum Answer {
        ALLOW, CANCEL, ERROR, LEAVE
    }

    /** Request code of the sign-in screen. */
    public static final int SIGN_IN_REQUEST = 3530;

    private static Answer nextAnswer = Answer.ALLOW;

    private final Context context;
    private final SharedPreferences tokens;

    public AmazonAuthorizationManager(Context context, Bundle options) {
        this.context = context;
        this.tokens = context.getSharedPreferences("amazon-authorization", Context.MODE_PRIVATE);
    }

    /** The user's answer the next time the sign-in screen opens. */
    public static synchronized void answerNext(Answer answer) {
        nextAnswer = answer;
    }

    public void getToken(String[] scopes, APIListener listener) {
        Bundle result = new Bundle();
        result.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, tokens.getString(TextUtils.join(" ", scopes), null));
        listener.onSuccess(result);
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        Answer answer;
        synchronized (AmazonAuthorizationManager.class) {
            answer = nextAnswer;
            nextAnswer = Answer.ALLOW;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(
                    new Intent("com.amazon.identity.auth.device.SIGN_IN"), SIGN_IN_REQUEST);
        }
        String scope = TextUtils.join(" ", scopes);
        if (answer == Answer.ALLOW) {
            tokens.edit().putString(scope, "amazon " + context.getPackageName() + " " + scope).commit();
            listener.onSuccess(new Bundle());
        } else if (answer == Answer.CANCEL) {
            listener.onCancel(new Bundle());
        } else if (answer == Answer.ERROR) {
            listener.onError(new AuthError("Amazon sign-in failed"));
        }
    }
}
