/*
 * Stand-in for Login with Amazon, compile-only: holds only the members that compiling the SDK needs
 * now; the sign-in issue (issue 6) finishes it.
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
