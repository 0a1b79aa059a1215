/*
 * Stand-in for Facebook login (the Facebook SDK's com.facebook.Session): no Facebook here. open reports
 * the session opening, then logs the user in to the app id asked and gives a token for it; a test's
 * call to failNext makes the next login fail with that error instead.
 */
package com.facebook;

import android.content.Context;

public final class Session {

    /** Told when the login has ended: the session, or the error. */
    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    private static Exception nextFailure;

    private final String applicationId;
    private String accessToken;
    private boolean opened;

    public Session(Context context, String applicationId) {
        this.applicationId = applicationId;
    }

    /** The next login fails with this error. */
    public static synchronized void failNext(Exception failure) {
        nextFailure = failure;
    }

    public void open(StatusCallback callback) {
        Exception failure;
        synchronized (Session.class) {
            failure = nextFailure;
            nextFailure = null;
        }
        callback.call(this, null); // opening: the login has not ended yet
        if (failure == null) {
            accessToken = "facebook " + applicationId;
            opened = true;
        }
        callback.call(this, failure);
    }

    public boolean isOpened() {
        return opened;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
