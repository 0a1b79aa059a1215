/*
 * Stand-in for Login with Amazon, compile-only: holds only the members that compiling the SDK needs
 * now; the sign-in issue (issue 6) finishes it.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void getToken(String[] scopes, APIListener listener) {
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
    }
}
