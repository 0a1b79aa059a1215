/*
 * Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthUtil): no Google sign-in
 * here. getToken gives a token for the account and scope asked, the same one until it is invalidated;
 * a test's call to failNext makes the next getToken throw instead (consent needed, I/O failure, refusal).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Deque<Exception> failures = new ArrayDeque<Exception>();
    private static int issued;

    private GoogleAuthUtil() {
    }

    /** The next getToken throws this (an IOException or a GoogleAuthException). */
    public static synchronized void failNext(Exception failure) {
        failures.add(failure);
    }

    public static synchronized void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Exception failure = failures.poll();
        if (failure instanceof IOException) {
            throw (IOException) failure;
        }
        if (failure != null) {
            throw (GoogleAuthException) failure;
        }
        String key = accountName + " " + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, key + " #" + (++issued));
        }
        return tokens.get(key);
    }
}
