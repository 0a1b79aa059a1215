/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;
import com.obtarel.west.lcd.sdk.internal.billing.google.Inventory;

import java.util.List;

/**
 * Client of Google Play in-app billing.
 */
public class GoogleBillingClient {

    /**
     * Told when the billing service is connected, or is not.
     */
    public interface ConnectionCallback {
        void onConnected(GoogleBillingClient billingClient);

        void onFailure(LCDError error);
    }

    public static void connect(Activity activity, ConnectionCallback callback) {
    }

    public Inventory querySkuDetails(List<String> skus) throws BillingException {
        return null;
    }
}
