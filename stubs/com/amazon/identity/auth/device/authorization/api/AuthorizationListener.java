/*
 * Stand-in for Login with Amazon (AuthorizationListener): answer of the user on the sign-in screen.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

public interface AuthorizationListener extends APIListener {
    void onCancel(Bundle result);
}
