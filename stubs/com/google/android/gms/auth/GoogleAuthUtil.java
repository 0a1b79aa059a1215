/*
 * Stand-in for Google Play services auth, compile-only: holds only the members that compiling the SDK
 * needs now; the sign-in issue (issue 6) finishes it.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static void invalidateToken(Context context, String token) {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        return null;
    }
}
