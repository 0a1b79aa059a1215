/*
 * Stand-in for Google Play services auth, compile-only: holds only the members that compiling the SDK
 * needs now; the sign-in issue (issue 6) finishes it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    public Intent getIntent() {
        return null;
    }
}
