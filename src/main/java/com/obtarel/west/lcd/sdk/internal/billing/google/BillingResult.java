package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * Response of a Google Play billing call: its response code (0 is OK) and a message.
 */
public class BillingResult {

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
