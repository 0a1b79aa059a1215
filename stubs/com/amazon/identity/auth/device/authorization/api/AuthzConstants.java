/*
 * Stand-in for Login with Amazon (AuthzConstants): the key of the token in a getToken answer.
 */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {

    public enum BUNDLE_KEY {
        TOKEN("token");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }
}
