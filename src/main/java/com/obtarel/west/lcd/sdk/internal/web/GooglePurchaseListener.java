/*
 * Runs one Google Play purchase in two steps. Once billing connects, it registers itself with
 * ActivityResultRouter and starts the purchase under request code 809. The flow's activity result
 * is then parsed into a purchase and answered through the router's stored result callback. A
 * failure before that point reaches the same callback and finishes the activity.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys a sku on Google Play for the SDK web page's lcd://purchase, from SDKWebViewProxyActivity
 * (request 809), and answers the page through the router's result callback: the purchase in the
 * form of the pending receipts, 200 {receipts: [purchase]}, or the store's refusal.
 */
final class GooglePurchaseListener implements GoogleBillingClient.ConnectionCallback,
        ActivityResultRouter.ResultListener {

    static final int REQUEST_CODE = 809;

    private final Activity activity;
    private final String sku;

    GooglePurchaseListener(Activity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onConnected(GoogleBillingClient billingClient) {
        // Registered before the purchase starts, so a listener is already in place when the flow's
        // result comes back.
        ActivityResultRouter.getInstance().setListener(this);
        try {
            billingClient.purchase(sku, REQUEST_CODE);
        } catch (BillingException e) {
            fail(e);
        }
    }

    @Override
    public void onFailure(LCDError error) {
        fail(new IllegalStateException(error.getErrorMessage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code are left alone.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The callback is read from the router when the result arrives, not held in a field.
        WebCallbacks.ResultCallback callback = ActivityResultRouter.getInstance().getResultCallback();
        try {
            // A cancelled or refused purchase comes back here as a BillingException and reaches
            // the page as onError.
            JSONObject purchase = GoogleBillingClient.purchaseResult(resultCode, data);
            callback.onResult(200, new JSONObject().put("receipts", new JSONArray().put(purchase)));
        } catch (BillingException e) {
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    private void fail(Exception e) {
        Logger.info(SDKWebViewClient.TAG, "Purchase of " + sku + " : " + e.getMessage());
        ActivityResultRouter.getInstance().getResultCallback().onError(e);
        // Only the failure path finishes the activity; onActivityResult does not call finish.
        activity.finish();
    }
}
