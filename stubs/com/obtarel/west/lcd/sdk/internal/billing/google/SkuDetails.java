/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * A Google Play product's details.
 */
public class SkuDetails {

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getPriceMicros() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }
}
