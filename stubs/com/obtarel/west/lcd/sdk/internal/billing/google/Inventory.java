/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing.google;

/**
 * Products that Google Play billing knows.
 */
public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
