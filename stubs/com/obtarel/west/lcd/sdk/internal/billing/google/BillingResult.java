/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * Response of a Google Play billing call.
 */
public class BillingResult {

    public int getResponseCode() {
        return 0;
    }

    public String getMessage() {
        return null;
    }
}
