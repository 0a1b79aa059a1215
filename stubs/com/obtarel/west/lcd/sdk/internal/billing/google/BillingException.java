/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * Failure of a Google Play billing call.
 */
public class BillingException extends Exception {

    public BillingResult getResult() {
        return null;
    }
}
