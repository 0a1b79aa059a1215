/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.UserRecoverableAuthException):
 * the token needs the user's consent, given on the screen that getIntent() opens.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
