package com.obtarel.west.lcd.sdk.internal.web;

/**
 * Answers the SDK web page's lcd://purchase with the Amazon purchase's receipt, in the form of the
 * pending receipts (so the page consumes it the same way), or the store's refusal.
 */
public final class AmazonPurchaseListener extends AmazonPendingReceiptListener {

    AmazonPurchaseListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback) {
        super(client, callback);
    }
}
