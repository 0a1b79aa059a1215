/*
 * Stand-in for Login with Amazon, compile-only: holds only the members that compiling the SDK needs
 * now; the sign-in issue (issue 6) finishes it.
 */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {
    void onSuccess(Bundle result);

    void onError(AuthError error);
}
