package com.obtarel.west.lcd.sdk.internal.web;

import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;

import java.util.List;

import org.json.JSONObject;

/**
 * Answers the SDK web page's lcd://consume: consumes the Google Play purchases of the skus, and
 * answers 200 {receipts: [...]} with those consumed, or the store's error.
 */
final class GoogleConsumeListener extends GooglePendingReceiptListener {

    GoogleConsumeListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback, List<String> skus,
            WebCallbacks.ResultCallback resultCallback) {
        super(client, callback, skus, resultCallback);
    }

    @Override
    void handle(GoogleBillingClient billingClient, JSONObject purchase) throws BillingException {
        billingClient.consume(purchase.optString("purchaseToken"));
    }
}
