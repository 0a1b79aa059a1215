/*
 * Stand-in for Login with Amazon (com.amazon.identity.auth.device.shared.APIListener): answer of a request.
 */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {
    void onSuccess(Bundle result);

    void onError(AuthError error);
}
