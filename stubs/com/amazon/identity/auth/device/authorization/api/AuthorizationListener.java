/*
 * Stand-in for Login with Amazon, compile-only: holds only the members that compiling the SDK needs
 * now; the sign-in issue (issue 6) finishes it.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

public interface AuthorizationListener extends APIListener {
    void onCancel(Bundle result);
}
