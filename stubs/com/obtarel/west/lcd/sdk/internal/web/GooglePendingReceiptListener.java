/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;

import java.util.List;

/**
 * Google Play billing listener of the SDK web page's store actions.
 */
final class GooglePendingReceiptListener implements GoogleBillingClient.ConnectionCallback {

    GooglePendingReceiptListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback, List<String> skus,
            WebCallbacks.ResultCallback resultCallback) {
    }

    @Override
    public void onConnected(GoogleBillingClient billingClient) {
    }

    @Override
    public void onFailure(LCDError error) {
    }
}
