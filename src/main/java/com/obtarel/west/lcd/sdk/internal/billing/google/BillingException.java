/*
 * Checked exception for a failed billing call, carrying its response code as a BillingResult.
 */
package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * Failure of a Google Play billing call.
 */
public class BillingException extends Exception {

    private final BillingResult result;

    public BillingException(int responseCode, String message) {
        super(message + " (response " + responseCode + ")");
        // The result's message is the suffixed one, e.g. "timeout (response 6)".
        this.result = new BillingResult(responseCode, getMessage());
    }

    public BillingResult getResult() {
        return result;
    }
}
