/*
 * Runs once the Google billing connection is up. It fetches the purchases of the given skus,
 * applies handle to each one, then answers the page with all of them as 200 {receipts: [...]}.
 * GoogleConsumeListener overrides handle so each purchase is consumed first.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the SDK web page's lcd://getPendingReceipt with the Google Play purchases of the skus not
 * consumed yet: 200 {receipts: [...]}, or the store's error.
 */
class GooglePendingReceiptListener implements GoogleBillingClient.ConnectionCallback {

    private final WebCallbacks.ResultCallback callback;
    private final List<String> skus;

    GooglePendingReceiptListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback, List<String> skus,
            WebCallbacks.ResultCallback resultCallback) {
        // Answers go to the resultCallback argument.
        this.callback = resultCallback;
        this.skus = skus;
    }

    @Override
    public void onConnected(GoogleBillingClient billingClient) {
        try {
            JSONArray receipts = new JSONArray();
            for (JSONObject purchase : billingClient.getPurchases(skus)) {
                // handle runs before the purchase is added, so a BillingException on any purchase
                // ends the loop. The page then gets only onError and never a partial list, even if
                // earlier purchases were already handled.
                handle(billingClient, purchase);
                receipts.put(purchase);
            }
            callback.onResult(200, new JSONObject().put("receipts", receipts));
        } catch (BillingException e) {
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * The page's action on each purchase: none here (GoogleConsumeListener consumes it).
     */
    void handle(GoogleBillingClient billingClient, JSONObject purchase) throws BillingException {
    }

    @Override
    public void onFailure(LCDError error) {
        Logger.info(SDKWebViewClient.TAG, error.toString());
        // The page sees only the error message, wrapped in an IllegalStateException; the full
        // error is logged at info level.
        callback.onError(new IllegalStateException(error.getErrorMessage()));
    }
}
